@file:JvmName("WineEnvironmentKt")

package io.pelnoria.swiff.linux.wine

/** Wine guest service executables. */
internal val guestServices = listOf(
    "plugplay.exe",
    "services.exe",
    "winedevice.exe",
    "rpcss.exe",
    "svchost.exe",
)

private const val TAG = "Wine"

internal const val SERVER_READY_TIMEOUT_MILLIS = 150L

/** Reads the process id from the platform `Process` implementation's private `pid` field. */
internal fun processId(process: Process): Int {
    // Throws NoSuchFieldException when the runtime's Process class has no `pid` field.
    val field = process.javaClass.getDeclaredField("pid")
    field.isAccessible = true
    return field.getInt(process)
}

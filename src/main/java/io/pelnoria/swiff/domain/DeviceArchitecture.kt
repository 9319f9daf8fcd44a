package io.pelnoria.swiff.domain

import android.os.Build

/** Android ABIs we ship a release build for. */
val releaseAbis = setOf("arm64-v8a", "armeabi-v7a", "x86_64")

/** ABIs that can run the Wine-based platforms. */
val wineAbis = setOf("arm64-v8a")

/** Pure: does the primary device ABI run the Wine environment? */
fun supportsWineRuntimes(supportedAbis: List<String>): Boolean =
    supportedAbis.firstOrNull()?.let { it in wineAbis } == true

/** Pure: is a platform shown on a device with the given supported ABIs? */
fun supportsPlatform(platform: CatalogPlatform, supportedAbis: List<String>): Boolean =
    platform.supportedAbis.any { it in supportedAbis }

/** Cached, device-wide view of what this build can run on the current phone. */
object DeviceArchitecture {
    /** The device's supported ABIs, primary first. */
    private val supportedAbis by lazy { Build.SUPPORTED_ABIS?.toList().orEmpty() }

    /** True when the device can run the Wine environment. */
    val supportsWine: Boolean by lazy { supportsWineRuntimes(supportedAbis) }

    /** Rootfs architecture matching the primary ABI. */
    val rootfsArch: String by lazy {
        // Any primary ABI other than x86_64 maps to arm64, including 32-bit ARM or an empty ABI
        // list.
        if (supportedAbis.firstOrNull() == "x86_64") "x64" else "arm64"
    }

    /** Platforms to show for this device, in catalog order. */
    val visiblePlatforms: List<CatalogPlatform> by lazy {
        // A platform is visible when any device ABI matches, not only the primary one.
        CatalogPlatform.entries.filter { supportsPlatform(it, supportedAbis) }
    }

    /** Platform ids to show for this device, in catalog order. */
    val visiblePlatformIds: Set<String> by lazy {
        // LinkedHashSet keeps the ids in catalog order.
        visiblePlatforms.mapTo(LinkedHashSet()) { it.id }
    }

    /** Human label for the primary ABI, for diagnostics. */
    val label: String by lazy {
        // Unknown ABIs show their raw name; an empty ABI list gives an empty label.
        when (supportedAbis.firstOrNull()) {
            "arm64-v8a" -> "ARM64"
            "armeabi-v7a" -> "ARM32"
            "x86_64" -> "x86_64"
            else -> supportedAbis.firstOrNull().orEmpty()
        }
    }
}

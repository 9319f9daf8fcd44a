/*
 * These are the kinds of guest workload; only BROWSER_PLUGIN changes the resolver's output.
 */
package io.pelnoria.swiff.linux.wine

enum class RuntimeWorkload(val id: String) {
    FLASH_PROJECTOR("flash-projector"),
    SHOCKWAVE_PROJECTOR("shockwave-projector"),
    BROWSER_PLUGIN("browser-plugin"),
    GENERIC_WINDOWS("generic-windows"),
}

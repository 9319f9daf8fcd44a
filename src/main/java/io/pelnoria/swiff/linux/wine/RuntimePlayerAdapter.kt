package io.pelnoria.swiff.linux.wine

/** Supplies generic runtime hints for a player or guest workload. */
interface RuntimePlayerAdapter {
    /**
     * Only BROWSER_PLUGIN adds resolver environment variables.
     */
    val workload: RuntimeWorkload
    /**
     * Its renderer decides DXVK use.
     */
    val capabilities: RuntimeCapabilities
}

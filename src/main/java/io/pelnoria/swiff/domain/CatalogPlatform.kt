package io.pelnoria.swiff.domain

/**
 * A platform of the game catalog. [id] is the platform name the catalog stores in each game row;
 * [storageKey] names the platform in stored settings; [supportedAbis] are the device ABIs it runs on.
 */
enum class CatalogPlatform(val id: String, val supportedAbis: Set<String>) {
    FLASH("Flash", releaseAbis),
    HTML5("HTML5", releaseAbis),
    SHOCKWAVE("Shockwave", releaseAbis),
    J2ME("J2ME", releaseAbis),
    UNITY("Unity", wineAbis),
    SCRATCH("Scratch", releaseAbis),
    WEB("Web", releaseAbis);

    val storageKey: String get() = name.lowercase()

    /** The other platforms synced from the same catalog database. */
    val flashpointPeers: List<CatalogPlatform> get() = if (this in flashpointPlatforms) flashpointPlatforms - this else emptyList()

    companion object {
        /** The platforms whose catalog comes from the Flashpoint database, in sync order. */
        val flashpointPlatforms: List<CatalogPlatform> get() = listOf(FLASH, HTML5, SHOCKWAVE, UNITY)
    }
}

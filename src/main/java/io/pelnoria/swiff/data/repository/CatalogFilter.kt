package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.domain.DeviceArchitecture

/**
 * Facets the catalog can be narrowed by. Every facet starts empty except
 * [platforms], which defaults to the platforms visible on this device
 * (see [DeviceArchitecture]).
 */
data class CatalogFilter(
    val developers: Set<String> = emptySet(),
    val publishers: Set<String> = emptySet(),
    val series: Set<String> = emptySet(),
    val playModes: Set<String> = emptySet(),
    val tags: Set<String> = emptySet(),
    val platforms: Set<String> = DeviceArchitecture.visiblePlatformIds,
    val installed: Boolean = false
) {
    /** Some facet differs from its default. */
    val active: Boolean
        get() = developers.isNotEmpty() || publishers.isNotEmpty() || series.isNotEmpty() ||
            playModes.isNotEmpty() || tags.isNotEmpty() || installed ||
            platforms != DeviceArchitecture.visiblePlatformIds
}

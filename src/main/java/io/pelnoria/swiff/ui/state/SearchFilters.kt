/*
 * Search filter state: installed and liked toggles, playlist order, sort field and direction, and
 * selected names for each facet.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.domain.DeviceArchitecture

data class SearchFilters(
    val installed: Boolean = false,
    val myLikes: Boolean = false,
    val usePlaylistOrder: Boolean = true,
    val sortField: String = "Title",
    val ascending: Boolean = true,
    val developers: Set<String> = emptySet(),
    val publishers: Set<String> = emptySet(),
    val series: Set<String> = emptySet(),
    val playModes: Set<String> = emptySet(),
    val tags: Set<String> = emptySet(),
    val platforms: Set<String> = DeviceArchitecture.visiblePlatformIds
)

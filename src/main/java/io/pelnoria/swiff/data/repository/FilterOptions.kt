/*
 * Holds lists of developers, publishers, series, play modes and tags to filter by, each empty by
 * default.
 */
package io.pelnoria.swiff.data.repository

data class FilterOptions(
    val developers: List<String> = emptyList(),
    val publishers: List<String> = emptyList(),
    val series: List<String> = emptyList(),
    val playModes: List<String> = emptyList(),
    val tags: List<String> = emptyList()
) {
    /**
     * True only when all five lists are empty.
     */
    val isEmpty: Boolean
        get() = developers.isEmpty() && publishers.isEmpty() && series.isEmpty() &&
            playModes.isEmpty() && tags.isEmpty()
}

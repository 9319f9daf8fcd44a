/*
 * Defines Wine's graphics driver backends, each keyed by a string id that fromId resolves.
 */
package io.pelnoria.swiff.linux.wine

/** Graphics driver backend selected for Wine. */
enum class GraphicsDriver(val id: String) {
    WRAPPER("wrapper"),
    TURNIP("turnip"),
    VORTEK("vortek");

    companion object {
        /**
         * A null or unmatched id yields default, so fromId("x", TURNIP) returns TURNIP.
         */
        fun fromId(id: String?, default: GraphicsDriver): GraphicsDriver =
            entries.firstOrNull { it.id == id } ?: default
    }
}

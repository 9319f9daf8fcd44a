/*
 * Gives every shelf index the same content type, the layout string, after reading items at that
 * index.
 */
package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.GameEntity

class GameShelfContentType(
    private val items: List<GameEntity>,
    private val layout: String,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return layout
    }
}

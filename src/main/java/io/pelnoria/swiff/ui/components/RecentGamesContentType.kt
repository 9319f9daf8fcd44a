/*
 * Gives every recent-games index the layout string as its content type, after reading items.
 */
package io.pelnoria.swiff.ui.components

class RecentGamesContentType(
    private val items: List<GameGridEntry>,
    private val layout: String,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return layout
    }
}

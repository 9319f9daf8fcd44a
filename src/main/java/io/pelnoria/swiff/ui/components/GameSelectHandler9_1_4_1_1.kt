package io.pelnoria.swiff.ui.components

/**
 * Click callback for a game item: toggles selection in selection mode, otherwise opens the passed game id.
 */
internal class GameSelectHandler9_1_4_1_1(private val selectionMode: Boolean, private val onSelectionClick: (String) -> Unit, private val key: String, private val onGame: (String) -> Unit) : (String) -> Unit {
    override fun invoke(gameId: String) {
        // The opened id comes from the argument, but selection ignores it and reports the bound
        // key.
        if (selectionMode) onSelectionClick(key) else onGame(gameId)
    }
}

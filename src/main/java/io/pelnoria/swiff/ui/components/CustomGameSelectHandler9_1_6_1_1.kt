package io.pelnoria.swiff.ui.components

/**
 * Click callback for a custom game item: toggles selection in selection mode, otherwise opens the passed game id.
 */
internal class CustomGameSelectHandler9_1_6_1_1(private val selectionMode: Boolean, private val onSelectionClick: (String) -> Unit, private val key: String, private val onCustomGame: (String) -> Unit) : (String) -> Unit {
    override fun invoke(customGameId: String) {
        // Opening uses the caller's customGameId, while selection ignores it and reports the bound
        // key.
        if (selectionMode) onSelectionClick(key) else onCustomGame(customGameId)
    }
}

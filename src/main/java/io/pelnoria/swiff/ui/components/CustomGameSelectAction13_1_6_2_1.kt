package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.CustomGameEntity

/**
 * Click callback for a custom game item: toggles selection in selection mode, otherwise opens the game.
 */
internal class CustomGameSelectAction13_1_6_2_1(private val selectionMode: Boolean, private val onSelectionClick: (String) -> Unit, private val key: String, private val onCustomGame: (String) -> Unit, private val game: CustomGameEntity) : () -> Unit {
    /**
     * Selection reports the grid key, while opening passes game.id, so the two targets can differ.
     */
    override fun invoke() = if (selectionMode) onSelectionClick(key) else onCustomGame(game.id)
}

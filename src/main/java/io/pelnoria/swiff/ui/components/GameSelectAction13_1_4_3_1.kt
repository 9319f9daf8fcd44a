package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.GameEntity

/**
 * Click callback for a game item: toggles selection in selection mode, otherwise opens the game.
 */
internal class GameSelectAction13_1_4_3_1(private val selectionMode: Boolean, private val onSelectionClick: (String) -> Unit, private val key: String, private val onGame: (String) -> Unit, private val game: GameEntity) : () -> Unit {
    /**
     * Selection mode reports the grid key rather than game.id, and opening uses game.id instead of
     * the key.
     */
    override fun invoke() = if (selectionMode) onSelectionClick(key) else onGame(game.id)
}

package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.GameEntity

/**
 * Click callback for a game item: toggles selection in selection mode, otherwise opens the game.
 * The passed id is ignored in favour of the bound key or game id.
 */
internal class GameSelectHandler13_1_4_4_1(private val selectionMode: Boolean, private val onSelectionClick: (String) -> Unit, private val key: String, private val onGame: (String) -> Unit, private val game: GameEntity) : (String) -> Unit {
    /**
     * selectionMode is captured at construction, so this handler must be rebuilt for a mode change
     * to take effect.
     */
    override fun invoke(id: String) = if (selectionMode) onSelectionClick(key) else onGame(game.id)
}

package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.CustomGameEntity

/**
 * Click callback for a custom game item: toggles selection in selection mode, otherwise opens the game.
 * The passed id is ignored in favour of the bound key or game id.
 */
internal class CustomGameSelectHandler13_1_6_3_1(private val selectionMode: Boolean, private val onSelectionClick: (String) -> Unit, private val key: String, private val onCustomGame: (String) -> Unit, private val game: CustomGameEntity) : (String) -> Unit {
    /**
     * selectionMode is captured once at construction, so a mode switch needs a new handler to
     * change which callback runs.
     */
    override fun invoke(id: String) = if (selectionMode) onSelectionClick(key) else onCustomGame(game.id)
}

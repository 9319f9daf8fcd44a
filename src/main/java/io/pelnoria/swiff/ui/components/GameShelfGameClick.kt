/*
 * Click handler that reports the captured game's id to onGame when invoked.
 */
package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.GameEntity

internal class GameShelfGameClick(
    private val onGame: (String) -> Unit,
    private val game: GameEntity,
) : () -> Unit {
    override fun invoke() = onGame(game.id)
}

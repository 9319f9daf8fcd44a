/*
 * Sends a custom entry's game id to onCustomGame; a non-Custom entry throws ClassCastException.
 */
package io.pelnoria.swiff.ui.components

internal class RecentCustomClick(
    private val onCustomGame: (String) -> Unit,
    private val entry: GameGridEntry,
) : () -> Unit {
    override fun invoke() = onCustomGame((entry as GameGridEntry.Custom).game.id)
}

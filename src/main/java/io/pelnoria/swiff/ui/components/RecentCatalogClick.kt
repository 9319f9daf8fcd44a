/*
 * Sends a catalog entry's game id to onGame; a non-Catalog entry throws ClassCastException.
 */
package io.pelnoria.swiff.ui.components

internal class RecentCatalogClick(
    private val onGame: (String) -> Unit,
    private val entry: GameGridEntry,
) : () -> Unit {
    override fun invoke() = onGame((entry as GameGridEntry.Catalog).game.id)
}

package io.pelnoria.swiff.ui.components

/** Passes the catalog entry's game id to [onSelectionClick] in selection mode, otherwise to [onGame]. */
internal class GameGrid16CatalogSelectOrGameClick(
    private val selectionMode: Boolean,
    private val onSelectionClick: ((String) -> Unit),
    private val entry: GameGridEntry,
    private val onGame: ((String) -> Unit)
) : Function0<Unit> {
    /**
     * Both callbacks receive the entry's id, so the entry must be Catalog in either mode.
     */
    override operator fun invoke() { (if (selectionMode) onSelectionClick else onGame).invoke((entry as GameGridEntry.Catalog).game.id) }
}

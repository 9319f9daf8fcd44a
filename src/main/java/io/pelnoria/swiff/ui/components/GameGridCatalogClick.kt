package io.pelnoria.swiff.ui.components

/**
 * Tap on a catalog entry: in selection mode passes the entry's game id to [onSelectionClick],
 * otherwise passes the given id to [onGame].
 */
internal class GameGridCatalogClick(
    private val selectionMode: Boolean,
    private val onSelectionClick: ((String) -> Unit),
    private val entry: GameGridEntry,
    private val onGame: ((String) -> Unit)
) : Function1<String, Unit> {
    override operator fun invoke(id: String) {
        // In selection mode the passed id is ignored and the entry must be Catalog, or the cast
        // throws.
        if (selectionMode) {
            onSelectionClick.invoke((entry as GameGridEntry.Catalog).game.id)
            return
        }
        onGame.invoke(id)
    }
}

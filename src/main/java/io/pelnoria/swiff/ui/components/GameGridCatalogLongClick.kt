package io.pelnoria.swiff.ui.components

/**
 * Long-press on a catalog entry passes its game id to [onLongClick].
 */
internal class GameGridCatalogLongClick(
    private val onLongClick: (String) -> Unit,
    private val entry: GameGridEntry
) : Function0<Unit> {
    override operator fun invoke() {
        // The entry must be Catalog; any other kind throws ClassCastException.
        onLongClick.invoke((entry as GameGridEntry.Catalog).game.id)
    }
}

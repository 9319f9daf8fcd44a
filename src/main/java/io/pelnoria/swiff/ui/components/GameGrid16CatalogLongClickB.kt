package io.pelnoria.swiff.ui.components

/** Long-press on a catalog entry passes its game id to [onLongClick]. */
internal class GameGrid16CatalogLongClickB(
    private val onLongClick: ((String) -> Unit),
    private val entry: GameGridEntry
) : Function0<Unit> {
    /**
     * The entry must be Catalog; any other kind throws ClassCastException.
     */
    override operator fun invoke() { onLongClick.invoke((entry as GameGridEntry.Catalog).game.id) }
}

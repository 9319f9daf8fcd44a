package io.pelnoria.swiff.ui.components

/** Long-press on a custom entry passes its game id to [onLongClick]. */
internal class GameGrid16CustomLongClickB(
    private val onLongClick: ((String) -> Unit),
    private val entry: GameGridEntry
) : Function0<Unit> {
    /**
     * The entry must be Custom; any other kind throws ClassCastException.
     */
    override operator fun invoke() { onLongClick.invoke((entry as GameGridEntry.Custom).game.id) }
}

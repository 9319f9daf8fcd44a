package io.pelnoria.swiff.ui.components

/**
 * Long-press on a custom entry passes its game id to [onLongClick].
 */
internal class GameGridCustomLongClick(
    private val onLongClick: (String) -> Unit,
    private val entry: GameGridEntry
) : Function0<Unit> {
    override operator fun invoke() {
        // The entry must be Custom; any other kind throws ClassCastException.
        onLongClick.invoke((entry as GameGridEntry.Custom).game.id)
    }
}

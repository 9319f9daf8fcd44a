package io.pelnoria.swiff.ui.components

/**
 * Tap on a custom entry: in selection mode passes the entry's game id to [onSelectionClick],
 * otherwise passes the given id to [onCustomGame].
 */
internal class GameGridCustomClick(
    private val selectionMode: Boolean,
    private val onSelectionClick: ((String) -> Unit),
    private val entry: GameGridEntry,
    private val onCustomGame: ((String) -> Unit)
) : Function1<String, Unit> {
    override operator fun invoke(id: String) {
        // In selection mode the passed id is ignored and the entry must be Custom, or the cast
        // throws.
        if (selectionMode) {
            onSelectionClick.invoke((entry as GameGridEntry.Custom).game.id)
            return
        }
        onCustomGame.invoke(id)
    }
}

package io.pelnoria.swiff.ui.components

/** Passes the custom entry's game id to [onSelectionClick] in selection mode, otherwise to [onCustomGame]. */
internal class GameGrid16CustomSelectOrCustomClick(
    private val selectionMode: Boolean,
    private val onSelectionClick: ((String) -> Unit),
    private val entry: GameGridEntry,
    private val onCustomGame: ((String) -> Unit)
) : Function0<Unit> {
    /**
     * Both callbacks receive the entry's id, so the entry must be Custom in either mode.
     */
    override operator fun invoke() { (if (selectionMode) onSelectionClick else onCustomGame).invoke((entry as GameGridEntry.Custom).game.id) }
}

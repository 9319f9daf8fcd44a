package io.pelnoria.swiff.ui.components

/** Passes the id to [onSelectionClick] in selection mode, otherwise to [onCustomGame]. */
internal class GameGrid16CustomClick(
    private val selectionMode: Boolean,
    private val onSelectionClick: ((String) -> Unit),
    private val onCustomGame: ((String) -> Unit)
) : Function1<String, Unit> {
    /**
     * Unlike the entry-based clicks, the caller's id is passed unchanged in both modes.
     */
    override operator fun invoke(id: String) { (if (selectionMode) onSelectionClick else onCustomGame).invoke(id) }
}

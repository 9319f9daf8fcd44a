package io.pelnoria.swiff.ui.components

/** Passes the id to [onSelectionClick] in selection mode, otherwise to [onGame]. */
internal class GameGrid16GameClick(
    private val selectionMode: Boolean,
    private val onSelectionClick: ((String) -> Unit),
    private val onGame: ((String) -> Unit)
) : Function1<String, Unit> {
    /**
     * Unlike the entry-based clicks, the caller's id is passed unchanged in both modes.
     */
    override operator fun invoke(id: String) { (if (selectionMode) onSelectionClick else onGame).invoke(id) }
}

package io.pelnoria.swiff.ui.components

/** Long-press handler of a library item; reports the item's key. */
internal class LibraryLongClick(
    private val onLongClick: (String) -> Unit,
    private val key: String,
) : () -> Unit {
    override fun invoke() {
        // Reports the key fixed at construction, not one read at press time.
        onLongClick(key)
    }
}

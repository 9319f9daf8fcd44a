package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

/** Toggles a category's hidden state from the row checkbox. */
internal class HiddenToggle(
    private val hidden: SnapshotStateList<String>,
    private val id: String,
) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        // Checked means visible, so checking removes the id from hidden.
        if (visible) hidden.remove(id) else hidden.add(id)
    }
}

package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Toggles whether the home category [id] is in the hidden list.
 */
private class HomeCategoryToggle(
    private val hidden: SnapshotStateList<String>,
    private val id: String,
) : () -> Unit {
    override fun invoke() {
        // Adds only when absent, so repeated toggles never leave duplicate ids.
        if (hidden.contains(id)) hidden.remove(id) else hidden.add(id)
    }
}

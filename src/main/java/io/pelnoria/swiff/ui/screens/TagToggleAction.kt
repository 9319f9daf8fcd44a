/*
 * A zero-argument action that takes one tag off the displayed list, then saves the resulting added
 * and hidden tag sets along with the current cover and banner paths.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState

class TagToggleAction(
    private val originalTags: List<String>,
    private val tag: String,
    private val saveCurrent: (
        addedTags: Set<String>,
        hiddenTags: Set<String>,
        coverPath: String,
        bannerPath: String,
    ) -> Unit,
    private val hiddenTags: MutableState<Set<String>>,
    private val addedTags: MutableState<Set<String>>,
    private val coverPath: MutableState<String>,
    private val bannerPath: MutableState<String>,
) : () -> Unit {
    // Original tags can only be hidden; user-added tags are removed outright.
    override fun invoke() {
        // An original tag joins hiddenTags; hiding it again leaves the set unchanged but still
        // saves.
        if (tag in originalTags) {
            val newHidden = hiddenTags.value + tag
            hiddenTags.value = newHidden
            saveCurrent(addedTags.value, newHidden, coverPath.value, bannerPath.value)
        } else {
            // Removing a tag that is absent from addedTags leaves the set unchanged.
            val newAdded = addedTags.value - tag
            addedTags.value = newAdded
            saveCurrent(newAdded, hiddenTags.value, coverPath.value, bannerPath.value)
        }
    }
}

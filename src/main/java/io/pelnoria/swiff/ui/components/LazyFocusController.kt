package io.pelnoria.swiff.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged

/**
 * Focus management for the items of a lazy row: tracks which item holds focus
 * and attaches [firstItem] and [requester] to the first and the pending item.
 */
class LazyFocusController {

    /** Index of the item that holds focus, or -1. */
    var focusedIndex by mutableIntStateOf(-1)
        /**
         * Only anchor modifiers change focusedIndex.
         */
        private set

    /** Index of the item that [requester] is attached to, or -1. */
    var pendingIndex by mutableIntStateOf(-1)
        internal set

    /** Attached to the item at [pendingIndex]. */
    val requester = FocusRequester()

    /** Attached to the item at index 0. */
    val firstItem = FocusRequester()

    /** Modifier for the row item at [index]. */
    fun anchor(index: Int): Modifier {
        // The plain Modifier is the no-op fallback, so branches that don't match add nothing.
        return Modifier
            // Track which item holds focus.
            .onFocusChanged { state ->
                if (!state.hasFocus) {
                    // Clears only if this item still owns the index. A late loss event then can't
                    // wipe a newer item's index.
                    if (focusedIndex == index) focusedIndex = -1
                } else {
                    // hasFocus is also true when a child holds focus.
                    focusedIndex = index
                }
            }
            .then(if (index == 0) Modifier.focusRequester(firstItem) else Modifier)
            .then(if (pendingIndex == index) Modifier.focusRequester(requester) else Modifier)
    }
}

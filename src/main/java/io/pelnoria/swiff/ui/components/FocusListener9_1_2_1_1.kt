package io.pelnoria.swiff.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/**
 * Mirrors the focus state of a LibraryGrid item into its focused flag.
 */
internal class FocusListener9_1_2_1_1(private val focused: MutableState<Boolean>) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        // Runs on every focus change, so losing focus sets the flag back to false.
        focused.value = state.isFocused
    }
}

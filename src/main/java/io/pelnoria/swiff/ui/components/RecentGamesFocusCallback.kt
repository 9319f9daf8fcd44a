/*
 * Focus listener that calls onFocused only when the reported state is focused, not when focus is
 * lost.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.ui.focus.FocusState

internal class RecentGamesFocusCallback(
    private val onFocused: () -> Unit,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        if (state.isFocused) onFocused()
    }
}

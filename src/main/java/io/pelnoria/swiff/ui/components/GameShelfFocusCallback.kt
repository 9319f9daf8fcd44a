/*
 * Focus listener that calls onFocused only when the new state is focused, so losing focus does
 * nothing.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.ui.focus.FocusState

internal class GameShelfFocusCallback(
    private val onFocused: () -> Unit,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        if (state.isFocused) onFocused()
    }
}

/*
 * Reduces each focus event to its isFocused flag and forwards only that to onFocusChanged.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.ui.focus.FocusState

internal class TagsPanelFocusChanged(
    private val onFocusChanged: (Boolean) -> Unit,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        onFocusChanged(focusState.isFocused)
    }
}

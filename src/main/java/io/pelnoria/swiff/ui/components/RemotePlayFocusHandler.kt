/*
 * Runs onFocused only when the item itself gains focus; blur and focus held only by a descendant
 * are ignored.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.ui.focus.FocusState

internal class RemotePlayFocusHandler(private val onFocused: () -> Unit) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        if (state.isFocused) onFocused()
    }
}

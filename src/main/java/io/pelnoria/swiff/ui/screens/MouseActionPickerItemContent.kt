/*
 * Builds the row for one mouse action in a lazy list from its index, passing every row the same
 * onSelect callback. The scope argument is accepted but not read.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import io.pelnoria.swiff.data.input.InputAction

internal class MouseActionPickerItemContent(
    private val items: List<InputAction>,
    private val onSelect: (InputAction) -> Unit,
    private val initialFocus: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val action = items[index]
        MouseActionRow(
            action,
            onSelect,
            if (action.id == "MOUSE_LEFT") {
                Modifier.focusRequester(initialFocus)
            } else {
                Modifier
            },
        )
    }
}

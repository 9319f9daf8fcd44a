/*
 * Draws the mouse action at index in a lazy list as a row that passes selection to onSelect.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import io.pelnoria.swiff.data.input.InputAction

@Composable
fun LazyItemScope.MouseActionItem(
    index: Int,
    items: List<InputAction>,
    onSelect: (InputAction) -> Unit,
    initialFocus: FocusRequester,
) {
    val action = items[index]
    // Only the action with id MOUSE_LEFT gets initialFocus attached, so requesting that focus
    // lands on it.
    MouseActionRow(
        action = action,
        onSelect = onSelect,
        modifier = if (action.id == "MOUSE_LEFT") Modifier.focusRequester(initialFocus) else Modifier,
    )
}

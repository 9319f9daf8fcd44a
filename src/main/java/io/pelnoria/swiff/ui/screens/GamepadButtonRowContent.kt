/*
 * A composable row for one gamepad button in a binding editor, showing the button's glyph on the
 * left and its bound action's glyph at the right edge. A click writes the button's id into both
 * returnButton and pickingButton. A long press removes its binding and sets dirty only when a
 * binding was actually removed. Focus requesters attach conditionally, so a caller can move focus
 * to the tab's first button or to the row whose id is in returnButton.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.data.input.InputAction
import io.pelnoria.swiff.ui.ConnectedGamepad
import io.pelnoria.swiff.ui.components.focusHighlight

internal class GamepadButtonRowContent(
    private val button: GamepadButton,
    private val tabs: List<GamepadTab>,
    private val currentTab: Int,
    private val listFocusRequester: FocusRequester,
    private val returnFocusRequester: FocusRequester,
    private val bindings: SnapshotStateMap<String, InputAction>,
    private val returnButton: MutableState<String>,
    private val dirty: MutableState<Boolean>,
    private val pickingButton: MutableState<String>,
    private val device: ConnectedGamepad,
) : @Composable() () -> Unit {
    @Composable
    override fun invoke() {
        // This is null when the tab has no categories or its first category has no buttons, and
        // then no row takes listFocusRequester. currentTab must be a valid index into tabs.
        val firstButton = tabs[currentTab].categories.firstOrNull()?.buttons?.firstOrNull()
        // The match is by id, so whichever row holds returnButton's current id gets
        // returnFocusRequester.
        val isReturnTarget = button.id == returnButton.value
        // Focus targets: the tab's first button, and the row that focus returns to.
        Row(
            modifier = Modifier
                .then(if (button == firstButton) Modifier.focusRequester(listFocusRequester) else Modifier)
                .then(if (isReturnTarget) Modifier.focusRequester(returnFocusRequester) else Modifier)
                .fillMaxWidth()
                .focusHighlight()
                .combinedClickable(
                    onLongClick = {
                        if (bindings.remove(button.id) != null) dirty.value = true
                    },
                    onClick = {
                        returnButton.value = button.id
                        pickingButton.value = button.id
                    },
                )
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this inner row all the leftover width, which pushes the action
            // glyph to the far right.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                GamepadGlyph(button.id, button.label, device)
            }
            // Receives null when the button has no binding.
            MappedActionGlyph(bindings[button.id])
        }
    }
}

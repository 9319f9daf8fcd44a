/*
 * Draws one hotkey row of a lazy list, looked up by index, and edits shared Compose state in
 * place. A tap stores the hotkey id in both returnButton and pickingButton. A long press binds
 * that id to a GamepadLayoutHotkey action, and the close button deletes the binding and the list
 * entry. Every edit to bindings or hotkeys also sets dirty to true. The row whose id equals
 * returnButton takes returnFocusRequester, so focus can later be requested back onto the row that
 * was tapped.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.data.input.GamepadHotkey
import io.pelnoria.swiff.data.input.InputAction
import io.pelnoria.swiff.ui.ConnectedGamepad
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.focusHighlight

/** A hotkey row: tap to record a different combo; the ✕ removes it. */
class GamepadHotkeyItem(
    private val items: List<GamepadHotkey>,
    private val returnFocusRequester: FocusRequester,
    private val bindings: SnapshotStateMap<String, InputAction>,
    private val returnButton: MutableState<String?>,
    private val dirty: MutableState<Boolean>,
    private val pickingButton: MutableState<String?>,
    private val hotkeys: SnapshotStateList<GamepadHotkey>,
    private val device: ConnectedGamepad,
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * The lazy list runs this for each index, and i must be a valid index of items, or the lookup
     * throws.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // The hotkey is read from items, but removal edits hotkeys, taking out the first entry
        // equal to it.
        val hotkey = items[i]
        with(scope) {
            // Modifier order matters: clip comes before the highlight and the click so both stay
            // inside the rounded shape, and padding comes last so the whole padded area is
            // clickable.
            Row(
                modifier =
                    Modifier
                        .then(if (hotkey.id == returnButton.value) Modifier.focusRequester(returnFocusRequester) else Modifier)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .focusHighlight()
                        .combinedClickable(
                            onLongClick = { bindings[hotkey.id] = InputAction.GamepadLayoutHotkey(hotkey.id); dirty.value = true },
                            onClick = { returnButton.value = hotkey.id; pickingButton.value = hotkey.id },
                        )
                        .padding(horizontal = 16.dp, vertical = 11.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Left: the controller combo.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Buttons appear in list order. With weight(1f) this row still fills the spare
                    // width, so the action glyph and close button stay at the right end even when
                    // the combo is empty.
                    hotkey.buttons.forEach { GamepadKeyGlyph(it, device) }
                }
                // Then: the mapped action.
                MappedActionGlyph(bindings[hotkey.id])
                // Remove: drops the hotkey and its binding.
                FocusIconButton(
                    onClick = { bindings.remove(hotkey.id); hotkeys.remove(hotkey); dirty.value = true },
                ) { Icon(Icons.Default.Close, contentDescription = "Remove") }
            }
        }
    }
}

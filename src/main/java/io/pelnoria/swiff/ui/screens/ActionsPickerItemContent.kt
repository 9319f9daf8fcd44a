/*
 * Renders one row of the picker's lazy action list as a composable item-content function. The list
 * calls invoke with an index into items, and the row reads the current selection from
 * LocalSelectedActionId rather than from its constructor. A click is routed through an
 * ActionsPickerSelectAction that is remembered for each onSelect and action pair. The first action
 * of actions, which need not be the same list as items, receives the shared focus requester.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.data.input.InputAction
import io.pelnoria.swiff.ui.components.focusHighlight
import io.pelnoria.swiff.ui.settings.SettingsIconSlot

/**
 * One row of `ActionsPickerScreen`'s action list.
 *
 *   1. Resolves `action = items[index]`.
 *   2. Attaches `.focusRequester(firstActionFocus)` only when the
 *      action is the first entry of [actions].
 *   3. Builds the row with the focus highlight, the dashed border for
 *      the selected action, the click handler calling [onSelect], the
 *      padding, the icon slot on the app tab, and the label.
 */
internal class ActionsPickerItemContent(
    private val items: List<InputAction>,
    private val actions: List<InputAction>,
    private val firstActionFocus: FocusRequester,
    private val onSelect: (InputAction) -> Unit,
    private val currentTab: Int,
    private val appTab: Int,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must be within items, or the lookup throws IndexOutOfBoundsException.
        val action = items[index]
        // Because the selection comes from a composition local, the highlight updates whenever the
        // provided id changes, without rebuilding this object.
        val isSelected = LocalSelectedActionId.current == action.id
        // Rows are compared by id, so every item whose id equals the first action's id gets the
        // same requester.
        val isFirst = action.id == actions.firstOrNull()?.id
        // Modifier order matters: the clip comes before the background so the fill is rounded, and
        // the padding comes last so it sits inside the click and border area.
        val modifier = Modifier
            .then(if (isFirst) Modifier.focusRequester(firstActionFocus) else Modifier)
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
            )
            .focusHighlight(RoundedCornerShape(20.dp))
            .dashedFocusBorder(isSelected)
            .clickable(onClick = remember(onSelect, action) { ActionsPickerSelectAction(onSelect, action) })
            .padding(horizontal = 16.dp, vertical = 12.dp)
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // On tabs other than appTab the row shows only the label, with no icon slot.
            if (currentTab == appTab) {
                SettingsIconSlot {}
            }
            Text(
                action.label,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

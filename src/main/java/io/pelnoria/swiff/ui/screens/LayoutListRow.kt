/*
 * Renders one row of the layout list, where tapping the row or its radio reports the owner and
 * layout id through onSelect. The radio is checked when selectedId(owner) returns this layout's
 * id. Layouts that are not built in also get an actions button that stores the layout in the
 * shared actionTarget state. The row and that button are linked for directional focus through
 * moreFocus.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import io.pelnoria.swiff.data.input.isDefaultInputLayout
import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.focusHighlight
import io.pelnoria.swiff.ui.components.notFocusable

/** One layout in the management list: the name (tap to select), a select radio, and an
 *  actions button for every layout that isn't built in (isDefaultInputLayout). */
@Composable
internal fun LayoutListRow(
    owner: String,
    layout: OnScreenLayoutEntity,
    selectedId: (String) -> String?,
    onSelect: (String, String) -> Unit,
    actionTarget: MutableState<OnScreenLayoutEntity?>,
    moreFocus: FocusRequester,
) {
    // Focus moving right goes to moreFocus only when the actions button below is composed, so it
    // never points to a requester that nothing is attached to.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .focusProperties { if (!isDefaultInputLayout(layout.id)) right = moreFocus }
            .focusHighlight()
            .clickable { onSelect(owner, layout.id) }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A weight of 1f lets the name take all leftover width, which pushes the radio and the
        // actions button to the end of the row.
        Text(
            text = layout.name,
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.weight(1f),
        )

        // The radio is kept out of focus so directional focus stays on the row itself. Its click
        // does the same thing as clicking the row.
        RadioButton(
            selected = selectedId(owner) == layout.id,
            onClick = { onSelect(owner, layout.id) },
            modifier = Modifier.notFocusable(),
        )

        // This uses the same check as the focusProperties block above, and the two must stay in
        // step.
        if (!isDefaultInputLayout(layout.id)) {
            // The click only records which layout was chosen in actionTarget. Whatever reads that
            // state decides what happens next.
            FocusIconButton(
                onClick = { actionTarget.value = layout },
                modifier = Modifier.focusRequester(moreFocus),
            ) { Icon(Icons.Default.MoreVert, null, modifier = Modifier.notFocusable()) }
        }
    }
}

/*
 * Draws one row of a gamepad layout list: an optional logo, the layout's title, a radio button for
 * selection and, for layouts that are not built in, a menu button. Clicking the row or the radio
 * button calls onSelect with the owner and the layout id. The menu button does not select; it
 * stores the layout in actionTarget for the caller to act on. The row and the menu button share
 * moreFocus, so pressing right on the row moves focus to that button.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.input.isDefaultInputLayout
import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity
import io.pelnoria.swiff.ui.components.focusHighlight
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.notFocusable

/**
 * The radio state comes from calling selectedId with owner and comparing the result to layout.id;
 * actionTarget is only written here, never read.
 */
@Composable
private fun GamepadLayoutListItemContent(
    moreFocus: FocusRequester,
    onSelect: (String, String) -> Unit,
    owner: String,
    layout: GamepadLayoutEntity,
    selectedId: (String) -> String,
    actionTarget: MutableState<GamepadLayoutEntity>,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .focusProperties { right = moreFocus }
                .focusHighlight()
                .clickable { onSelect(owner, layout.id) }
                .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Layouts whose origin is "newgrounds" get the logo, and the Text below shows a fixed
        // localized title instead of their own name.
        if (layout.origin == "newgrounds") {
            Icon(
                painterResource(R.drawable.newgrounds_logo),
                contentDescription = stringResource(R.string.newgrounds),
                modifier = Modifier.size(20.dp).padding(end = 4.dp),
            )
        }
        Text(
            text = if (layout.origin == "newgrounds") stringResource(R.string.official_layout) else layout.name,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.Medium,
        )
        // The radio button can't take focus, so the row is the one focus stop for selecting; its
        // click does the same as the row's click.
        RadioButton(
            selected = selectedId(owner) == layout.id,
            onClick = { onSelect(owner, layout.id) },
            modifier = Modifier.notFocusable(),
        )
        // Built-in layouts have no actions menu
        if (!isDefaultInputLayout(layout.id)) {
            // Clicking only puts this layout into actionTarget; whatever observes that state
            // decides what happens next.
            FocusIconButton(onClick = { actionTarget.value = layout }, modifier = Modifier.focusRequester(moreFocus)) {
                Icon(Icons.Default.MoreVert, contentDescription = null)
            }
        }
    }
}

/*
 * Draws one layout-picker row in Compose: a full-width clickable row with the item's label, an
 * optional official badge and a display-only radio button. Clicks go through
 * LayoutPickerItemClick, while focus and selection come from comparing item.first with focusedId
 * and selectedOptionId.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.ui.ConnectedGamepad
import io.pelnoria.swiff.ui.components.focusHighlight
import io.pelnoria.swiff.ui.components.notFocusable

/**
 * Each item is an id (first) and a display label (second); officialIds and officialBadge decide
 * whether a badge comes before the label.
 */
internal class LayoutPickerItemContent(
    private val focusedId: String,
    private val item: Pair<String, String>,
    private val focusRequester: FocusRequester,
    private val selectedDevice: ConnectedGamepad?,
    private val onSelectForDevice: ((String, String) -> Unit)?,
    private val onSelect: (String) -> Unit,
    private val officialIds: Set<String>,
    private val officialBadge: Map<String, InlineTextContent>,
    private val selectedOptionId: String,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .then(
                    Modifier
                        .fillMaxWidth()
                        .then(if (focusedId == item.first) Modifier.focusRequester(focusRequester) else Modifier)
                        .focusHighlight()
                )
                .clickable(onClick = LayoutPickerItemClick(selectedDevice, onSelectForDevice, item, onSelect))
                .heightIn(min = 56.dp)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = buildAnnotatedString {
                    if (item.first in officialIds) {
                        // The "official" id must match a key in officialBadge, which is passed as
                        // inlineContent below; the second argument is the alternate text.
                        appendInlineContent("official", "NG")
                        append(" ")
                    }
                    append(item.second)
                },
                inlineContent = officialBadge,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium,
            )
            RadioButton(
                selected = selectedOptionId == item.first,
                onClick = null,
                modifier = Modifier.notFocusable(),
            )
        }
    }
}

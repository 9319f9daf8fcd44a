/*
 * Renders one row of a multi-select dialog list, showing the option at index with a checkbox
 * checked when the option is in the shared localSelected set. Tapping the row or the checkbox
 * toggles the option by assigning a new set to the state, which triggers recomposition. Only the
 * row whose index equals firstSelected is given selectedFocus, so the caller can move focus to
 * that row.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import io.pelnoria.swiff.ui.settings.SettingsPanel

@Composable
internal fun LazyItemScope.MultiSelectionItem(
    index: Int,
    items: List<String>,
    localSelected: MutableState<Set<String>>,
    filtered: List<String>,
    firstSelected: Int,
    selectedFocus: FocusRequester,
) {
    val option = items[index]
    // Both toggle handlers use this value from composition: with {"A","B"} and option "B", either
    // tap yields {"A"}.
    val checked = option in localSelected.value
    Box(
        modifier = Modifier.padding(horizontal = dialogPadding),
        contentAlignment = Alignment.TopStart,
    ) {
        // The panel is passed the size of filtered, while the label comes from items at the same
        // index.
        SettingsPanel(index = index, count = filtered.size) {
            // If firstSelected matches no index, such as -1, no row takes the focus requester.
            DialogRow(
                label = option,
                onClick = {
                    localSelected.value =
                        if (checked) localSelected.value - option else localSelected.value + option
                },
                modifier = if (index == firstSelected) Modifier.focusRequester(selectedFocus) else Modifier,
            ) {
                // The row takes focus; the checkbox is kept out of focus traversal.
                Checkbox(
                    checked = checked,
                    onCheckedChange = {
                        localSelected.value =
                            if (checked) localSelected.value - option else localSelected.value + option
                    },
                    modifier = Modifier.notFocusable(),
                )
            }
        }
    }
}

package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import io.pelnoria.swiff.ui.settings.SettingsPanel

/**
 * Lazy-list items of the selection dialog: each [DialogOption] is shown as a [DialogRow] with a
 * radio button inside a settings panel. The option at [selectedIndex] gets [selectedFocus];
 * enabled options listed in [downloadOptions] get a trailing indicator unless they bring their
 * own. Clicking the row or the radio button passes the option's id to [onSelect].
 */
internal fun LazyListScope.selectionOptionItems(
    options: List<DialogOption>,
    selected: String?,
    selectedIndex: Int,
    selectedFocus: FocusRequester,
    downloadOptions: Set<String>,
    onSelect: (String) -> Unit,
) {
    // Option ids serve as keys and must be unique. If selectedIndex matches no row, for example
    // -1, no row attaches selectedFocus.
    itemsIndexed(
        items = options,
        key = { _, option -> option.id },
    ) { index, option ->
        val needsDownload = option.enabled && option.id in downloadOptions
        SettingsPanel(index, options.size) {
            // enabled and disabled are set separately: an enabled option listed in downloadOptions
            // keeps enabled = true while disabled is true.
            DialogRow(
                label = option.label,
                onClick = { onSelect(option.id) },
                modifier = if (index == selectedIndex) Modifier.focusRequester(selectedFocus) else Modifier,
                description = option.description,
                enabled = option.enabled,
                disabled = !option.enabled || needsDownload,
                leadingContent = option.icon,
                trailingContent = option.trailing ?: (if (needsDownload) {
                    // The indicator appears only when the option has no trailing content of its
                    // own, since option.trailing takes precedence.
                    @Composable { modifier: Modifier ->
                        Icon(
                            Icons.Default.Info,
                            contentDescription = "Download required",
                            tint = MaterialTheme.colorScheme.primary,
                            modifier = modifier.size(20.dp)
                        )
                    }
                } else null),
                trailingFocusable = option.trailingFocusable,
            ) {
                // The radio button selects the same option id as the row, so clicking either gives
                // the same result.
                RadioButton(
                    selected = selected == option.id,
                    onClick = { onSelect(option.id) },
                    modifier = Modifier.notFocusable(),
                    enabled = option.enabled,
                )
            }
        }
    }
}

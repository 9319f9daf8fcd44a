/*
 * Renders one row of a lazy list of catalog platforms, letting the user add the platform to or
 * remove it from a shared set of selected modules. The row looks up its platform by index, then
 * checks whether it is in selectedModules and in DeviceArchitecture.visiblePlatforms. A click on
 * the row and a tap on the checkbox both run the same toggle, which writes a new set into the
 * state. A platform not in visiblePlatforms is drawn dimmed with an unavailable note, and neither
 * the row nor the checkbox responds to it.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.ui.components.focusHighlight
import io.pelnoria.swiff.ui.components.getLabelRes
import io.pelnoria.swiff.ui.components.notFocusable
import io.pelnoria.swiff.ui.settings.SettingsIconSlot
import io.pelnoria.swiff.ui.settings.SettingsPanel

@Composable
private fun LazyItemScope.FlashpointPlatformItem(
    index: Int,
    items: List<CatalogPlatform>,
    selectedModules: MutableState<Set<CatalogPlatform>>,
) {
    // items[index] throws when index is outside items, so callers must pass an index within the
    // list.
    val platform =
        items[index]
    val isSelected =
        selectedModules.value.contains(platform)
    val supported =
        DeviceArchitecture.visiblePlatforms.contains(platform)

    // A new Set is assigned instead of mutating the old one, so the MutableState sees a changed
    // value and recomposes. isSelected is captured from this composition: if the platform was
    // selected, a click stores the set minus the platform.
    val toggle =
        {
            selectedModules.value =
                if (isSelected) {
                    selectedModules.value - platform
                } else {
                    selectedModules.value + platform
                }
        }

    // The count passed is the size of CatalogPlatform.flashpointPlatforms, not items.size, so
    // index is paired with that list's length.
    SettingsPanel(
        index,
        CatalogPlatform.flashpointPlatforms.size,
    ) {
        // The clickable is enabled only when supported, so an unsupported row ignores clicks even
        // though it is still highlighted on focus.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .focusHighlight()
                    .clickable(
                        enabled =
                            supported,
                        onClick = { toggle() },
                    ).padding(
                        horizontal =
                            16.dp,
                        vertical =
                            8.dp,
                    ),
            horizontalArrangement =
                Arrangement.spacedBy(
                    12.dp,
                ),
            verticalAlignment =
                Alignment.CenterVertically,
        ) {
            SettingsIconSlot {
                PlatformIconContent(
                    platform =
                        platform,
                )
            }

            Column(
                modifier =
                    Modifier.weight(
                        1f,
                    ),
            ) {
                Text(
                    stringResource(
                        platform.getLabelRes(
                        ),
                    ),
                    color =
                        if (supported) {
                            // Color.Unspecified lets the Text keep its default color.
                            Color.Unspecified
                        } else {
                            MaterialTheme.colorScheme
                                .onSurfaceVariant
                        },
                )

                // The device note appears only for unsupported platforms.
                if (!supported) {
                    Text(
                        text =
                            stringResource(
                                R.string
                                    .runtime_unavailable_device,
                            ),
                        style =
                            MaterialTheme.typography
                                .bodySmall,
                        color =
                            MaterialTheme.colorScheme
                                .onSurfaceVariant,
                    )
                }
            }

            // checked also requires supported, so an unsupported platform left in the set still
            // shows unchecked. notFocusable leaves the row as the only focus target.
            Checkbox(
                checked =
                    isSelected &&
                        supported,
                onCheckedChange = { toggle() },
                enabled = supported,
                modifier =
                    Modifier.notFocusable(),
            )
        }
    }
}

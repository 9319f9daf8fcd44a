package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import io.pelnoria.swiff.ui.ConnectedGamepad
import io.pelnoria.swiff.ui.settings.SettingsPanel

fun LayoutPickerItemContent(
    items: List<Pair<OnScreenLayoutOption, Boolean>>,
    inlinedItems: List<Pair<OnScreenLayoutOption, Boolean>>,
    focusedId: String?,
    focusRequester: FocusRequester,
    selectedDevice: ConnectedGamepad?,
    onSelectForDevice: (ConnectedGamepad, OnScreenLayoutOption) -> Unit,
    onSelect: (OnScreenLayoutOption) -> Unit,
    officialIds: Set<String>,
    officialBadge: Map<String, String>,
    selectedOptionId: String,
): @Composable (LazyItemScope.(Int) -> Unit) {
    // Builds the item body for a lazy list; i must be a valid index into items, or items[i]
    // throws.
    return { i ->
        val item = items[i]
        // Positions are 1-based and the total is inlinedItems.size + 1, so index 0 with three
        // inlined items shows as 1 of 4.
        SettingsPanel(
            i + 1,
            inlinedItems.size + 1,
            LayoutPickerRow(
                focusedId,
                item,
                focusRequester,
                selectedDevice,
                onSelectForDevice,
                onSelect,
                officialIds,
                officialBadge,
                selectedOptionId
            )
        )
    }
}

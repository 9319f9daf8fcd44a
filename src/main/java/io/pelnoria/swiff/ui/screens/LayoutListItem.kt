/*
 * Draws one layout of a lazy list inside a settings panel, positioned by its rank among the
 * owner's layouts sorted by name, then id.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity
import io.pelnoria.swiff.ui.settings.SettingsPanel

@Composable
fun LazyItemScope.LayoutListItem(
    index: Int,
    items: List<OnScreenLayoutEntity>,
    ownerLayouts: List<OnScreenLayoutEntity>,
    owner: String,
    onSelect: (String, String) -> Unit,
    selectedId: (String) -> String?,
    actionTarget: MutableState<OnScreenLayoutEntity?>,
) {
    val item = items[index]
    // A new requester is made only when the row's layout id changes, so the same item keeps it
    // across recompositions.
    val focusRequester = remember(item.id) { FocusRequester() }
    // Equal names fall back to id for a stable order; orderedIndex is -1 when the item is absent
    // from ownerLayouts.
    val ordered = ownerLayouts.sortedWith(compareBy<OnScreenLayoutEntity>({ it.name }, { it.id }))
    val orderedIndex = ordered.indexOfFirst { it.id == item.id }
    // A blank owner shifts both values by one: the second of three layouts becomes index 2 of
    // count 4.
    SettingsPanel(
        index = orderedIndex + if (owner.isBlank()) 1 else 0,
        count = ordered.size + if (owner.isBlank()) 1 else 0,
    ) {
        LayoutListRow(
            moreFocus = focusRequester,
            onSelect = onSelect,
            owner = owner,
            layout = item,
            selectedId = selectedId,
            actionTarget = actionTarget,
        )
    }
}

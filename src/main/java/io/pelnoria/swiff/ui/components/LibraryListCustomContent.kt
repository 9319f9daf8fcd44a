/*
 * Renders one custom game row of a lazy list at index i, tagging it with a string anchor and a
 * numeric focus slot. A tap toggles selection under the prefixed key in selection mode and opens
 * the game otherwise, while a long press always reports that key.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import io.pelnoria.swiff.data.local.entity.CustomGameEntity

class LibraryListCustomContent(
    private val items: List<CustomGameEntity>,
    private val anchor: (String) -> Modifier,
    private val focusController: LazyFocusController,
    private val playlists: List<Any?>,
    private val installed: List<Any?>,
    private val selectionMode: Boolean,
    private val onSelectionClick: (String) -> Unit,
    private val onCustomGame: (CustomGameEntity) -> Unit,
    private val onLongClick: (String) -> Unit,
    private val selected: Set<String>,
    private val likedIds: Set<String>
) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        // An index outside items throws before anything renders.
        val element = items[i]
        // Custom games come after playlists and installed games in focus order
        val focusMod = anchor("custom:${element.id}")
            .then(focusController.anchor(playlists.size + installed.size + i))
        // Selection is matched on this prefixed key but likes on the bare id, so id 7 is selected
        // as custom:7 and liked as 7.
        val selKey = "custom:${element.id}"
        CustomGameListRow(
            element, { game -> if (selectionMode) onSelectionClick(selKey) else onCustomGame(game) }, { onLongClick(selKey) },
            selected = selKey in selected, liked = element.id in likedIds,
            modifier = focusMod)
    }
}

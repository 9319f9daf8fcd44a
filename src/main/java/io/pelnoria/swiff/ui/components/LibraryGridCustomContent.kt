/*
 * Renders one custom game cell of a lazy grid, as a GameCapsule when layout is exactly capsule and
 * as a CustomGameCard for any other value. Both forms fill the width, carry the anchor and take a
 * focus slot after every playlist and installed entry, so slots stay unique across sections. A tap
 * toggles selection by the prefixed key in selection mode and opens the game otherwise; a long
 * press always reports the key.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import io.pelnoria.swiff.data.local.entity.CustomGameEntity

class LibraryGridCustomContent(
    private val items: List<CustomGameEntity>,
    private val anchor: (String) -> Modifier,
    private val focusController: LazyFocusController,
    private val playlists: List<Any?>,
    private val installed: List<Any?>,
    private val layout: String,
    private val onLongClick: (String) -> Unit,
    private val selected: Set<String>,
    private val likedIds: Set<String>,
    private val selectionMode: Boolean,
    private val onSelectionClick: (String) -> Unit,
    private val onCustomGame: (CustomGameEntity) -> Unit
) {
    @Composable
    fun LazyGridItemScope.Content(i: Int) {
        // With 2 playlists and 3 installed entries, i = 0 gets focus slot 5.
        val element = items[i]
        // Custom games come after playlists and installed games in focus order
        val focusMod = anchor("custom:${element.id}")
            .then(focusController.anchor(playlists.size + installed.size + i))
        // The selected set holds prefixed keys while likedIds holds bare ids, so both checks below
        // differ in form.
        val selKey = "custom:${element.id}"
        if (layout == "capsule") {
            // Custom games are always shown as owned here.
            GameCapsule(title = element.title, developer = element.developer,
                logoUrl = element.coverPath, platform = element.platform, installed = true,
                modifier = Modifier.fillMaxWidth().then(focusMod), onClick = { if (selectionMode) onSelectionClick(selKey) else onCustomGame(element) }, onLongClick = { onLongClick(selKey) },
                selected = selKey in selected, liked = element.id in likedIds)
        } else {
            // The card's click argument is ignored and the captured element is opened instead.
            CustomGameCard(element, modifier = Modifier.fillMaxWidth().then(focusMod),
                onClick = { _ -> if (selectionMode) onSelectionClick(selKey) else onCustomGame(element) }, onLongClick = { onLongClick(selKey) },
                selected = selKey in selected, liked = element.id in likedIds)
        }
    }
}

/*
 * Draws one game cell of a lazy grid from the game at the given index, choosing a capsule layout
 * or a card layout by the layout string. Both layouts get the same anchor and focus modifier,
 * selection state, liked flag and long-click handler. A click toggles selection while selection
 * mode is on, and opens the game otherwise.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.pelnoria.swiff.data.local.entity.GameEntity

internal class LibraryGridItemContent(
    private val items: List<GameEntity>,
    private val anchor: (String) -> Modifier,
    private val focusController: LazyFocusController,
    private val playlists: List<Any?>,
    private val layout: String,
    private val onLongClick: (String) -> Unit,
    private val selected: Set<String>,
    private val likedIds: Set<String>,
    private val selectionMode: Boolean,
    private val onSelectionClick: (String) -> Unit,
    private val onGame: (GameEntity) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyGridItemScope,
        index: Int
    ) {
        val game = items[index]
        // Games come after the playlists in focus order, so with 3 playlists the game at index 0
        // takes focus slot 3.
        val itemIndex = playlists.size + index
        val gameModifier = anchor("game:${game.id}").then(focusController.anchor(itemIndex))
        // Selection and long-click use this prefixed key, while liked checks the bare game id.
        val key = "game:${game.id}"
        // Any layout value other than "capsule" falls through to the card.
        if (layout == "capsule") {
            GameCapsule(
                title = game.title,
                developer = game.developer.ifBlank { game.publisher },
                logoUrl = game.logoUrl,
                platform = game.platform,
                modifier = Modifier.fillMaxWidth().then(gameModifier),
                onLongClick = { onLongClick(key) },
                selected = key in selected,
                liked = game.id in likedIds,
                onClick = {
                    if (selectionMode) onSelectionClick(key) else onGame(game)
                }
            )
        } else {
            GameCard(
                game = game,
                modifier = Modifier.fillMaxWidth().then(gameModifier),
                onClick = {
                    if (selectionMode) onSelectionClick(key) else onGame(game)
                },
                onLongClick = { onLongClick(key) },
                selected = key in selected,
                liked = game.id in likedIds
            )
        }
    }
}

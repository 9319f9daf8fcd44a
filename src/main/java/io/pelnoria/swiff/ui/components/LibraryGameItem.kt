/*
 * Draws one game row in a lazy list, identified by the key "game:<id>" and backed by GameListRow.
 * The row registers that key with the caller's anchor function. It takes its focus slot from
 * rowFocusController, placed after every playlist row. In selection mode a tap toggles the key;
 * otherwise it opens the game. A long click always reports the key, and the row shows as selected
 * or liked by checking the given sets.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.PlaylistEntity

@Composable
fun LazyItemScope.LibraryGameItem(
    games: List<GameEntity>,
    playlists: List<PlaylistEntity>,
    index: Int,
    anchor: (String) -> Modifier,
    rowFocusController: LazyFocusController,
    selectionMode: Boolean,
    selectedSelectionKeys: Set<String>,
    onSelectionClick: (String) -> Unit,
    onSelectionLongClick: (String) -> Unit,
    likedGameIds: Set<String>,
    onGameClick: (GameEntity) -> Unit,
) {
    val game = games[index]
        // The "game:" prefix keeps game keys apart from "playlist:" keys that share
        // selectedSelectionKeys.
        val key = "game:${game.id}"
        // Game rows follow the playlist rows in the focus order.
        val itemAnchor = Modifier.then(anchor(key)).then(rowFocusController.anchor(playlists.size + index))
        GameListRow(
            game = game,
            onClick = remember(selectionMode, key, onSelectionClick, onGameClick) {
                {
                    // selectionMode is a remember key, so this lambda is rebuilt when the mode
                    // flips and never acts on a stale mode.
                    if (selectionMode) onSelectionClick(key) else onGameClick(it)
                }
            },
            onLongClick = remember(key, onSelectionLongClick) { { onSelectionLongClick(key) } },
            selected = key in selectedSelectionKeys,
            liked = game.id in likedGameIds,
            modifier = itemAnchor,
        )
}

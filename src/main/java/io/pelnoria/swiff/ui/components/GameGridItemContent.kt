package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.GameEntity

/**
 * Item content of the list layout of the game grid: renders one custom or catalog entry as a row,
 * with click, long-press, selection and liked state wired from the grid.
 */
internal class GameGridItemContent(
    private val items: List<GameGridEntry>,
    private val anchor: (String) -> Modifier,
    private val focusController: LazyFocusController,
    private val selectionMode: Boolean,
    private val onSelectionClick: (String) -> Unit,
    private val onCustomGame: (CustomGameEntity) -> Unit,
    private val onLongClick: (String) -> Unit,
    private val selected: Set<String>,
    private val likedIds: Set<String>,
    private val onGame: (GameEntity) -> Unit,
    private val installedIds: Set<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val entry = items[index]
        // The entry's key anchor comes first, then the focus anchor for this index, so both apply
        // to the row.
        val base = anchor(entry.key).then(focusController.anchor(index))
        when (entry) {
            is GameGridEntry.Custom -> {
                val game = entry.game
                // The keys include entry, so a slot that gets a new entry also gets a fresh
                // lambda. In selection mode a click toggles the game's id instead of opening the
                // game.
                val onClick = remember(selectionMode, onSelectionClick, entry, onCustomGame) {
                    { clicked: CustomGameEntity ->
                        if (selectionMode) onSelectionClick(game.id) else onCustomGame(clicked)
                    }
                }
                // Kept across recompositions until onLongClick or entry changes, so the row sees a
                // stable callback.
                val onLongPress = remember(onLongClick, entry) { { onLongClick(game.id) } }
                CustomGameListRow(
                    game = game,
                    onClick = onClick,
                    onLongClick = onLongPress,
                    selected = game.id in selected,
                    liked = game.id in likedIds,
                    modifier = base,
                )
            }
            is GameGridEntry.Catalog -> {
                val game = entry.game
                val onClick = remember(selectionMode, onSelectionClick, entry, onGame) {
                    { clicked: GameEntity ->
                        if (selectionMode) onSelectionClick(entry.key) else onGame(clicked)
                    }
                }
                // Only catalog rows take installed state from installedIds.
                GameListRow(
                    game = game,
                    onClick = onClick,
                    installed = game.id in installedIds,
                    onLongClick = remember(onLongClick, entry) { { onLongClick(entry.key) } },
                    selected = game.id in selected,
                    liked = game.id in likedIds,
                    modifier = base,
                )
            }
        }
    }
}

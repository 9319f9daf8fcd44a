/*
 * Renders one recent game of a lazy row at a given index, as a capsule or a card depending on the
 * layout string. The modifier combines a fixed width, the LazyFocusController anchor for that
 * index and a handler that reports focus to onFocused. Catalog and custom entries each pick their
 * own composable, and both mark the item liked when its id is in likedIds. The small callable
 * classes bind callbacks to one entry so remember can keep them between recompositions.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp

/**
 * Calls onFocused only when this node itself gains focus; losing focus, or focus held only by a
 * descendant, does nothing.
 */
private class RecentGamesFocusHandler(private val onFocused: () -> Unit) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        if (state.isFocused) onFocused()
    }
}

/**
 * Binds onGame to one catalog entry, so the click passes that entry; invoke keeps it with remember
 * keyed on both.
 */
private class RecentGamesGameClick(
    private val onGame: (GameGridEntry) -> Unit,
    private val entry: GameGridEntry,
) : () -> Unit {
    override fun invoke() = onGame(entry)
}

/**
 * Binds onCustomGame to one custom entry; kept with remember keyed on the callback and the entry.
 */
private class RecentGamesCustomClick(
    private val onCustomGame: (GameGridEntry) -> Unit,
    private val entry: GameGridEntry,
) : () -> Unit {
    override fun invoke() = onCustomGame(entry)
}

internal class RecentGamesShelfItem(
    private val items: List<GameGridEntry>,
    private val focusController: LazyFocusController,
    private val onFocused: () -> Unit,
    private val layout: String,
    private val likedIds: Set<String>,
    private val onGame: (GameGridEntry) -> Unit,
    private val onCustomGame: (GameGridEntry) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws IndexOutOfBoundsException.
        val entry = items[index]
        // Width comes first, then the controller anchor (focus tracking, plus the requesters for
        // index 0 and the pending index), then the onFocused handler.
        val modifier = Modifier
            .width(144.dp)
            .then(focusController.anchor(index))
            .onFocusChanged(remember(onFocused) { RecentGamesFocusHandler(onFocused) })
        when (entry) {
            is GameGridEntry.Catalog ->
                if (layout == "capsule") {
                    val game = entry.game
                    // A blank developer falls back to the publisher, so developer "" with
                    // publisher "Acme" shows "Acme".
                    GameCapsule(
                        title = game.title,
                        developer = game.developer.ifBlank { game.publisher },
                        logoUrl = game.logoUrl,
                        platform = game.platform,
                        modifier = modifier,
                        liked = game.id in likedIds,
                        onClick = remember(onGame, entry) { RecentGamesGameClick(onGame, entry) },
                    )
                } else {
                    // The click lambda here is created anew on each composition, while the capsule
                    // branch reuses a remembered instance.
                    GameCard(
                        game = entry.game,
                        modifier = modifier,
                        onClick = { onGame(entry) },
                        liked = entry.game.id in likedIds,
                    )
                }

            is GameGridEntry.Custom ->
                if (layout == "capsule") {
                    val game = entry.game
                    // Custom games pass coverPath as the logo and show the developer with no
                    // publisher fallback.
                    GameCapsule(
                        title = game.title,
                        developer = game.developer,
                        logoUrl = game.coverPath,
                        platform = game.platform,
                        modifier = modifier,
                        liked = game.id in likedIds,
                        onClick = remember(onCustomGame, entry) {
                            RecentGamesCustomClick(onCustomGame, entry)
                        },
                    )
                } else {
                    CustomGameCard(
                        game = entry.game,
                        modifier = modifier,
                        onClick = { onCustomGame(entry) },
                        liked = entry.game.id in likedIds,
                    )
                }
        }
    }
}

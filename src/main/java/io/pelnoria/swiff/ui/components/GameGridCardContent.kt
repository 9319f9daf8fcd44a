/*
 * Renders the grid item at a given index as a capsule or a card, for either a custom game or a
 * catalog game. invoke looks up the entry, builds one modifier from the key anchor and the focus
 * controller's index anchor, then branches on entry type and layout. While selectionMode is true,
 * clicks go to onSelectionClick; otherwise they go to onCustomGame or onGame. Selected, liked and
 * installed flags come from membership in the sets given to the constructor.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.GameEntity

/**
 * Item content of the grid layout of the game grid: renders one custom or catalog entry as a
 * capsule when [layout] is "capsule", otherwise as a card.
 */
internal class GameGridCardContent(
    private val items: List<GameGridEntry>,
    private val anchor: (String) -> Modifier,
    private val focusController: LazyFocusController,
    private val layout: String,
    private val onLongClick: (String) -> Unit,
    private val selected: Set<String>,
    private val likedIds: Set<String>,
    private val selectionMode: Boolean,
    private val onSelectionClick: (String) -> Unit,
    private val onCustomGame: (CustomGameEntity) -> Unit,
    private val installedIds: Set<String>,
    private val onGame: (GameEntity) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // index must be within items, or the list lookup throws.
        val entry = items[index]
        // The key-based anchor comes first and the index-based focus anchor is chained after it.
        // Every branch appends this to fillMaxWidth, so all four layouts share the same anchors.
        val base = anchor(entry.key).then(focusController.anchor(index))
        when (entry) {
            is GameGridEntry.Custom -> {
                // Only the exact string "capsule" selects the capsule; any other value, including
                // an empty one, falls through to the card.
                if (layout == "capsule") {
                    val game = entry.game
                    // Custom games are always passed as installed, and their cover path serves as
                    // the capsule logo.
                    GameCapsule(
                        title = game.title,
                        developer = game.developer,
                        logoUrl = game.coverPath,
                        platform = game.platform,
                        installed = true,
                        modifier = Modifier.fillMaxWidth().then(base),
                        onLongClick = remember(onLongClick, entry) { { onLongClick(game.id) } },
                        selected = game.id in selected,
                        liked = game.id in likedIds,
                        onClick = remember(selectionMode, onSelectionClick, entry, onCustomGame) {
                            { if (selectionMode) onSelectionClick(game.id) else onCustomGame(game) }
                        },
                    )
                } else {
                    // The callback receives the clicked game as a parameter instead of capturing
                    // it, so entry is not among the remember keys.
                    val game = entry.game
                    val onClick = remember(selectionMode, onSelectionClick, onCustomGame) {
                        { clicked: CustomGameEntity ->
                            if (selectionMode) {
                                // Custom entries report game.id to selection and long press.
                                onSelectionClick(clicked.id)
                            } else {
                                onCustomGame(clicked)
                            }
                        }
                    }
                    CustomGameCard(
                        game = game,
                        modifier = Modifier.fillMaxWidth().then(base),
                        onClick = onClick,
                        onLongClick = remember(onLongClick, entry) { { onLongClick(game.id) } },
                        selected = game.id in selected,
                        liked = game.id in likedIds,
                    )
                }
            }
            is GameGridEntry.Catalog -> {
                if (layout == "capsule") {
                    val game = entry.game
                    // Catalog capsules take installed from installedIds rather than forcing it
                    // true.
                    GameCapsule(
                        title = game.title,
                        developer = game.developer.ifBlank { game.publisher },
                        logoUrl = game.logoUrl,
                        platform = game.platform,
                        installed = game.id in installedIds,
                        modifier = Modifier.fillMaxWidth().then(base),
                        onLongClick = remember(onLongClick, entry) { { onLongClick(entry.key) } },
                        selected = game.id in selected,
                        liked = game.id in likedIds,
                        onClick = remember(selectionMode, onSelectionClick, entry, onGame) {
                            { if (selectionMode) onSelectionClick(entry.key) else onGame(game) }
                        },
                    )
                } else {
                    // Matches the custom card branch, but routes clicks to onGame.
                    val game = entry.game
                    val onClick = remember(selectionMode, onSelectionClick, onGame) {
                        { clicked: GameEntity ->
                            if (selectionMode) {
                                // In selection mode the clicked game's id is reported here. The
                                // catalog capsule reports entry.key instead, while both test
                                // selected membership with game.id.
                                onSelectionClick(clicked.id)
                            } else {
                                onGame(clicked)
                            }
                        }
                    }
                    // A blank developer falls back to publisher only in the capsule; the card is
                    // given the whole GameEntity.
                    GameCard(
                        game = game,
                        installed = game.id in installedIds,
                        onClick = onClick,
                        onLongClick = remember(onLongClick, entry) { { onLongClick(entry.key) } },
                        selected = game.id in selected,
                        liked = game.id in likedIds,
                        modifier = Modifier.fillMaxWidth().then(base),
                    )
                }
            }
        }
    }
}

/*
 * Renders the game at one index of a lazy shelf row as either a capsule or a card, chosen by the
 * layout string. Both share one modifier: a fixed 144 dp width, then the controller's focus anchor
 * for that index, then a listener that calls onFocused when the item gains focus. The installed
 * and liked flags come from whether the game's id is in installedIds and likedIds.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.data.local.entity.GameEntity

class GameShelfItem(
    private val items: List<GameEntity>,
    private val focusController: LazyFocusController,
    private val onFocused: () -> Unit,
    private val layout: String,
    private val installedIds: Set<String>,
    private val likedIds: Set<String>,
    private val onGame: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val game = items[index]
        // The focus callback is remembered with onFocused as its key, so recomposition reuses the
        // same object until that lambda changes.
        val focusMod =
            focusController
                .anchor(index)
                .then(
                    Modifier.onFocusChanged(remember(onFocused) { GameShelfFocusCallback(onFocused) }),
                )
        val itemModifier = Modifier.width(144.dp).then(focusMod)
        // Only the exact string "capsule" selects GameCapsule; any other layout value falls back
        // to GameCard.
        if (layout == "capsule") {
            GameCapsule(
                title = game.title,
                developer = game.developer.ifBlank { game.publisher },
                logoUrl = game.logoUrl,
                platform = game.platform,
                installed = game.id in installedIds,
                modifier = itemModifier,
                liked = game.id in likedIds,
                onClick = remember(onGame, game) { GameShelfGameClick(onGame, game) },
            )
        } else {
            GameCard(
                game = game,
                modifier = itemModifier,
                onClick = { onGame(it.id) },
                installed = game.id in installedIds,
                liked = game.id in likedIds,
            )
        }
    }
}

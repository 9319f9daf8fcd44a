package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.data.local.entity.GameEntity

// Horizontal row of recent games shown inside RecentGamesShelf.
@Composable
private fun RecentGamesRow(
    modifier: Modifier,
    controller: LazyFocusController,
    games: List<GameGridEntry>,
    state: LazyListState,
    detailsFocusGameKey: String,
    onSeeAllClick: () -> Unit,
    installedGenreKeys: Set<String>,
    onGameClick: (String) -> Unit,
    onDetailsGameClick: (String) -> Unit,
) {
    // The focus count is games.size because this row has no trailing "see more" tile.
    LazyRow(
        state = state,
        modifier = modifier
            .lazyFocusKeys(controller, games.size, { 1 }, true)
            .lazyFocusRestorer(controller),
        contentPadding = PaddingValues(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Keys must be unique within the row, or LazyRow throws. The Boolean content type keeps
        // the details-focused card from being recycled into a slot used by the other cards, and
        // the reverse.
        itemsIndexed(
            items = games,
            key = { _, entry -> entry.key },
            contentType = { _, entry -> entry.key == detailsFocusGameKey },
        ) { index, entry ->
            GameGridCard(
                cloud = entry.item,
                modifier = Modifier
                    .width(shelfItemWidth)
                    .lazyFocusEdges(
                        controller = controller,
                        index = index,
                    ),
                onSeeAllClick = onSeeAllClick,
                detailsFocusGameKey = detailsFocusGameKey,
                isInstalled = entry.item.gameId in installedGenreKeys,
                onClick = { onGameClick(entry.item.gameId) },
                onDetailsClick = { onDetailsGameClick(entry.item.gameId) },
            )
        }
    }
}

/**
 * Button that switches to the primary color pair while focused, so the focused button stands out
 * from the surface-variant default.
 */
@Composable
private fun ViewDetailsButton(
    onClick: () -> Unit,
    // Extra modifier applied to the Button.
    modifier: Modifier = Modifier,
) {
    // Remembered so the same source survives recomposition. The Button emits its focus events into
    // it, which is what isFocused reads.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    Button(
        onClick = onClick,
        modifier = modifier,
        interactionSource = interactionSource,
        colors = ButtonDefaults.buttonColors(
            containerColor = if (isFocused) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.surfaceVariant,
            contentColor = if (isFocused) MaterialTheme.colorScheme.onPrimary
                else MaterialTheme.colorScheme.onSurfaceVariant,
        ),
    ) {
        Text("View Details", style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * Playlist artwork; paints the playlist placeholder via
 * [ArtworkFallback.PLAYLIST] when no image is available.
 */
@Composable
private fun PlaylistIcon(artworkUrl: String?, modifier: Modifier = Modifier) {
    GameArtwork(
        imageUrl = artworkUrl,
        modifier = modifier,
        fallback = ArtworkFallback.PLAYLIST,
    )
}

// Items of the GameShelf row, followed by a "see more" tile when requested.
private fun LazyListScope.gameShelfContent(
    games: List<GameEntity>,
    showMore: Boolean,
    detailsFocusGameKey: String,
    shelfController: LazyFocusController,
    onSeeAllClick: () -> Unit,
    shelfFriendLookup: Set<String>,
    loveFriendLookup: Set<String>,
    onClick: (GameEntity) -> Unit,
    onSeeMore: (String) -> Unit,
    title: String,
) {
    // game.id is the item key, so ids must be unique and must not equal "see-more". The Boolean
    // content type keeps the details-focused card's slot apart from the other cards.
    itemsIndexed(
        items = games,
        key = { _, game -> game.id },
        contentType = { _, game -> game.id == detailsFocusGameKey },
    ) { index, game ->
        GameCard(
            game = game,
            modifier = Modifier
                .width(shelfItemWidth)
                .lazyFocusEdges(
                    controller = shelfController,
                    index = index,
                ),
            onSeeAllClick = onSeeAllClick,
            detailsFocusGameKey = detailsFocusGameKey,
            showFriendsSpring = game.id in shelfFriendLookup,
            showLoveSpring = game.id in loveFriendLookup,
            onClick = { onClick(game) },
        )
    }

    if (showMore) {
        // The tile takes index games.size, one past the last game card, so focus edges continue
        // straight from the final card onto it.
        item(key = "see-more") {
            ShelfSeeMoreTile(
                modifier = Modifier
                    .width(shelfItemWidth)
                    .lazyFocusEdges(
                        controller = shelfController,
                        index = games.size,
                    ),
                onClick = { onSeeMore(title) },
                onSeeAllClick = onSeeAllClick,
            )
        }
    }
}

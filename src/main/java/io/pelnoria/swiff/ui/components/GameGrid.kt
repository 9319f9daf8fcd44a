/*
 * Lazy grids and lists for a game catalog and for the library, plus an empty-state message and a
 * loading skeleton. GameGrid and LibraryGrid each use a LazyColumn for the list layout and a
 * LazyVerticalGrid for any other layout. In both branches they wire the same pieces: a focus
 * controller, and a focus anchor that attaches the caller's FocusRequester to one key. They also
 * use TopRowEffect to report when focus enters or leaves the first row, and hand visibility checks
 * and scroll calls to LazyFocusEffect. Controller indexes count only entries, so GameGrid adds one
 * for its header when converting to lazy indexes. LibraryGrid has no header and lays out
 * playlists, games and custom games in that order.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import kotlinx.coroutines.flow.distinctUntilChanged

/** Catalog games as grid entries. */
fun List<GameEntity>.catalogEntries(): List<GameGridEntry> = map { GameGridEntry.Catalog(it) }

/**
 * Only capsule gets the 280dp minimum; card, list and any other value get 140dp. Adaptive fits as
 * many columns as the width allows. For example, about 600dp holds four card columns (4 × 140 plus
 * spacing) but only two capsule columns.
 */
private fun gridCells(layout: String): GridCells =
    if (layout == "capsule") GridCells.Adaptive(280.dp) else GridCells.Adaptive(140.dp)

/** A kaomoji above a centred message, filling the given space. */
@Composable
fun EmptyGridMessage(
    kaomoji: String,
    text: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier sets the available space. spacedBy with CenterVertically centres the
    // two texts as one block within it.
    Column(
        modifier = modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = kaomoji,
            style = MaterialTheme.typography.displaySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

/** Loading placeholder shaped like the game grid in the given layout ([kind]). */
@Composable
fun GameGridSkeleton(
    modifier: Modifier = Modifier,
    kind: String = "card",
) {
    val shape = RoundedCornerShape(12.dp)
    // Any kind other than list, including unknown values, renders as a grid.
    if (kind == "list") {
        LazyColumn(
            modifier = modifier,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            userScrollEnabled = false,
        ) {
            // The count is fixed at 12 rows regardless of any data, and scrolling is disabled
            // above.
            items(12) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Skeleton(Modifier.size(48.dp).clip(shape))
                    Skeleton(Modifier.fillMaxWidth(0.6f).height(16.dp).clip(RoundedCornerShape(6.dp)))
                }
            }
        }
    } else {
        // gridCells(kind) gives capsule placeholders the same 280dp columns as real capsule tiles,
        // and every other kind 140dp.
        LazyVerticalGrid(
            columns = gridCells(kind),
            modifier = modifier,
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            userScrollEnabled = false,
        ) {
            items(24) {
                // Capsule placeholders are a single 72dp bar. Card placeholders mimic CardTile,
                // with a square cover and a shorter title line.
                if (kind == "capsule") {
                    Skeleton(Modifier.fillMaxWidth().height(72.dp).clip(shape))
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Skeleton(Modifier.fillMaxWidth().aspectRatio(1f).clip(shape))
                        Skeleton(Modifier.fillMaxWidth(0.7f).height(14.dp).clip(RoundedCornerShape(6.dp)))
                    }
                }
            }
        }
    }
}

/**
 * Focus target for a grid: [focusRequester] is attached to the item whose key is [preferredKey]
 * when it is present, otherwise to the first item.
 */
private fun focusAnchor(keys: List<String>, preferredKey: String?, focusRequester: FocusRequester?): (String) -> Modifier {
    // Example: with keys a, b and c, preferredKey x gives target a and preferredKey c gives c.
    // With no keys the target is null and no item matches.
    val target = preferredKey?.takeIf { it in keys } ?: keys.firstOrNull()
    // Only the item whose key equals the target gets the requester. With a null requester, every
    // item gets a plain Modifier.
    return { key -> if (focusRequester != null && key == target) Modifier.focusRequester(focusRequester) else Modifier }
}

/**
 * Calls [onScrollUpAtTop] when focus sits in the first row and [onScrollDownAtTop] once it
 * moves below it.
 */
@Composable
private fun TopRowEffect(
    controller: LazyFocusController,
    columns: () -> Int,
    onScrollUpAtTop: () -> Unit,
    onScrollDownAtTop: () -> Unit,
) {
    // rememberUpdatedState lets the long-running effect below call the newest lambdas and column
    // count without restarting. The effect is keyed only on controller.
    val up by rememberUpdatedState(onScrollUpAtTop)
    val down by rememberUpdatedState(onScrollDownAtTop)
    val columnCount by rememberUpdatedState(columns)
    LaunchedEffect(controller) {
        // Runs on every change of the focused index, and negative indexes are ignored.
        // coerceAtLeast(1) treats a column count of zero as one, so index 0 still counts as the
        // top row. Example: with four columns, index 3 calls up and index 4 calls down. Moving
        // from 0 to 1 calls up again.
        snapshotFlow { controller.focusedIndex }
            .distinctUntilChanged()
            .collect { index ->
                when {
                    index < 0 -> Unit
                    index < columnCount().coerceAtLeast(1) -> up()
                    else -> down()
                }
            }
    }
}

/**
 * The index is a lazy index, so callers with a header must add its offset first.
 */
private fun LazyGridState.isIndexVisible(index: Int): Boolean =
    layoutInfo.visibleItemsInfo.any { it.index == index }

private fun LazyListState.isIndexVisible(index: Int): Boolean =
    layoutInfo.visibleItemsInfo.any { it.index == index }

/**
 * Grid of catalog and custom games. "list" lays the entries out as rows, "card" and "capsule"
 * as a grid. While [selectedIds] is not empty a click toggles the entry ([onToggle]); a long
 * click reports it to [onTileLongClick]. [onEnd] asks for more entries near the end.
 * games, entries and catalog are other names for [items]; onGameClick and onPlay for [onClick];
 * downloadedIds for [installedIds]; gamesLayout for [layout]; requestFocus and
 * initialFocusRequester for [focusRequester].
 */
@Composable
fun GameGrid(
    items: List<GameGridEntry> = emptyList(),
    onClick: (String) -> Unit = {},
    modifier: Modifier = Modifier,
    header: (@Composable () -> Unit)? = null,
    installedIds: Set<String> = emptySet(),
    likedIds: Set<String> = emptySet(),
    layout: String = "card",
    onLikeToggle: (String) -> Unit = {},
    selectedIds: Set<String> = emptySet(),
    onSelect: (String) -> Unit = {},
    onToggle: (String) -> Unit = {},
    emptyMessage: String = "",
    focusRequester: FocusRequester? = null,
    onEnd: () -> Unit = {},
    onTileLongClick: (String) -> Unit = onSelect,
    onScrollUpAtTop: () -> Unit = {},
    onScrollDownAtTop: () -> Unit = {},
    games: List<GameGridEntry> = items,
    entries: List<GameGridEntry> = games,
    catalog: List<GameGridEntry> = entries,
    onGameClick: (String) -> Unit = onClick,
    onPlay: (String) -> Unit = onGameClick,
    downloadedIds: Set<String> = installedIds,
    gamesLayout: String = layout,
    requestFocus: FocusRequester? = focusRequester,
    initialFocusRequester: FocusRequester? = requestFocus,
) {
    // catalog is the end of the alias chain items, games, entries, catalog, so the latest name in
    // that chain that a caller passes wins. The same holds for onPlay, downloadedIds, gamesLayout
    // and initialFocusRequester.
    val rows = catalog
    val controller = rememberLazyFocusController()
    val selectionMode = selectedIds.isNotEmpty()
    // preferredKey is null here, so when a requester is given it always goes to the first entry.
    // The anchor is rebuilt when the entries or the requester change.
    val anchor = remember(rows, initialFocusRequester) {
        focusAnchor(rows.map { it.key }, null, initialFocusRequester)
    }
    // Catalog and custom entries both report only their id to onPlay.
    val onGame: (GameEntity) -> Unit = { onPlay(it.id) }
    val onCustomGame: (CustomGameEntity) -> Unit = { onPlay(it.id) }
    // The header, when present, takes lazy index 0, so entry i sits at i + offset.
    val offset = if (header != null) 1 else 0
    // The empty message appears only when there are no entries and the message is not blank. It is
    // added after the header as an extra lazy item.
    val emptyText = emptyMessage.takeIf { rows.isEmpty() && it.isNotBlank() }

    // Every layout value other than list, including card and capsule, takes the grid branch below.
    if (gamesLayout == "list") {
        val state = rememberLazyListState()
        // onScrollUpAtTop goes both to rememberLeaveTop here and to TopRowEffect below.
        val leaveTop = rememberLeaveTop(onScrollUpAtTop) { state.animateScrollToItem(0) }
        // Controller indexes count entries only, so offset shifts them to lazy indexes for both
        // the visibility check and the scroll.
        LazyFocusEffect(controller, { state.isIndexVisible(it + offset) }) { index, forward ->
            focusScroll(state, index + offset, forward)
        }
        // A list has one column, so only entry 0 counts as the top row.
        TopRowEffect(controller, { 1 }, onScrollUpAtTop, onScrollDownAtTop)
        // Restarts when rows changes, so the collector always holds the current list. The emitted
        // value is the last visible lazy index, header included, or 0 before anything is laid out.
        LaunchedEffect(state, rows) {
            snapshotFlow { state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
                .distinctUntilChanged()
                .collect(LoadMoreCollector(rows, onEnd))
        }
        val content = GameGridItemContent(
            rows, anchor, controller, selectionMode, onToggle, onCustomGame, onTileLongClick,
            selectedIds, likedIds, onGame, downloadedIds,
        )
        // lazyFocusKeys gets rows.size, the entry count without the header or the empty item.
        LazyColumn(
            state = state,
            modifier = modifier
                .lazyFocusKeys(controller, rows.size, { 1 }, onLeaveTop = leaveTop)
                .lazyFocusRestorer(controller),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The header and empty items use the fixed keys header and empty. These must not
            // collide with any entry key, because lazy keys must be unique.
            if (header != null) item(key = "header") { header() }
            items(
                count = rows.size,
                key = GameGridItemKey({ _, entry -> entry.key }, rows),
                contentType = GameGridItemType(rows),
            ) { index -> content(this, index) }
            if (emptyText != null) {
                // remember keeps whatever Kaomojis.sad() returns for as long as this item stays
                // composed.
                item(key = "empty") { EmptyGridMessage(remember { Kaomojis.sad() }, emptyText, Modifier.fillMaxWidth()) }
            }
        }
    } else {
        val state = rememberLazyGridState()
        // A lambda rather than a value, so maxSpan is read from the current layout each time it is
        // called.
        val columns = { state.layoutInfo.maxSpan }
        val leaveTop = rememberLeaveTop(onScrollUpAtTop) { state.animateScrollToItem(0) }
        LazyFocusEffect(controller, { state.isIndexVisible(it + offset) }) { index, forward ->
            focusScroll(state, index + offset, forward)
        }
        // Passes the live column count, so the top row grows and shrinks with the adaptive
        // columns.
        TopRowEffect(controller, columns, onScrollUpAtTop, onScrollDownAtTop)
        LaunchedEffect(state, rows) {
            snapshotFlow { state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
                .distinctUntilChanged()
                .collect(LoadMoreCollector(rows, onEnd))
        }
        val content = GameGridCardContent(
            rows, anchor, controller, gamesLayout, onTileLongClick, selectedIds, likedIds,
            selectionMode, onToggle, onCustomGame, downloadedIds, onGame,
        )
        LazyVerticalGrid(
            columns = gridCells(gamesLayout),
            state = state,
            modifier = modifier
                .lazyFocusKeys(controller, rows.size, columns, onLeaveTop = leaveTop)
                .lazyFocusRestorer(controller),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The header and the empty message span the whole line through maxLineSpan, while
            // every entry takes one cell.
            if (header != null) item(key = "header", span = { GridItemSpan(maxLineSpan) }) { header() }
            items(
                count = rows.size,
                key = GameGridItemKey({ _, entry -> entry.key }, rows),
                span = GameGridItemSpan({ _, _, _ -> GridItemSpan(1) }, rows),
                contentType = GameGridItemType(rows),
            ) { index -> content(this, index) }
            if (emptyText != null) {
                item(key = "empty", span = { GridItemSpan(maxLineSpan) }) {
                    EmptyGridMessage(remember { Kaomojis.sad() }, emptyText, Modifier.fillMaxWidth())
                }
            }
        }
    }
}

/**
 * The library: playlists first, then installed games, then custom games, in one grid ("card",
 * "capsule") or list ("list"). Selection keys carry a "playlist:", "game:" or "custom:" prefix;
 * while [selectedIds] is not empty a click toggles the key ([onSelectionClick]), a long click
 * reports it to [onSelectionLongClick]. [focusRequester] goes to the item last opened
 * ([lastOpenedKey]) or else the first one.
 */
@Composable
fun LibraryGrid(
    games: List<GameEntity>,
    customGames: List<CustomGameEntity>,
    playlists: List<PlaylistEntity>,
    likedIds: Set<String>,
    onGameClick: (String) -> Unit,
    onCustomGameClick: (String) -> Unit,
    onPlaylistClick: (String) -> Unit,
    playlistArtworks: Map<String, List<String>>,
    modifier: Modifier = Modifier,
    layout: String = "card",
    selectedIds: Set<String> = emptySet(),
    onSelectionLongClick: (String) -> Unit = {},
    onSelectionClick: (String) -> Unit = {},
    lastOpenedKey: String? = null,
    focusRequester: FocusRequester? = null,
    onScrollUpAtTop: () -> Unit = {},
    onScrollDownAtTop: () -> Unit = {},
) {
    val controller = rememberLazyFocusController()
    val selectionMode = selectedIds.isNotEmpty()
    // Total entries across the three sections, given to lazyFocusKeys. Focus indexes run from 0 up
    // to count in lazy order.
    val count = playlists.size + games.size + customGames.size
    // Keys are built in the same order and with the same prefixes as the item keys below, so a
    // lastOpenedKey such as game:42 matches that item's key. Example: an absent lastOpenedKey
    // targets the first playlist, or the first game when there are no playlists.
    val anchor = remember(playlists, games, customGames, lastOpenedKey, focusRequester) {
        val keys = playlists.map { "playlist:${it.id}" } + games.map { "game:${it.id}" } +
            customGames.map { "custom:${it.id}" }
        focusAnchor(keys, lastOpenedKey, focusRequester)
    }
    // These callbacks take entities and pass only their ids to the caller.
    val onGame: (GameEntity) -> Unit = { onGameClick(it.id) }
    val onCustomGame: (CustomGameEntity) -> Unit = { onCustomGameClick(it.id) }
    val onPlaylist: (PlaylistEntity) -> Unit = { onPlaylistClick(it.id) }

    if (layout == "list") {
        val state = rememberLazyListState()
        val leaveTop = rememberLeaveTop(onScrollUpAtTop) { state.animateScrollToItem(0) }
        // With no header, controller indexes and lazy indexes are the same, so no offset is
        // applied.
        LazyFocusEffect(controller, { state.isIndexVisible(it) }) { index, forward ->
            focusScroll(state, index, forward)
        }
        TopRowEffect(controller, { 1 }, onScrollUpAtTop, onScrollDownAtTop)
        val customContent = LibraryListCustomContent(
            customGames, anchor, controller, playlists, games, selectionMode, onSelectionClick,
            onCustomGame, onSelectionLongClick, selectedIds, likedIds,
        )
        // Unlike GameGrid, no content padding is applied here, so the caller's modifier sets the
        // margins.
        LazyColumn(
            state = state,
            modifier = modifier
                .lazyFocusKeys(controller, count, { 1 }, onLeaveTop = leaveTop)
                .lazyFocusRestorer(controller),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The three items blocks run in the order playlists, games, custom games. This must
            // match the key order in anchor and the count given to lazyFocusKeys.
            items(
                count = playlists.size,
                key = LibraryPlaylistKey({ _, playlist -> "playlist:${playlist.id}" }, playlists),
                contentType = LibraryPlaylistContentType(playlists),
            ) { index ->
                LibraryPlaylistItem(
                    playlists, playlistArtworks, index, anchor, controller, selectedIds,
                    onSelectionLongClick, selectionMode, onPlaylist, onSelectionClick,
                )
            }
            items(
                count = games.size,
                key = LibraryGameKey({ _, game -> "game:${game.id}" }, games),
                contentType = LibraryGameContentType(games),
            ) { index ->
                LibraryGameItem(
                    games, playlists, index, anchor, controller, selectionMode, selectedIds,
                    onSelectionClick, onSelectionLongClick, likedIds, onGame,
                )
            }
            // Custom rows get a key but no contentType.
            items(
                count = customGames.size,
                key = { index -> "custom:${customGames[index].id}" },
            ) { index -> with(customContent) { Content(index) } }
        }
    } else {
        val state = rememberLazyGridState()
        val columns = { state.layoutInfo.maxSpan }
        val leaveTop = rememberLeaveTop(onScrollUpAtTop) { state.animateScrollToItem(0) }
        LazyFocusEffect(controller, { state.isIndexVisible(it) }) { index, forward ->
            focusScroll(state, index, forward)
        }
        TopRowEffect(controller, columns, onScrollUpAtTop, onScrollDownAtTop)
        val playlistContent = LibraryGridPlaylistContent(
            playlists, anchor, controller, layout, playlistArtworks, onSelectionLongClick, selectedIds,
            selectionMode, onPlaylist, onSelectionClick,
        )
        val gameContent = LibraryGridItemContent(
            games, anchor, controller, playlists, layout, onSelectionLongClick, selectedIds, likedIds,
            selectionMode, onSelectionClick, onGame,
        )
        val customContent = LibraryGridCustomContent(
            customGames, anchor, controller, playlists, games, layout, onSelectionLongClick, selectedIds,
            likedIds, selectionMode, onSelectionClick, onCustomGame,
        )
        // Every section item spans one cell, so playlists, games and custom games flow on in one
        // grid and a new section can start mid-row.
        LazyVerticalGrid(
            columns = gridCells(layout),
            state = state,
            modifier = modifier
                .lazyFocusKeys(controller, count, columns, onLeaveTop = leaveTop)
                .lazyFocusRestorer(controller),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(
                count = playlists.size,
                key = LibraryGridPlaylistKey({ _, playlist -> "playlist:${(playlist as PlaylistEntity).id}" }, playlists),
                span = LibraryGridPlaylistSpan({ _, _, _ -> GridItemSpan(1) }, playlists),
                contentType = LibraryGridPlaylistContentType(playlists),
            ) { index -> with(playlistContent) { Content(index) } }
            items(
                count = games.size,
                key = LibraryGridItemKey({ _, game -> "game:${game.id}" }, games),
                span = LibraryGridItemSpan({ _, _, _ -> GridItemSpan(1) }, games),
                contentType = LibraryGridContentType(games),
            ) { index -> gameContent(this, index) }
            items(
                count = customGames.size,
                key = LibraryGridCustomKey({ _, game -> "custom:${(game as CustomGameEntity).id}" }, customGames),
                span = LibraryGridCustomSpan({ _, _, _ -> GridItemSpan(1) }, customGames),
                contentType = LibraryGridCustomContentType(customGames),
            ) { index -> with(customContent) { Content(index) } }
        }
    }
}

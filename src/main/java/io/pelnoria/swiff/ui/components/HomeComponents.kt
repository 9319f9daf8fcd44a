/*
 * Builds the home screen's pieces: the game-of-the-day card and its loading skeleton, a playlist
 * header, and horizontal shelves for games, recent games, Discord friend activity and genres. Each
 * of the four shelves pairs a remembered lazy list or grid state with a controller from
 * rememberLazyFocusController. It hands LazyFocusEffect a visibility test and a scroll action
 * built on that state, and attaches lazyFocusKeys and lazyFocusRestorer to the lazy container.
 * Item bodies come from content factories that are called with the item scope and an index.
 * RandomPicksShelf and DiscordActivityRow are thin wrappers that fill in GameShelf and
 * RemotePlayShelf.
 */
package io.pelnoria.swiff.ui.components

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.repository.FeaturedGame
import io.pelnoria.swiff.ui.theme.DarkContentTheme
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import io.pelnoria.swiff.ui.state.FriendActivity
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Casino
import androidx.compose.material3.Icon
import androidx.compose.runtime.CompositionLocalProvider
import io.pelnoria.swiff.data.local.entity.GameEntity
import androidx.compose.material.icons.outlined.History
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.width
import io.pelnoria.swiff.data.repository.GameShelfData
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.foundation.ExperimentalFoundationApi
import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import io.pelnoria.swiff.ui.screens.RemotePlayJoinFirst
import io.pelnoria.swiff.ui.state.MainViewModel

// Featured game card over its screenshot backdrop; shows a skeleton while the game is null,
// a centered column in portrait and a row in landscape.
@Composable
fun GameOfTheDayCard(
    game: FeaturedGame?,
    onClick: (String) -> Unit,
    isSelected: Boolean = false,
    isDimmed: Boolean = false,
    modifier: Modifier = Modifier,
    buttonModifier: Modifier = Modifier
) {
    // db is the catalog entry inside the featured pick, and it can be null even when the pick is
    // not. Every field read below goes through a null-safe call, and the details button is shown
    // only when db is present.
    val db = game?.game
    val fPick = game
    val configuration = LocalConfiguration.current
    // The orientation is read from the current configuration, so rotating the device recomposes
    // into the other layout. Any value other than portrait, including undefined, takes the row
    // layout.
    val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // matchParentSize makes the backdrop take the size of the Box without adding its own, so
        // its height follows the content drawn over it. It is drawn first so the text and artwork
        // sit above it, and it is drawn while the pick is still loading as well.
        ScreenshotBackdrop(
            imageUrl = db?.screenshotUrl.orEmpty(),
            bottomColor = MaterialTheme.colorScheme.background,
            modifier = Modifier
                .matchParentSize()
        )

        // MaterialTheme lookups inside this block resolve against DarkContentTheme. The backdrop's
        // bottomColor above was read before entering it, so it comes from the outer theme.
        DarkContentTheme {
            if (fPick == null) {
                // While the pick is null, the skeleton receives buttonModifier. Whatever the
                // caller attaches for the details button therefore lands on the skeleton's
                // focusable button placeholder, so a focus target exists during loading.
                GameOfTheDaySkeleton(
                    stacked = isPortrait,
                    modifier = buttonModifier
                )
                // The labeled return leaves only the DarkContentTheme lambda and skips the real
                // layout. The smart cast of fPick to non-null in the lines below depends on this
                // early exit.
                return@DarkContentTheme
            }

            // takeUnless drops null and blank names alike, so a suggester of "  " shows the app
            // name. The description rule below works the same way: reason null gives the default
            // string, reason "" gives db's description, and reason "Fun" gives "Fun".
            val suggestedBy = fPick.suggestedBy.takeUnless { it.isNullOrBlank() } ?: stringResource(R.string.swiff_name)
            // A blank reason falls back to the description; a missing one to the default text.
            val displayDescription = fPick.reason?.ifBlank { db?.description.orEmpty() }
                ?: stringResource(R.string.database_ready_flash_picks)
            
            // The generic title is used only when db is null; a catalog title that is present is
            // shown as it is.
            val title = db?.title ?: stringResource(R.string.flashpoint_database)
            val logo = db?.logoUrl.orEmpty()
            val platformName = db?.platform.orEmpty()

            // Both branches show the same pieces in the same order. Portrait centers them under a
            // 150 dp cover with up to four description lines; landscape places a 118 dp cover
            // beside a left-aligned column with up to three. The 64 dp top padding is applied
            // after statusBarsPadding, so it is measured from below the status bar inset.
            if (isPortrait) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(start = 16.dp, top = 64.dp, end = 16.dp, bottom = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    GameArtwork(
                        imageUrl = logo,
                        modifier = Modifier.size(150.dp),
                        isSelected = isSelected,
                        platform = platformName,
                        dimmed = isDimmed
                    )
                    Text(
                        text = stringResource(R.string.game_of_the_day).uppercase(),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary
                    )
                    Text(
                        text = title,
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    Text(
                        text = stringResource(R.string.suggested_by, suggestedBy),
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center
                    )
                    Text(
                        text = displayDescription,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 4
                    )
                    // The button is left out, not disabled, when db is null, because its click
                    // needs db.id. A pick without a catalog entry therefore has no action in this
                    // card.
                    if (db != null) {
                        ViewDetailsButton(
                            onClick = { onClick(db.id) },
                            modifier = buttonModifier
                        )
                    }
                }
            } else {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(start = 16.dp, top = 64.dp, end = 16.dp, bottom = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    GameArtwork(
                        imageUrl = logo,
                        modifier = Modifier.size(118.dp),
                        isSelected = isSelected,
                        platform = platformName,
                        dimmed = isDimmed
                    )
                    // weight(1f) gives the text column all the width left after the cover and the
                    // 16 dp gap, so a long title wraps instead of pushing the cover aside.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = stringResource(R.string.game_of_the_day).uppercase(),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.primary
                        )
                        Text(
                            text = title,
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = stringResource(R.string.suggested_by, suggestedBy),
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Text(
                            text = displayDescription,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 3
                        )
                        if (db != null) {
                            ViewDetailsButton(
                                onClick = { onClick(db.id) },
                                modifier = buttonModifier
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Tile for one friend's activity. Below the artwork it shows the game name and the friend's name
 * on one line each, and the whole square is a single click target. The tile takes whatever size
 * the caller's modifier gives it, while aspectRatio keeps the artwork square.
 */
@Composable
internal fun RemotePlayCard(
    activity: FriendActivity,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val friend = activity.friend
    // Tracks focus so the selection border follows the focused card.
    var expanded by remember { mutableStateOf(false) }

    // Square artwork tile with the friend's avatar and an optional party-size badge.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // onFocusChanged sits above clickable in the chain, so it sees the focus of the focusable
        // node that clickable adds. The clip comes after selectionBorder, so it affects only what
        // is drawn later in the chain and not the border's own drawing.
        Box(modifier = Modifier
            .onFocusChanged { expanded = it.isFocused }
            .aspectRatio(1f)
            .selectionBorder(expanded, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
        ) {
            // Only a non-blank catalog logo wins; a missing, "" or "  " logo falls through to
            // friend.gameArtwork. The title line below follows the same rule with friend.gameName.
            val cover = activity.game?.logoUrl?.takeIf { it.isNotBlank() } ?: friend.gameArtwork
            GameArtwork(imageUrl = cover, modifier = Modifier.fillMaxSize(), crossfade = false)
            DiscordAvatar(
                url = friend.avatarUrl,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(8.dp)
                    .size(48.dp),
                status = friend.status,
                size = 14.dp,
                shape = avatarSlotShape,
            )
            // The badge appears only for joinable friends. partySize and partyMax are formatted
            // into the remote_play_party_size string in that order.
            if (friend.joinable) {
                Text(
                    text = stringResource(R.string.remote_play_party_size, friend.partySize, friend.partyMax),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        Column(modifier = Modifier.padding(horizontal = 4.dp), verticalArrangement = Arrangement.spacedBy(1.dp), horizontalAlignment = Alignment.Start) {
            Text(
                text = activity.game?.title?.takeIf { it.isNotBlank() } ?: friend.gameName,
                style = MaterialTheme.typography.bodyMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                text = friend.name,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

/**
 * A titled shelf of up to eight games with an optional header action button and an optional
 * trailing see-more tile. The header shows the given icon or a casino placeholder, a marquee title
 * and one line of subtitle. Below it comes either an empty-state message or a focus-managed
 * LazyRow built by GameShelfItems.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun GameShelf(
    title: String,
    shelfId: String,
    games: List<GameEntity>,
    onItemClick: (String) -> Unit,
    onItemLongClick: (String) -> Unit,
    onActionClick: (() -> Unit)? = null,
    icon: String = "",
    description: String = "",
    subtitle: String = "",
    filters: Set<String> = emptySet(),
    sorts: Set<String> = emptySet(),
    variant: String = "card",
    countCount: Int = games.size,
    modifier: Modifier = Modifier,
    headerModifier: Modifier = Modifier,
    onMoreClick: () -> Unit = {},
) {
    // Only the first eight games are drawn, but countCount, not games.size, decides the see-more
    // tile, so a caller can report a total larger than the list it supplies. Example: five games,
    // countCount 30 and no action give five cards plus the tile.
    val visibleGames = games.take(8)
    // The "more" entry is only shown when there is no header action
    val showMore = countCount > 8 && onActionClick == null

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Header Row
        Row(
            modifier =
                headerModifier
                    .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Title Area
            Row(
                modifier =
                    Modifier
                        .weight(1f)
                        .height(64.dp)
                        .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Icon
                if (icon.isNotBlank()) {
                    PlaylistIcon(
                        icon,
                        Modifier.size(48.dp)
                    )
                } else {
                    // Placeholder
                    Box(
                        modifier =
                            Modifier
                                .size(48.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(MaterialTheme.colorScheme.primaryContainer),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            Icons.Outlined.Casino,
                            null,
                            tint = MaterialTheme.colorScheme.onPrimaryContainer
                        )
                    }
                }

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    MarqueeText(
                        text = title,
                        modifier = Modifier.padding(start = 4.dp),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )

                    // Subtitle takes precedence over the description
                    val subtitleText = if (subtitle.isBlank()) description else subtitle
                    if (subtitleText.isNotBlank()) {
                        Text(
                            text = subtitleText,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }

            // The add button appears exactly when onActionClick is non-null, which is also the
            // case in which showMore is forced to false. The header therefore shows either an add
            // button or, in the row, a see-more tile, never both.
            if (onActionClick != null) {
                FocusIconButton(
                    onClick = onActionClick
                ) {
                    Icon(Icons.Default.Add, null)
                }
            }
        }

        // The empty check uses games, not countCount. An empty list with a large countCount still
        // shows the empty message and no tile.
        if (games.isEmpty()) {
            Text(
                stringResource(R.string.nothing_here_yet),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        } else {
            // Everything remembered from here on lives inside the non-empty branch. When games
            // becomes empty, the scroll position and focus controller are dropped, and they start
            // fresh when items return.
            val listState = rememberLazyListState()
            val focusController = rememberLazyFocusController()
            // Remembered without keys, so the same spec object is provided on every recomposition.
            val rowScrollSpec = remember {
                object : BringIntoViewSpec {
                    /**
                     * Example with a 400 px viewport: offset -20 returns -20 and scrolls back.
                     * Offset 300 with size 150 ends at 450 and returns 50. Offset 100 with size
                     * 150 ends at 250 and returns 0, so the row stays still. An item wider than
                     * the container that starts at or after 0 still scrolls until its end meets
                     * the container's end.
                     */
                    override fun calculateScrollDistance(
                        offset: Float,
                        size: Float,
                        containerSize: Float
                    ): Float {
                        // Scroll just enough to bring the focused item fully into view
                        if (offset < 0f) return offset
                        val end = offset + size
                        if (end > containerSize) return end - containerSize
                        return 0f
                    }
                }
            }
            // An item counts as visible only when it is laid out and lies wholly inside the
            // viewport, so an item cut off at either edge returns false. layoutInfo is read each
            // time the lambda is called, so the remembered lambda always sees the current layout.
            val isItemVisible: (Int) -> Boolean =
                remember(listState) {
                    { index ->
                        val info = listState.layoutInfo
                        val item = info.visibleItemsInfo.firstOrNull { it.index == index }
                        item != null &&
                                item.offset >= info.viewportStartOffset &&
                                item.offset + item.size <= info.viewportEndOffset
                    }
                }
            // The explicit type argument gives the lambda a suspend function type. Keying on
            // listState means a new state gets a new closure, while ordinary recompositions reuse
            // the old one.
            val scrollToItem =
                remember<suspend (Int, Boolean) -> Unit>(listState) {
                    { index, animated -> focusScroll(listState, index, animated) }
                }

            LazyFocusEffect(focusController, isItemVisible, scrollToItem)

            // Providing LocalBringIntoViewSpec here makes the lazy row below use rowScrollSpec
            // instead of the default placement when a focused child asks to be brought into view.
            CompositionLocalProvider(
                LocalBringIntoViewSpec provides rowScrollSpec
            ) {
                // The caller's modifier goes to the LazyRow, not to the outer Column. visibleGames
                // is passed, so at most eight game items reach the row.
                GameShelfItems(
                    modifier = modifier,
                    controller = focusController,
                    games = visibleGames,
                    showMore = showMore,
                    state = listState,
                    variant = variant,
                    onMoreClick = onMoreClick,
                    filters = filters,
                    sorts = sorts,
                    onItemClick = onItemClick,
                    onItemLongClick = onItemLongClick,
                    shelfId = shelfId
                )
            }
        }

    }
}

/**
 * Recently played shelf with a fixed history icon and title. It shows up to eight GameGridEntry
 * items in a focus-managed row, or an empty-state message. ids and both click callbacks are passed
 * through to the row, which decides which callback an entry uses.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RecentGamesShelf(
    games: List<GameGridEntry>,
    ids: Set<String>,
    onGameClick: (String) -> Unit,
    onGameAction: (String) -> Unit,
    variant: String = "card",
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    onMoreClick: () -> Unit = {}
) {
    // Only the first eight entries reach the row. Unlike GameShelf, no extra slot is counted after
    // them.
    val visibleGames = games.take(8)
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // contentModifier goes to the header row and modifier to the item row, so the two are
        // placed independently.
        Row(
            modifier = contentModifier.fillMaxWidth().height(64.dp).padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(modifier = Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.primaryContainer), contentAlignment = Alignment.Center) {
                Icon(Icons.Outlined.History, null, tint = MaterialTheme.colorScheme.onPrimaryContainer)
            }
            Column {
                Text(stringResource(R.string.recently_played), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.recently_played_body), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        if (games.isEmpty()) {
            Text(stringResource(R.string.nothing_here_yet), color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            val gridState = rememberLazyListState()
            val gridFocusController = rememberLazyFocusController()
            // Scrolls only as far as needed to bring an item fully into view.
            val shelfScrollSpec = remember {
                // Gives the same result as GameShelf's spec in a single expression. With a 400 px
                // container, offset 300 and size 150 give max(50, 0) = 50, and offset 100 gives
                // max(-150, 0) = 0.
                object : BringIntoViewSpec {
                    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float {
                        if (offset < 0f) return offset
                        return (offset + size - containerSize).coerceAtLeast(0f )
                    }
                }
            }
            // Uses the same full-visibility rule as GameShelf, so a partly clipped item reports
            // false.
            val isItemFullyVisible = remember(gridState) {
                { idx: Int ->
                    val info = gridState.layoutInfo
                    val item = info.visibleItemsInfo.firstOrNull { it.index == idx }
                    item != null && item.offset >= info.viewportStartOffset && item.offset + item.size <= info.viewportEndOffset
                }
            }
            // Forwards both arguments unchanged to the focusScroll extension on the row's state.
            val scrollAction = remember<suspend (Int, Boolean) -> Unit>(gridState) {
                { index: Int, up: Boolean ->
                    gridState.focusScroll(
                        index,
                        up
                    )
                }
            }
            LazyFocusEffect(gridFocusController, isItemFullyVisible, scrollAction)
            CompositionLocalProvider(LocalBringIntoViewSpec provides shelfScrollSpec) {
                recentGamesShelfRow(modifier = modifier, controller = gridFocusController, games = visibleGames, state = gridState, variant = variant, onMoreClick = onMoreClick, ids = ids, onGameClick = onGameClick, onGameAction = onGameAction)
            }
        }
    }
}

// The RemotePlayShelf composable: a header row with an icon and titles, followed by a
// horizontal lazy row of friend activities that keeps focus and scrolling in sync.
@Composable
fun RemotePlayShelf(
    friends: List<FriendActivity>,
    onPlayGame: (String) -> Unit,
    onFriendFocus: (String) -> Unit,
    modifier: Modifier = Modifier,
    headerModifier: Modifier = Modifier,
    onExitToNav: () -> Unit = {}
) {
    // State and focus controller are remembered unconditionally, unlike the game shelves, so they
    // survive an empty friends list. With no friends, the row simply has no items and no empty
    // message is shown.
    val listState = rememberLazyListState()
    val focusController = rememberLazyFocusController()
    // This check is looser than the game shelves' check: any laid-out item counts, even one
    // clipped at the viewport edge. The isEmpty branch gives the same false that any would give on
    // an empty list.
    val isVisible: (Int) -> Boolean = remember(listState) {
        { index ->
            val visibleItems = listState.layoutInfo.visibleItemsInfo
            if (visibleItems.isEmpty()) false
            else visibleItems.any { it.index == index }
        }
    }
    val scrollToRealIndex: suspend (Int, Boolean) -> Unit = remember(listState) {
        { index, instant -> listState.focusScroll(index, instant) }
    }

    LazyFocusEffect(
        controller = focusController,
        isVisible = isVisible,
        scrollTo = scrollToRealIndex
    )

    // The outer Column takes a plain Modifier; the caller's modifier is applied to the LazyRow
    // further down.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = headerModifier
                .fillMaxWidth()
                .height(64.dp)
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.primaryContainer),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.discord),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                MarqueeText(
                    text = stringResource(R.string.remote_play_shelf),
                    modifier = Modifier.padding(start = 4.dp),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = stringResource(R.string.remote_play_shelf_body),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        // The key count is friends.size with no trailing slot. The { 1 } lambda is remembered so
        // the modifier receives the same instance on every recomposition.
        LazyRow(
            modifier = modifier
                .lazyFocusKeys(
                    focusController,
                    friends.size,
                    remember { { 1 } },
                    true
                )
                .lazyFocusRestorer(focusController),
            state = listState,
            contentPadding = PaddingValues(horizontal = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Keys are friend ids, so two activities for the same friend id would collide, and
            // LazyRow rejects duplicate keys. realIndex is the position within friends and is
            // handed to the item along with the whole list.
            itemsIndexed(friends, key = { _, item -> item.friend.id }) { realIndex, friend ->
                RemotePlayShelfItem(
                    realIndex = realIndex,
                    friend = friend,
                    friends = friends,
                    focusController = focusController,
                    focusRequester = null,
                    onExitToNav = onExitToNav,
                    onPlayGame = onPlayGame,
                    onFriendFocus = onFriendFocus
                )
            }
        }
    }
}

/**
 * Header of a playlist page showing the icon, title, author line and an optional description. The
 * icon sizes are the same 150 dp and 118 dp as the game-of-the-day card. A blank author such as "
 * " is shown as the app name.
 */
@Composable
fun PlaylistHeader(
    data: GameShelfData,
) {
    val config = LocalConfiguration.current
    val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
    // Falls back to the app name when the playlist has no author
    val author = if (data.author.isBlank()) stringResource(R.string.swiff_name) else data.author

    if (isPortrait) {
        // Portrait mode: vertical layout, centered
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            PlaylistIcon(data.icon, Modifier.size(150.dp))
            Text(
                text = data.title,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            )
            Text(
                text = stringResource(R.string.by_author, author),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            )
            // A blank description is dropped entirely. An empty Text would still be a child of the
            // spacedBy column and add one more 8 dp gap.
            if (data.description.isNotBlank()) {
                Text(
                    text = data.description,
                    maxLines = 4,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                )
            }
        }
    } else {
        // Landscape mode: horizontal layout - icon left, text right
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Playlist icon on left (smaller in landscape)
            PlaylistIcon(data.icon, Modifier.size(118.dp))

            // Text content on right
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = data.title,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = stringResource(R.string.by_author, author),
                    style = MaterialTheme.typography.bodyMedium,
                )
                if (data.description.isNotBlank()) {
                    Text(
                        text = data.description,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * Content of the game-of-the-day loading skeleton.
 */
@Composable
fun gameOfTheDaySkeletonContent(
    modifier: Modifier,
    horizontal: Alignment.Horizontal,
) {
    // The outer column does not use the modifier parameter; that modifier is applied only to the
    // last, button-shaped placeholder. The bars take 32, 66, 46, 100 and 80 percent of the width,
    // in the same order as the card's label, title, suggested-by line and two description lines.
    val barCorner = RoundedCornerShape(6.dp)
    Column(
        modifier =
            Modifier
                .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = horizontal,
    ) {
        Skeleton(
            Modifier
                .fillMaxWidth(0.32f)
                .height(14.dp)
                .clip(barCorner),
        )
        Skeleton(
            Modifier
                .fillMaxWidth(0.66f)
                .height(26.dp)
                .clip(RoundedCornerShape(8.dp)),
        )
        Skeleton(
            Modifier
                .fillMaxWidth(0.46f)
                .height(16.dp)
                .clip(barCorner),
        )
        Skeleton(
            Modifier
                .fillMaxWidth()
                .height(16.dp)
                .clip(barCorner),
        )
        Skeleton(
            Modifier
                .fillMaxWidth(0.8f)
                .height(16.dp)
                .clip(barCorner),
        )
        // Focusable placeholder for the action button.
        Skeleton(
            modifier
                .width(132.dp)
                .height(40.dp)
                .clip(RoundedCornerShape(20.dp))
                .focusable(),
        )
    }
}

// Skeleton placeholder for the game-of-the-day card: the stacked layout puts the
// details under the cover, otherwise they sit beside it.
@Composable
private fun GameOfTheDaySkeleton(stacked: Boolean, modifier: Modifier) {
    // Stacked mirrors the portrait card with a centered 150 dp cover. Otherwise a 118 dp cover
    // sits beside a weighted column, matching the landscape card. The alignment passed to the
    // content follows the same choice.
    if (stacked) {
        Column(modifier = Modifier.padding(16.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Skeleton(modifier = Modifier.size(150.dp).clip(RoundedCornerShape(16.dp)))
            gameOfTheDaySkeletonContent(modifier, Alignment.CenterHorizontally)
        }
    } else {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Skeleton(modifier = Modifier.size(118.dp).clip(RoundedCornerShape(16.dp)))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                gameOfTheDaySkeletonContent(modifier, Alignment.Start)
            }
        }
    }
}

// Trailing "see more" item of a game shelf.
@Composable
private fun LazyItemScope.gameShelfItem(
    onSeeMore: (String) -> Unit,
    shelfId: String,
    focusController: LazyFocusController,
    games: List<*>,
    onFocused: () -> Unit
) {
    // The fixed 92 by 198 dp box gives the tile the same size whatever card variant the games use,
    // and centers the button and label inside it.
    Column(
        modifier = Modifier.width(92.dp).height(198.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val openShelf: () -> Unit = { onSeeMore(shelfId) }
        // anchor(games.size) ties the button to index games.size, the slot right after the last
        // game. With eight games that is index 8, the ninth item that GameShelfItems counts when
        // showMore adds one. onFocused runs each time the button gains focus.
        FocusIconButton(
            onClick = openShelf,
            modifier = Modifier
                .size(56.dp)
                .then(focusController.anchor(games.size))
                .onFocusChanged { if (it.isFocused) onFocused() }
        ) {
            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null)
        }

        Text(
            text = stringResource(R.string.see_more),
            style = MaterialTheme.typography.labelMedium,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * A four-row horizontal grid of fixed genre names. Each chip reports its genre through
 * onGenreClick, and the focus controller keeps keyboard and D-pad focus in step with the grid's
 * scrolling.
 */
@Composable
fun GenreShelf(
    onGenreClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The names are shuffled inside remember, so the order stays fixed while this composable stays
    // in composition. It changes only when the composable leaves the composition and enters it
    // again.
    val genres = remember {
        listOf(
            "Action",
            "Adventure",
            "Arcade",
            "Puzzle",
            "Platformer",
            "Strategy",
            "Simulation",
            "Sports",
            "Racing",
            "Shooter",
            "Role-Playing",
            "Horror",
            "Comedy",
            "Educational",
            "Rhythm",
            "Fighting",
            "Point and Click",
            "Tower Defense",
            "Card",
            "Board"
        ).shuffled()
    }
    val gridState = rememberLazyGridState()
    val gridController = rememberLazyFocusController()
    // Any laid-out cell counts as visible, including one partly clipped at the edge.
    val isGenreVisible = remember(gridState) { { i: Int -> gridState.layoutInfo.visibleItemsInfo.any { it.index == i } } }
    // The Boolean argument is ignored, so scrolling to a genre always animates.
    val scrollToGenre = remember<suspend (Int, Boolean) -> Unit>(gridState) { { i, _ -> gridState.animateScrollToItem(i) } }
    LazyFocusEffect(gridController, isGenreVisible, scrollToGenre)

    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start, modifier = modifier) {
        Text(
            text = stringResource(R.string.choose_a_genre),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 8.dp)
        )
        // The 208 dp height holds the four fixed rows with their 8 dp gaps. lazyFocusKeys gets { 4
        // } here, where the single-row shelves pass { 1 }, matching GridCells.Fixed(4).
        LazyHorizontalGrid(
            rows = GridCells.Fixed(4),
            modifier = Modifier.fillMaxWidth().height(208.dp).lazyFocusKeys(gridController, genres.size, { 4 }, true).lazyFocusRestorer(gridController),
            state = gridState,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            contentPadding = PaddingValues(horizontal = 4.dp)
        ) {
            // Genre names double as item keys, so the list must stay free of duplicates; the
            // twenty names above are all distinct.
            items(count = genres.size, key = { genres[it] }) { index ->
                GenreShelfItem(genres, index, onGenreClick, gridController)
            }
        }
    }
}

/**
 * Builds GameShelf's focus-managed LazyRow and fills it through addGameShelfItems. Arguments are
 * passed by position: variant, filters, sorts, onItemLongClick and shelfId arrive there as
 * detailsFocusGameKey, shelfFriendLookup, loveFriendLookup, onSeeMore and title.
 */
@Composable
private fun GameShelfItems(
    modifier: Modifier, controller: LazyFocusController,
    games: List<GameEntity>, showMore: Boolean, state: LazyListState, variant: String, onMoreClick: () -> Unit,
    filters: Set<String>, sorts: Set<String>, onItemClick: (String) -> Unit,
    onItemLongClick: (String) -> Unit, shelfId: String
) {
    // One extra slot after the games when the trailing item is shown
    val itemCount = games.size + if (showMore) 1 else 0
    // The count given to lazyFocusKeys must match the items the row emits. For example, eight
    // games with showMore give 9, and the ninth slot is the see-more tile anchored at index 8.
    LazyRow(
        modifier = modifier
            .lazyFocusKeys(controller, itemCount, { 1 }, true)
            .lazyFocusRestorer(controller),
        state = state,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        contentPadding = PaddingValues(horizontal = 4.dp)
    ) {
        addGameShelfItems(
            games,
            showMore,
            variant,
            controller,
            onMoreClick,
            filters,
            sorts,
            onItemClick,
            onItemLongClick,
            shelfId,
        )
    }
}

/**
 * Passes the entity's id, not the entity itself, to the selection callback.
 */
private fun onGameOfTheDayEntityClick(onSelect: (String) -> Unit, entity: GameEntity) { onSelect(entity.id) }

private fun readRemotePlayCardState(state: MutableState<Boolean>): Boolean = state.value


private fun writeRemotePlayCardState(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun onGameOfTheDayRowClick(onSelect: (String) -> Unit, entity: GameEntity) { onSelect(entity.id) }

private fun readViewDetailsState(state: State<Boolean>): Boolean = state.value

// Horizontal row of recent games shown inside RecentGamesShelf.
@Composable
private fun recentGamesShelfRow(
    modifier: Modifier,
    controller: LazyFocusController,
    games: List<GameGridEntry>,
    state: LazyListState,
    variant: String,
    onMoreClick: () -> Unit,
    ids: Set<String>,
    onGameClick: (String) -> Unit,
    onGameAction: (String) -> Unit,
) {
    // The key count is games.size with no extra slot, unlike GameShelfItems, which adds one for
    // the see-more tile.
    LazyRow(
        state = state,
        modifier = modifier
            .lazyFocusKeys(controller, games.size, { 1 }, true)
            .lazyFocusRestorer(controller),
        contentPadding = PaddingValues(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Keys must be unique within the row, or LazyRow throws. Catalog entries open through
        // onGameClick, custom entries through onGameAction.
        val content = RecentGamesShelfItem(
            games, controller, onMoreClick, variant, ids,
            { entry -> RecentCatalogClick(onGameClick, entry)() },
            { entry -> RecentCustomClick(onGameAction, entry)() },
        )
        // content(this, index) runs inside each item lambda, so this is that item's LazyItemScope,
        // which is handed to the factory's content together with the index.
        items(
            count = games.size,
            key = RecentGamesItemKey({ _, entry -> entry.key }, games),
            contentType = RecentGamesContentType(games, variant),
        ) { index -> content(this, index) }
    }
}

/**
 * Details button whose container and content colors switch to primary and onPrimary while it is
 * focused, and to surfaceVariant and onSurfaceVariant otherwise.
 */
@Composable
private fun ViewDetailsButton(
    onClick: () -> Unit,
    // Extra modifier applied to the Button.
    modifier: Modifier = Modifier,
) {
    // The same interaction source is given to the Button, so its focus interactions feed
    // collectIsFocusedAsState. Remembering the source keeps the collected focus state across
    // recompositions.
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
private fun LazyListScope.addGameShelfItems(
    games: List<GameEntity>,
    showMore: Boolean,
    detailsFocusGameKey: String,
    shelfController: LazyFocusController,
    onSeeAllClick: () -> Unit,
    shelfFriendLookup: Set<String>,
    loveFriendLookup: Set<String>,
    onClick: (String) -> Unit,
    onSeeMore: (String) -> Unit,
    title: String,
) {
    // game.id is the item key, so ids must be unique and must not equal "see-more". Every card
    // shares one content type, the layout.
    val content = GameShelfItem(
        games, shelfController, {}, detailsFocusGameKey,
        shelfFriendLookup, loveFriendLookup, onClick,
    )
    // The content factory is built each time this LazyListScope block runs. The key and
    // content-type helpers receive games together with, respectively, the id lambda and the
    // detailsFocusGameKey argument.
    items(
        count = games.size,
        key = GameShelfItemKey({ _, game -> game.id }, games),
        contentType = GameShelfContentType(games, detailsFocusGameKey),
    ) { index -> content(this, index) }

    // The trailing tile is keyed "see-more" and receives title as its shelf id, along with the
    // row's controller and games, so its anchor follows the last game. Its click discards the id
    // passed back and calls onSeeAllClick.
    if (showMore) {
        item(key = "see-more") {
            gameShelfItem({ onSeeAllClick() }, title, shelfController, games, {})
        }
    }
}

// One friend card of the RemotePlayShelf row; the item at realIndex of friends is drawn.
@Composable
private fun LazyItemScope.RemotePlayShelfItem(
    realIndex: Int,
    friend: FriendActivity,
    friends: List<FriendActivity>,
    focusController: LazyFocusController,
    focusRequester: FocusRequester?,
    onExitToNav: () -> Unit,
    onPlayGame: (String) -> Unit,
    onFriendFocus: (String) -> Unit,
) {
    // The content factory is remembered against the list, the controller and every callback, so it
    // is rebuilt whenever any of them changes identity. A caller that passes a new lambda on each
    // recomposition rebuilds it every time.
    val content = remember(friends, focusController, onExitToNav, onPlayGame, onFriendFocus) {
        RemotePlayItemContent(friends, focusController, onExitToNav, onPlayGame, onFriendFocus)
    }
    // The Box gets a focusRequester only when one is passed. RemotePlayShelf passes null, so there
    // the Box is a plain wrapper.
    Box(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier) {
        // this@RemotePlayShelfItem passes the outer LazyItemScope, not the Box's scope, to the
        // content.
        content(this@RemotePlayShelfItem, realIndex)
    }
}

// One genre chip of the GenreShelf grid.
@Composable
private fun LazyGridItemScope.GenreShelfItem(
    genres: List<String>,
    index: Int,
    onGenreClick: (String) -> Unit,
    focusController: LazyFocusController,
) {
    // Uses the same rule as the friend item: the factory is rebuilt only when the genre list, the
    // click callback or the controller changes identity.
    val content = remember(genres, onGenreClick, focusController) {
        GenreShelfTagItem(genres, onGenreClick, focusController)
    }
    content(this, index)
}

/** The random picks row of the home screen. */
@Composable
fun RandomPicksShelf(
    games: List<GameEntity>,
    installedIds: Set<String>,
    likedIds: Set<String>,
    onGameClick: (String) -> Unit,
    onGameLongClick: (String) -> Unit,
    layout: String,
    modifier: Modifier = Modifier,
    onRollClick: () -> Unit = {},
    onMoreClick: () -> Unit = {},
) {
    // onActionClick always receives a non-null lambda, because onRollClick defaults to an empty
    // one. This shelf therefore always shows the add button, and showMore is always false. The
    // installed and liked id sets go in as filters and sorts.
    GameShelf(
        title = stringResource(R.string.random_picks),
        shelfId = "random",
        games = games,
        onItemClick = onGameClick,
        onItemLongClick = onGameLongClick,
        onActionClick = onRollClick,
        onMoreClick = onMoreClick,
        description = stringResource(R.string.random_picks_body),
        filters = installedIds,
        sorts = likedIds,
        variant = layout,
        modifier = modifier,
    )
}

/** The row of Discord friends' activity; a joinable friend's card joins the party. */
@Composable
fun DiscordActivityRow(
    friends: List<FriendActivity>,
    model: MainViewModel,
    context: Context,
    modifier: Modifier = Modifier,
) {
    // The join action is created once per context through remember(context). Focus reports go to
    // an empty lambda, and the header modifier and onExitToNav keep their defaults.
    RemotePlayShelf(
        friends = friends,
        onPlayGame = remember(context) { RemotePlayJoinFirst(context) },
        onFriendFocus = {},
        modifier = modifier,
    )
}

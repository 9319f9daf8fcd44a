/*
 * Renders the home screen from the view model's flows in one of two layouts. One is a scrolling
 * list headed by the featured card under an overlay top bar that fades in. The other is a scaffold
 * with a collapsing top bar. Row ids come from the built-in rows plus the catalog shelves, are
 * reordered by the saved preference, and hidden ids are skipped as each item is drawn. During
 * startup a gate holds back the shelves until focus reaches the featured card or a timeout passes,
 * then waits two frames and calls onStartupReady once. Because the default bring-into-view
 * scrolling is disabled, an effect centres whichever shelf takes focus.
 */
package io.pelnoria.swiff.ui.screens

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.components.DiscordActivityRow
import io.pelnoria.swiff.ui.components.DownloadButton
import io.pelnoria.swiff.ui.components.EmptyGridMessage
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.GameGridEntry
import io.pelnoria.swiff.ui.components.GameOfTheDayCard
import io.pelnoria.swiff.ui.components.GameShelf
import io.pelnoria.swiff.ui.components.GenreShelf
import io.pelnoria.swiff.ui.components.Kaomojis
import io.pelnoria.swiff.ui.components.RandomPicksShelf
import io.pelnoria.swiff.ui.components.RecentGamesShelf
import io.pelnoria.swiff.ui.components.RequestInitialFocus
import io.pelnoria.swiff.ui.components.SettingsAvatarButton
import io.pelnoria.swiff.ui.components.focusNavigationActive
import io.pelnoria.swiff.ui.remoteplay.RemotePlayJoinDialog
import io.pelnoria.swiff.ui.state.MainViewModel
import io.pelnoria.swiff.ui.theme.DarkContentTheme

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Upper bound on how long the shelves stay gated while focus settles on the featured card. */
private const val ShelfGateTimeoutMillis = 1_200L

/**
 * Home — the Game of the Day header followed by the horizontal shelves.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class, ExperimentalFoundationApi::class)
@Composable
fun HomeScreen(
    model: MainViewModel,
    onSettingsClick: () -> Unit,
    onDownloadClick: () -> Unit,
    onGameClick: (String) -> Unit,
    onGameLongClick: (String) -> Unit,
    onCategoryClick: (String) -> Unit,
    onGenreClick: (String) -> Unit,
    // When true, the content doesn't request initial focus.
    suppressInitialFocus: Boolean = false,
    // Holds the shelves back until focus has settled on the featured card.
    startupFocusGate: Boolean = false,
    startupReadyEnabled: Boolean = false,
    // Fired once, after the shelves have been released and two frames have been drawn.
    onStartupReady: () -> Unit = {},
) {
    // Every flow is collected as Compose state, so each emission recomposes the screen and re-runs
    // the derived values and remembered blocks below.
    val randomPicks by model.randomPicks.collectAsState()
    val shelves by model.homePlaylistShelves.collectAsState()
    val gotW by model.gameOfTheDay.collectAsState()
    val recentPlays by model.recentGames.collectAsState()
    val installedGamesAll by model.installedGames.collectAsState()
    val customGamesAll by model.customGames.collectAsState()
    val likedIds by model.likedIds.collectAsState()
    // Settings can be null before they load; the checks below treat null as not ready, and that
    // disables initial focus.
    val settings by model.settings.collectAsState()
    val catalogCount by model.gameCount.collectAsState()
    val downloadQueue by model.downloadQueue.collectAsState()
    // Drives the highlight on the Settings avatar in the top bar.
    val hasDatabaseUpdate by model.databaseHighlight.collectAsState()
    // Newgrounds login + profile icon for the avatar in the top bar.
    val ngLoggedIn by model.newgroundsLoggedIn.collectAsState()
    val ngIconPath by model.newgroundsProfileIconPath.collectAsState()
    // Read once here so the overlay bar's lerp and the scaffold bar's colours use the same
    // background.
    val bgColor = MaterialTheme.colorScheme.background

    // Only the activity rows use this context.
    val appContext = LocalContext.current
    val friendActivity by model.discordFriendActivity.collectAsState()

    // Built-in rows first, then the catalog shelves.
    val orderedShelfIds = remember(shelves, friendActivity.isEmpty()) {
        // The remember key is friendActivity.isEmpty() rather than the list, so this id list is
        // rebuilt only when the activity row appears or disappears, not on every activity update.
        buildList {
            add("recent")
            add("random")
            if (friendActivity.isNotEmpty()) add("remotePlay")
            addAll(shelves.map { it.id })
        }
    }
    // All locally-installed game ids.
    val installedIds = remember(installedGamesAll) { installedGamesAll.mapTo(mutableSetOf()) { it.id } }
    // Reorder by the persisted user order. Ids not in that order keep their
    // default relative order and are appended after the explicitly-ordered
    // ones; duplicates collapse to the first occurrence to keep LazyColumn
    // keys unique.
    val homeCategoryOrder = settings?.homeCategoryOrder ?: emptyList()
    val orderedShelfIdsWithPicks = remember(homeCategoryOrder, orderedShelfIds) {
        // Saved ids that no longer exist are dropped here. For example, saved
        // ["random","x","recent"] with current ids ["recent","random","a"] gives known
        // ["random","recent"] and unknown ["a"], so the result is ["random","recent","a"].
        val known = homeCategoryOrder.filter { it in orderedShelfIds }
        val unknown = orderedShelfIds.filter { it !in homeCategoryOrder }
        (known + unknown).distinct()
    }
    // Any value other than "capsule", including a missing settings object, falls back to "card".
    val gamesLayout = if (settings?.gamesLayout == "capsule") "capsule" else "card"
    // Keeps the order of recentPlays but drops plays whose game is no longer among the installed
    // or custom games, so a removed game leaves no gap.
    val recentGameEntries = remember(recentPlays, installedGamesAll, customGamesAll) {
        val gamesById = installedGamesAll.associateBy { it.id }
        val customById = customGamesAll.associateBy { it.id }
        recentPlays.mapNotNull { play ->
            if (play.isCustom) customById[play.gameId]?.let { GameGridEntry.Custom(it) }
            else gamesById[play.gameId]?.let { GameGridEntry.Catalog(it) }
        }
    }
    // Hidden ids stay in the ordered list and are skipped when each item is drawn, so LazyColumn
    // keys do not change when a row is hidden or shown.
    val homeHiddenCategories = settings?.hiddenHomeCategories ?: emptySet()
    val databaseReady = settings?.databaseReady == true
    val catalogReady = databaseReady && catalogCount > 0
    // Needs only the database flag, not a non-zero game count. A null showGameOfTheDay counts as
    // enabled, because null != false.
    val featuredExpected = databaseReady && settings?.showGameOfTheDay != false
    // The startup gate forces the featured layout even before the catalog has games, so the first
    // frame already has a featured item to focus.
    val showFeatured = (catalogReady && settings?.showGameOfTheDay != false) || startupFocusGate
    // The card is only a focus target once a game of the day has arrived.
    val featuredFocusable = showFeatured && gotW?.game != null
    // First visible, non-empty row in the effective order.
    val firstVisibleShelf = orderedShelfIdsWithPicks.firstOrNull { key ->
        if (key in homeHiddenCategories) return@firstOrNull false
        // Built-in ids check their own data. A catalog id counts only if a matching shelf exists
        // with at least one game; an id with no matching shelf yields false.
        when (key) {
            "remotePlay" -> friendActivity.isNotEmpty()
            "recent" -> recentGameEntries.isNotEmpty()
            "random" -> randomPicks.isNotEmpty()
            else -> shelves.firstOrNull { it.id == key }?.games?.isNotEmpty() == true
        }
    }
    // Chooses where initial focus goes. While gated or with the featured card expected, focus goes
    // to "featured", or nowhere until gotW has a game. With settings unloaded, focus goes nowhere.
    // With the database not ready, focus goes to "recent" if there are recents. Otherwise it goes
    // to the first visible shelf.
    val initialFocusKey = if (startupFocusGate || featuredExpected) {
        if (featuredFocusable) "featured" else null
    } else if (settings == null) {
        null
    } else if (!catalogReady) {
        if (recentGameEntries.isNotEmpty()) "recent" else null
    } else {
        firstVisibleShelf
    }

    // initialFocus is attached to whichever element matches initialFocusKey. The other requesters
    // are fixed targets for D-pad links between the card and the top-bar buttons.
    val initialFocus = remember { FocusRequester() }
    val featuredFocus = remember { FocusRequester() }
    val remotePlayFocus = remember { FocusRequester() }
    val downloadFocus = remember { FocusRequester() }
    val settingsFocus = remember { FocusRequester() }

    // Join-room dialog, opened from the top bar.
    var showJoinDialog by remember { mutableStateOf(false) }
    // The dialog is composed on top of either layout while the flag is set; its dismiss callback
    // clears the flag.
    if (showJoinDialog) {
        RemotePlayJoinDialog(model::remotePlayRoomStatus, { showJoinDialog = false })
    }

    // Without the startup gate, the shelves are composed from the first frame.
    var shelvesReady by remember { mutableStateOf(!startupFocusGate) }
    // Ensures onStartupReady fires once per gated startup.
    var startupDelivered by remember { mutableStateOf(false) }
    // Mirrors whether the featured card or one of its children holds focus.
    var headerFocused by remember { mutableStateOf(false) }
    // Used as a key of the gate effect, so a change in this value restarts the gate logic.
    val focusNavigating = focusNavigationActive()

    // Any key change cancels the running body, including a pending delay, and starts it again.
    // This effect is one of three ways the shelves get released; the featured card's focus
    // callback and the effect below are the other two.
    LaunchedEffect(startupFocusGate, startupReadyEnabled, featuredExpected, focusNavigating, settings != null) {
        // Turning the gate off releases the shelves and clears the delivery flag, so a later gated
        // start can report ready again.
        if (!startupFocusGate) {
            shelvesReady = true
            startupDelivered = false
            return@LaunchedEffect
        }
        // Waits without releasing until startup reporting is enabled and settings exist; after
        // delivery there is nothing left to do.
        if (!startupReadyEnabled || settings == null || startupDelivered) return@LaunchedEffect
        // With no featured card expected or no focus navigation active, nothing needs to settle,
        // so the shelves are released at once.
        if (!featuredExpected || !focusNavigating) {
            shelvesReady = true
            return@LaunchedEffect
        }
        // Give focus a chance to land on the featured card before releasing the shelves.
        delay(ShelfGateTimeoutMillis)
        // Reached only when focus never landed on the card within 1200 ms; earlier header focus
        // releases the shelves through the next effect.
        shelvesReady = true
    }
    LaunchedEffect(headerFocused, startupReadyEnabled) {
        // Usually ends the gate before the timeout, as soon as the featured card reports focus.
        if (headerFocused && startupReadyEnabled) shelvesReady = true
    }
    LaunchedEffect(shelvesReady, startupFocusGate, startupReadyEnabled) {
        // Fires once the shelves are released, but only for a gated startup that has not yet
        // reported.
        if (!shelvesReady || !startupFocusGate || !startupReadyEnabled || startupDelivered) return@LaunchedEffect
        // Wait for two frames so the released shelves are drawn before reporting ready.
        withFrameNanos { }
        withFrameNanos { }
        // Set before the callback so any relaunch of this effect returns early at the guard above.
        startupDelivered = true
        onStartupReady()
    }

    // Suppression blanks only the key; the requester stays attached to its element, so nothing
    // requests it.
    RequestInitialFocus(initialFocus, if (!suppressInitialFocus) initialFocusKey else null)

    // The first modifier goes to the room and download buttons, the second to the settings avatar.
    // The featured layout passes its D-pad-down handler to both, and the scaffold passes empty
    // modifiers. Explicit left/right links chain the three buttons so horizontal moves stay inside
    // the bar.
    val headerActions: @Composable (Modifier, Modifier) -> Unit = { leadingModifier, trailingModifier ->
        FocusIconButton(
            { showJoinDialog = true },
            Modifier
                .focusRequester(remotePlayFocus)
                .focusProperties { right = downloadFocus }
                .then(leadingModifier),
            content = HomeSlots.remotePlayEnterCodeIcon,
        )
        DownloadButton(
            onDownloadClick,
            downloadQueue.size,
            stringResource(R.string.nav_downloads),
            modifier = Modifier
                .focusRequester(downloadFocus)
                .focusProperties {
                    // Left and right are pinned to the neighbouring header buttons so horizontal
                    // focus search cannot leave the bar.
                    left = remotePlayFocus
                    right = settingsFocus
                }
                .then(leadingModifier),
        )
        SettingsAvatarButton(
            ngLoggedIn,
            ngIconPath,
            hasDatabaseUpdate,
            stringResource(R.string.cd_settings),
            onSettingsClick,
            Modifier
                .focusRequester(settingsFocus)
                .focusProperties { left = downloadFocus }
                .then(trailingModifier),
        )
    }

    // The featured layout draws the list under an overlay bar; the other branch uses a scaffold
    // with no featured card.
    if (showFeatured) {
        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            val listState = rememberLazyListState()
            val scope = rememberCoroutineScope()
            // Holds the featured card's measured height in pixels; it stays 0 until the first
            // layout, which keeps the header fraction at 0.
            val featuredHeight = remember { mutableFloatStateOf(0f) }
            // derivedStateOf notifies readers only when the computed fraction changes, not on
            // every scroll offset change.
            val headerFraction by remember { derivedStateOf { computeHeaderFraction(listState, featuredHeight) } }
            var focusedShelf by remember { mutableStateOf<String?>(null) }
            // Bumped on each shelf focus gain, so moving back to the same shelf restarts the
            // centring effect even when focusedShelf is unchanged.
            var shelfFocusTick by remember { mutableIntStateOf(0) }
            // Focus changes never scroll the list by themselves; the effect below
            // centres the focused shelf instead.
            val focusScrollSpec = remember {
                object : BringIntoViewSpec {
                    /**
                     * Returning 0 for every request disables automatic scrolling on focus, leaving
                     * positioning to the centring effect.
                     */
                    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float = 0f
                }
            }
            // D-pad down from the top bar returns to the featured card.
            val returnToFeatured = Modifier.onPreviewKeyEvent(
                remember(featuredFocusable, scope, listState) {
                    { event: KeyEvent ->
                        if (featuredFocusable &&
                            event.nativeKeyEvent.action == NativeKeyEvent.ACTION_DOWN &&
                            event.nativeKeyEvent.keyCode == NativeKeyEvent.KEYCODE_DPAD_DOWN
                        ) {
                            // Scrolling to item 0 first makes sure the card is composed and its
                            // requester attached before focus is requested.
                            scope.launch {
                                listState.scrollToItem(0)
                                featuredFocus.requestFocus()
                            }
                            // Consuming the key stops the default focus search from also moving
                            // focus.
                            true
                        } else {
                            false
                        }
                    }
                }
            )
            // A new tick or header focus change cancels any centring animation in progress and
            // starts again.
            LaunchedEffect(headerFocused, shelfFocusTick) {
                if (headerFocused) {
                    // Header focus wins: the list returns to the top and no shelf is centred.
                    listState.animateScrollToItem(0)
                    return@LaunchedEffect
                }
                val shelf = focusedShelf ?: return@LaunchedEffect
                // Item 0 is the featured card, so shelves start at index 1.
                val index = focusedShelf?.let { orderedShelfIdsWithPicks.indexOf(it) + 1 } ?: -1
                // Item indices are shelf positions plus one. An id no longer in the list gives
                // indexOf -1, hence index 0, and the effect stops.
                if (index < 1 || orderedShelfIdsWithPicks.getOrNull(index - 1) != shelf) return@LaunchedEffect
                // Let a running scroll finish (bounded to 30 frames), then wait one more frame.
                var frames = 0
                // Waits at least one frame and at most 30 while another scroll runs, so the layout
                // read below reflects where that scroll ended.
                do {
                    withFrameNanos { }
                    frames++
                } while (listState.isScrollInProgress && frames < 30)
                withFrameNanos { }
                // Read once after the frame waits, so the visibility check and the offsets below
                // come from the same layout pass.
                val layoutInfo = listState.layoutInfo
                val item = layoutInfo.visibleItemsInfo.firstOrNull { it.key == shelf }
                if (item == null) {
                    // Not laid out yet: scroll to it, centred by the size of a visible shelf.
                    val reference = layoutInfo.visibleItemsInfo.firstOrNull { it.key in orderedShelfIdsWithPicks }
                        ?: return@LaunchedEffect
                    val size = reference.size
                    // Example: a 1000 px viewport and a 300 px reference shelf give (1000 - 300) /
                    // 2 = 350, so offset -350 places the target's top 350 px down and its centre
                    // near 500. A shelf taller than the viewport is coerced to 0 and aligned at
                    // the top.
                    val offset = -((layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset - size) / 2)
                        .coerceAtLeast(0)
                    listState.animateScrollToItem(index, offset)
                    return@LaunchedEffect
                }
                // Example: offset 700 and size 200 put the item's centre at 800. A viewport of
                // 0..1000 has centre 500, so the list scrolls 300 px forward.
                val delta = item.offset + item.size / 2 -
                    (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2
                if (delta != 0) {
                    listState.animateScrollBy(delta.toFloat())
                }
            }
            // The zero-scroll spec applies only inside this list; the top bar outside it keeps the
            // default behaviour.
            CompositionLocalProvider(LocalBringIntoViewSpec provides focusScrollSpec) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().focusRestorer(),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                ) {
                    item(contentType = "featured") {
                        GameOfTheDayCard(
                            gotW,
                            onGameClick,
                            gotW?.game?.id in installedIds,
                            gotW?.game?.id in likedIds,
                            Modifier.onGloballyPositioned {
                                // Recorded on every layout so the header fraction tracks the
                                // card's current height.
                                featuredHeight.floatValue = it.size.height.toFloat()
                            },
                            Modifier
                                .focusRequester(featuredFocus)
                                .then(
                                    if (initialFocusKey == "featured") Modifier.focusRequester(initialFocus)
                                    else Modifier
                                )
                                .focusProperties { up = downloadFocus }
                                .onFocusChanged {
                                    // hasFocus is true for the card or any child, so focus moving
                                    // inside the card keeps the header state set.
                                    headerFocused = it.hasFocus
                                    if (it.hasFocus) {
                                        focusedShelf = null
                                        // Releases the gated shelves as soon as the card takes
                                        // focus, ahead of the timeout.
                                        if (startupReadyEnabled) shelvesReady = true
                                    }
                                },
                        )
                    }
                    // While gated, only the featured item exists, so focus cannot move past the
                    // card onto a shelf.
                    if (shelvesReady) {
                        // Shelf ids are the item keys, which is why the ordered list is made
                        // distinct.
                        itemsIndexed(orderedShelfIdsWithPicks, key = { _, id -> id }) { _, id ->
                            if (id in homeHiddenCategories) return@itemsIndexed
                            // A shelf attaches initialFocus only when it is the chosen initial
                            // target. Its focus callback feeds the centring effect.
                            val shelfModifier = Modifier
                                .then(if (initialFocusKey == id) Modifier.focusRequester(initialFocus) else Modifier)
                                .onFocusChanged {
                                    if (it.hasFocus) {
                                        focusedShelf = id
                                        shelfFocusTick++
                                    }
                                }
                            // Matches the visibility rules of firstVisibleShelf, so the shelf
                            // chosen for initial focus is one that is actually drawn.
                            when (id) {
                                "recent" -> if (recentGameEntries.isNotEmpty()) {
                                    RecentGamesShelf(
                                        recentGameEntries, likedIds, onGameClick, onGameLongClick, gamesLayout,
                                        shelfModifier,
                                    )
                                }
                                "random" -> if (randomPicks.isNotEmpty()) {
                                    RandomPicksShelf(
                                        randomPicks, installedIds, likedIds, onGameClick, onGameLongClick,
                                        gamesLayout, shelfModifier,
                                        onRollClick = remember(model) { RollRandomGamesFirst(model) },
                                        onMoreClick = { onCategoryClick("random") },
                                    )
                                }
                                "remotePlay" -> if (friendActivity.isNotEmpty()) {
                                    DiscordActivityRow(friendActivity, model, appContext, shelfModifier)
                                }
                                else -> shelves.firstOrNull { it.id == id }?.let { shelf ->
                                    GameShelf(
                                        shelf.title, shelf.id, shelf.games, onGameClick, onGameLongClick,
                                        icon = shelf.icon, description = shelf.description, filters = installedIds, sorts = likedIds,
                                        variant = gamesLayout, countCount = shelf.totalGameCount, modifier = shelfModifier,
                                        onMoreClick = { onCategoryClick(shelf.id) },
                                    )
                                }
                            }
                        }
                        // The genre row and trailing spacer also wait for the gate, so they never
                        // appear above shelves that are still held back.
                        item(key = "genres", contentType = "genres") {
                            GenreShelf(onGenreClick, Modifier.padding(horizontal = 16.dp))
                        }
                        item {
                            Spacer(Modifier.height(32.dp))
                        }
                    }
                }
            }
            // Placed in the Box over the list rather than in a Scaffold, so the featured card
            // draws beneath the bar until the header fraction makes it opaque.
            CenterAlignedTopAppBar(
                title = {
                    Row(
                        modifier = Modifier.graphicsLayer { alpha = headerFraction },
                        horizontalArrangement = Arrangement.spacedBy(1.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            painterResource(R.drawable.ic_launcher_monochrome),
                            contentDescription = null,
                            modifier = Modifier.size(42.dp),
                        )
                        Text(stringResource(R.string.swiff_name), fontWeight = FontWeight.Bold)
                    }
                },
                modifier = Modifier.align(Alignment.TopCenter),
                actions = {
                    DarkContentTheme(headerFraction < 0.5f) {
                        // Both modifiers are the D-pad-down handler, so pressing down from any
                        // header button jumps back to the featured card.
                        headerActions(returnToFeatured, returnToFeatured)
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = lerp(Color.Transparent, bgColor, headerFraction),
                ),
            )
        }
    } else {
        // With enterAlways the bar collapses on downward scroll and comes back on any upward
        // scroll.
        val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()
        Scaffold(
            modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
            topBar = {
                CenterAlignedTopAppBar(
                    title = { Text(stringResource(R.string.swiff_name), fontWeight = FontWeight.Bold) },
                    actions = { headerActions(Modifier, Modifier) },
                    colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                        containerColor = bgColor,
                        scrolledContainerColor = bgColor,
                    ),
                    scrollBehavior = scrollBehavior,
                )
            },
        ) { padding ->
            if (!catalogReady) {
                // Without a catalog or recents, the screen shows only the database message.
                if (recentGameEntries.isEmpty()) {
                    Box(Modifier.padding(padding).fillMaxSize()) {
                        EmptyGridMessage(
                            remember { Kaomojis.sad() },
                            stringResource(R.string.initialize_flashpoint_database),
                            Modifier.fillMaxSize(),
                        )
                    }
                } else {
                    // Only the recent shelf is shown, and it takes initialFocus directly, matching
                    // the "recent" key chosen for this state.
                    LazyColumn(
                        modifier = Modifier.padding(padding).fillMaxSize().focusRestorer(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(24.dp),
                    ) {
                        item(contentType = "recent") {
                            RecentGamesShelf(
                                recentGameEntries, likedIds, onGameClick, onGameLongClick, gamesLayout,
                                Modifier.focusRequester(initialFocus),
                            )
                        }
                    }
                }
            } else {
                LazyColumn(
                    modifier = Modifier.padding(padding).fillMaxSize().focusRestorer(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                ) {
                    // "recent" and "remotePlay" get their own content types, while every other id
                    // shares "shelf", so compositions are reused only between rows of the same
                    // kind.
                    items(
                        orderedShelfIdsWithPicks,
                        key = { it },
                        contentType = { if (it != "recent" && it != "remotePlay") "shelf" else it },
                    ) { id ->
                        if (id in homeHiddenCategories) return@items
                        // In this layout the modifier carries only the initial-focus requester,
                        // since no centring effect runs here.
                        val shelfModifier =
                            if (initialFocusKey == id) Modifier.focusRequester(initialFocus) else Modifier
                        when (id) {
                            "recent" -> if (recentGameEntries.isNotEmpty()) {
                                RecentGamesShelf(
                                    recentGameEntries, likedIds, onGameClick, onGameLongClick, gamesLayout,
                                    shelfModifier,
                                )
                            }
                            "random" -> if (randomPicks.isNotEmpty()) {
                                RandomPicksShelf(
                                    randomPicks, installedIds, likedIds, onGameClick, onGameLongClick,
                                    gamesLayout, shelfModifier,
                                    onRollClick = remember(model) { RollRandomGamesFirst(model) },
                                    onMoreClick = { onCategoryClick("random") },
                                )
                            }
                            "remotePlay" -> if (friendActivity.isNotEmpty()) {
                                DiscordActivityRow(friendActivity, model, appContext, shelfModifier)
                            }
                            else -> shelves.firstOrNull { it.id == id }?.let { shelf ->
                                GameShelf(
                                    shelf.title, shelf.id, shelf.games, onGameClick, onGameLongClick,
                                    icon = shelf.icon, description = shelf.description, filters = installedIds, sorts = likedIds,
                                    variant = gamesLayout, countCount = shelf.totalGameCount, modifier = shelfModifier,
                                    onMoreClick = { onCategoryClick(shelf.id) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Maps the scroll position to a 0..1 value that drives the overlay bar's alpha and background
 * lerp. Before the featured card is measured, the result is 0. Once the list has scrolled past
 * item 0, it is 1. Within item 0 it is the scroll offset divided by the card height, so a 600 px
 * card scrolled 150 px gives 0.25, and the value is clamped to 0..1.
 */
private fun computeHeaderFraction(
    listState: LazyListState,
    itemSize: MutableFloatState,
): Float {
    val size = itemSize.floatValue
    if (size <= 0f) return 0f
    // Fully opaque once the featured card has scrolled past; within item 0
    // the fraction follows the scroll offset.
    return when {
        listState.firstVisibleItemIndex > 0 -> 1f
        else -> (listState.firstVisibleItemScrollOffset / size).coerceIn(0f, 1f)
    }
}

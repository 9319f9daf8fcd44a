/*
 * Holds the state for the app's home, search, library, playlist, layout and settings screens, and
 * turns user actions into calls on the repositories in AppContainer. Repository flows are combined
 * with settings and metadata on Dispatchers.Default and shared as StateFlows, so several screens
 * read the same values. Search runs in pages: submitSearch and loadMoreSearch call searchPage on
 * IO, and each request carries a searchToken value so that a late result from an older request can
 * be recognised. Database syncs go into the download queue as tasks that run runDatabaseSync,
 * which then refreshes update counts, the search index flag and the home content. The plain
 * hideNsfwContent field is read when background work starts and read again before results are
 * written, so work started under an older NSFW setting is dropped.
 */
package io.pelnoria.swiff.ui.state

import android.net.Uri
import android.provider.DocumentsContract
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.GameBackgrounds
import io.pelnoria.swiff.data.discord.DiscordFriend
import io.pelnoria.swiff.data.discord.DiscordProfile
import io.pelnoria.swiff.data.input.GamepadLayoutData
import io.pelnoria.swiff.data.input.OnScreenLayoutData
import io.pelnoria.swiff.data.input.defaultGamepadLayoutData
import io.pelnoria.swiff.data.input.defaultOnScreenLayoutData
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity
import io.pelnoria.swiff.data.local.entity.PlayHistoryEntity
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import io.pelnoria.swiff.data.local.entity.PlaylistOrigin
import io.pelnoria.swiff.data.logging.AppLogLevel
import io.pelnoria.swiff.data.remoteplay.RoomStatus
import io.pelnoria.swiff.data.remoteplay.roomStatus
import io.pelnoria.swiff.data.repository.AppRelease
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.data.repository.CustomDrive
import io.pelnoria.swiff.data.repository.DownloadItemKind
import io.pelnoria.swiff.data.repository.DownloadProgress
import io.pelnoria.swiff.data.repository.DownloadQueueItem
import io.pelnoria.swiff.data.repository.DownloadStage
import io.pelnoria.swiff.data.repository.FeaturedGame
import io.pelnoria.swiff.data.repository.FilterOptions
import io.pelnoria.swiff.data.repository.GameShelfData
import io.pelnoria.swiff.data.repository.ImportedLayout
import io.pelnoria.swiff.data.runtime.BrowseProxy
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.CatalogSearchDocument
import io.pelnoria.swiff.domain.CatalogSearchScore
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.domain.dataPackLabel
import io.pelnoria.swiff.domain.isNsfwContent
import io.pelnoria.swiff.domain.normalizeSearchText
import io.pelnoria.swiff.domain.parseCatalogSearch
import io.pelnoria.swiff.domain.scoreCatalogSearch
import io.pelnoria.swiff.linux.FlashProjector
import io.pelnoria.swiff.linux.wine.RuntimePerformanceProfile
import io.pelnoria.swiff.linux.wine.WinePaths
import io.pelnoria.swiff.ui.components.GameGridEntry
import java.io.File
import java.nio.file.Files
import java.nio.file.LinkOption
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.Triple
import kotlin.jvm.internal.Ref
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Kotlin runs property initializers and init blocks in declaration order, so a flow declared below
 * another can use it, and the two init blocks run at the points where they appear.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@Suppress("LongParameterList", "TooManyFunctions")
class MainViewModel(
    val container: AppContainer,
) : ViewModel() {

    /**
     * loadFilterOptions returns early while this job is still active, so at most one
     * filter-options query runs at a time.
     */
    private var filterOptionsJob: Job? = null
    /**
     * refreshHome cancels this job before starting a new one, so only the newest refresh keeps
     * writing home state.
     */
    private var homeRefreshJob: Job? = null
    /**
     * submitSearch cancels the previous job here. loadMoreSearch replaces the reference without
     * cancelling, and it never runs while a page is loading.
     */
    private var searchJob: Job? = null
    /**
     * Set by prepareSearch so that the first search runs only once, however many times the search
     * screen asks for it.
     */
    internal var searchPrepared = false
    /**
     * Incremented by every submitSearch and loadMoreSearch. The value taken at the start of a
     * request goes to the helpers that apply the outcome, which compare it with the current value.
     */
    internal var searchToken = 0
    /**
     * Makes the no-argument checkDatabaseUpdates run at most once for the life of this view model.
     * It is set before the coroutine launches, so a second call made during the first check also
     * returns.
     */
    private var updatesChecked = false

    /**
     * Built with this view model as an argument. The init block, deleteRootfs and the runtime
     * delete methods call its refresh methods after each change.
     */
    val linuxSetup = LinuxRuntimeSetup(container, this)
    /**
     * Starts as true, so NSFW games stay hidden until the setting is read. Background work copies
     * it at the start and compares it again before publishing, dropping results made under the old
     * value.
     */
    var hideNsfwContent: Boolean = true
    // Full text-search results, fetched on the first page and paged from memory afterwards.
    private var rawSearchResults: List<GameEntity> = emptyList()
    /**
     * The localized label for the "none" filter option. Blank developer, publisher, series or
     * play-mode values match a filter only when this label is selected. It is read once, at
     * construction.
     */
    private val noneLabel = container.appContext.getString(R.string.none)
    /**
     * Null until the settings repository first emits, because the flow starts eagerly with null.
     * Code that needs real values waits with filterNotNull().first(), and code that reads
     * settings.value treats null as "not ready".
     */
    val settings: StateFlow<AppSettings?> = container.settingsRepository.settings
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The text as typed. Nothing searches on it until submitSearch copies a trimmed form into
     * submittedQuery.
     */
    val queryInput = MutableStateFlow("")
    /**
     * The trimmed query of the last submitted search. searchCustomGames, searchEntries and
     * loadMoreSearch use this, not queryInput, so typing alone does not change the results.
     */
    val submittedQuery = MutableStateFlow("")
    /**
     * Filters for the search screen. A change through applySearchFilters submits a new search at
     * once.
     */
    val searchFilters = MutableStateFlow(SearchFilters())
    /**
     * Filters for the library grid. libraryGames combines this flow directly, so no search is
     * needed when it changes.
     */
    val libraryFilters = MutableStateFlow(SearchFilters())
    /**
     * Set true by runDatabaseSync and cleared in its finally block, or right away by
     * cancelDatabaseSync.
     */
    val syncing = MutableStateFlow(false)
    /**
     * The platform that runDatabaseSync is syncing, or null when no sync runs. It is cleared
     * together with syncing.
     */
    val syncingPlatform = MutableStateFlow<CatalogPlatform?>(null)
    /**
     * Starts true, so the search screen shows loading before its first search. submitSearch sets
     * it true again for each new request.
     */
    val searchLoading = MutableStateFlow(true)
    /**
     * Progress and outcome text for a database sync. runDatabaseSync writes each raw progress
     * message here before it is trimmed for the download queue.
     */
    val syncMessage = MutableStateFlow("")
    /**
     * The message of the last failed sync or update check. An empty string means no error to show.
     */
    val syncError = MutableStateFlow("")
    /**
     * One flow per catalog platform. Null means the count is unknown or the platform is not
     * initialized, 0 means up to date, and a positive value is the number of pending updates.
     */
    val updateCounts = CatalogPlatform.entries.associateWith { MutableStateFlow<Int?>(null) }
    /**
     * Guards the update checks: checkDatabaseUpdates and checkAndSyncDatabase return at once while
     * it is true.
     */
    val checkingUpdates = MutableStateFlow(false)
    /**
     * Increases by one after each successful database sync. A counter, unlike a flag, lets
     * observers react to every completion even when two syncs in a row report the same game count.
     */
    val syncCompleted = MutableStateFlow(0)
    /**
     * Moves Idle, Checking, then Idle or Available. A download goes through Downloading to
     * Downloaded, or back to Available on failure, and installing goes from Downloaded to
     * Installing and back.
     */
    val appUpdateState = MutableStateFlow<AppUpdateState>(AppUpdateState.Idle)
    val savedataMoving = MutableStateFlow(false)
    val gamesMoving = MutableStateFlow(false)
    val savedataError = MutableStateFlow("")
    /**
     * Written only by refreshHome: null when the database is not ready, the feature is off or no
     * visible game was found.
     */
    val gameOfTheDay = MutableStateFlow<FeaturedGame?>(null)
    /**
     * Set true by refreshHome once the featured game and random picks are settled, or at once when
     * the database is not ready.
     */
    private val homeContentLoaded = MutableStateFlow(false)

    // Set once the home playlist shelves have emitted.
    private val homePlaylistsLoaded = MutableStateFlow(false)
    /**
     * True only after both the home content and the home playlist shelves have loaded, so the home
     * screen does not appear with one half still empty.
     */
    val homeReady: StateFlow<Boolean> = combine(
        homeContentLoaded,
        homePlaylistsLoaded,
    ) { contentLoaded, playlistsLoaded ->
        contentLoaded && playlistsLoaded
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /**
     * -1 until the repository reports a count. refreshHome treats any value of zero or below as an
     * empty catalog, and the count watcher in init skips this first value.
     */
    val gameCount = container.gameRepository.observeCatalogGameCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), -1)
    /**
     * Null until the repository answers whether any catalog game exists. It starts eagerly so the
     * answer is ready before a screen subscribes.
     */
    val catalogChecked = container.gameRepository.observeHasCatalogGames()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /**
     * One count flow per platform, each starting at -1 and stopping five seconds after its last
     * subscriber leaves.
     */
    val gameCounts = CatalogPlatform.entries.associateWith { platform ->
        container.gameRepository.observeGameCount(platform)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), -1)
    }
    /**
     * The download queue as the repository exposes it. Database syncs appear here too, as tasks
     * enqueued by syncDatabase and syncFlashpointDatabase.
     */
    val downloadQueue = container.downloadRepository.queue
    /**
     * Custom metadata for all games. searchPage, refreshHome and rollRandomGames read its current
     * value, keyed by gameId, to rewrite catalog games before showing them.
     */
    val allCustomMetadata: StateFlow<List<CustomMetadataEntity>> = container.gameRepository.observeAllCustomMetadata()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val allNewgroundsMetadata: StateFlow<List<NewgroundsGameMetadataEntity>> = container.newgroundsRepository.observeAllMetadata()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val allGameOverrides: StateFlow<List<GameSettingsEntity>> = container.gameSettingsRepository.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * combine emits only after all five sources have emitted once, so the list stays empty until
     * then. Any change in metadata, overrides or settings runs MergeInstalledGames again on
     * Dispatchers.Default.
     */
    val installedGames: StateFlow<List<GameEntity>> = combine(
        container.gameRepository.observeInstalledGames(),
        allCustomMetadata,
        allNewgroundsMetadata,
        allGameOverrides,
        container.settingsRepository.settings,
    ) { games, metadata, ngMetadata, overrides, settings ->
        MergeInstalledGames()(games, metadata, ngMetadata, overrides, settings)
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Likes
    val likedIds = container.likeRepository.likedIds
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())

    // Discord
    val discordProfile = container.discordAccount.profile
    /**
     * Only friends whose party can still be joined are listed.
     */
    val discordJoinableFriends = JoinableFriendsFlow(container.discordAccount.friends)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Cache of games resolved for friend activity
    internal val resolvedActivityGames = mutableMapOf<String, GameEntity?>()
    /**
     * Friends playing a named game, each paired with the matching catalog game once resolved.
     */
    val discordFriendActivity = MainViewModelActivityFlow(PlayingFriendsFlow(container.discordAccount.friends), this)
        .flowOn(Dispatchers.IO)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * Busy and error states come straight from the Discord account object without being copied.
     */
    val discordBusy = container.discordAccount.busy
    val discordError = container.discordAccount.error

    // Newgrounds
    val newgroundsLoggedIn = MutableStateFlow(container.newgroundsRepository.hasLogin())
    val newgroundsAccountName = MutableStateFlow(container.newgroundsRepository.accountName())
    /**
     * A cached profile with no icon path gives an empty string, not null.
     */
    val newgroundsProfileIconPath = MutableStateFlow(container.newgroundsRepository.cachedProfile()?.iconPath.orEmpty())
    /**
     * transformLatest cancels the lookup for an older set of ids when the likes change, so a slow
     * lookup cannot publish a stale list.
     */
    val likedCatalogGames = likedIds.transformLatest<Set<String>, List<GameEntity>> { ids ->
        LikedCatalogGamesFlatMap(this@MainViewModel).invoke(this, ids)
    }.flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Playlists
    val userPlaylists = container.playlistRepository.userPlaylists
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * The library's playlist list. When saveMyLikesOnLibrary is on, it starts with a likes
     * playlist rebuilt on each emission of any of the five sources.
     */
    val libraryPlaylists = combine(
        userPlaylists,
        likedIds,
        container.settingsRepository.settings,
        newgroundsLoggedIn,
        newgroundsAccountName,
    ) { playlists, ids, settings, loggedIn, accountName ->
        if (!settings.saveMyLikesOnLibrary) return@combine playlists
        val name = container.appContext.getString(R.string.my_likes_playlist)
        val desc = container.appContext.getString(R.string.my_likes_description)
        // The Newgrounds account name becomes the author only when logged in and the name is not
        // blank. Otherwise the fixed "You!" is used, the same value createPlaylist gives as owner.
        val user = if (loggedIn && !accountName.isNullOrBlank()) accountName else "You!"
        // The fixed id and origin mark this as the built-in likes entry. Its games follow
        // likedIds on every emission.
        listOf(
            PlaylistEntity(
                id = "00000000-0000-0000-0000-000000000001",
                title = name,
                description = desc,
                author = user,
                library = "arcade",
                icon = "builtin:favorite",
                gameIds = ids.toList(),
                origin = PlaylistOrigin.LIKES,
            ),
        ) + playlists
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Maps playlist ids to their games; playlistMatches reads it by playlist.id. A newer playlist
     * list cancels the lookup still running for the older one.
     */
    val playlistGames = libraryPlaylists.transformLatest<List<PlaylistEntity>, Map<String, List<GameEntity>>> { playlists ->
        PlaylistGamesFlatMap(this@MainViewModel).invoke(this, playlists)
    }.flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    // Search
    val searchCatalog = MutableStateFlow(CatalogState())
    /**
     * Empty until loadFilterOptions succeeds. ensureFilterOptions uses emptiness to decide whether
     * to load.
     */
    val searchFilterOptions = MutableStateFlow(FilterOptions())
    /**
     * Random games waiting to be shown. rollRandomGames shows the first eight as randomPicks,
     * drops them on the next roll and refills the queue when it runs short.
     */
    val randomQueue = MutableStateFlow<List<GameEntity>>(emptyList())
    val randomPicks = MutableStateFlow<List<GameEntity>>(emptyList())
    /**
     * The ids of custom games that settings and per-game overrides leave visible. customGames and
     * recentGames both filter with this set.
     */
    private val visibleCustomIds = combine(
        container.customGameRepository.observeAll(),
        container.newgroundsRepository.observeAllMetadata(),
        allCustomMetadata,
        container.settingsRepository.settings,
        container.gameSettingsRepository.observeAll(),
    ) { games, ngMetadata, metadata, settings, gameSettingsList ->
        io.pelnoria.swiff.ui.state.visibleCustomIds(games, ngMetadata, metadata, settings, gameSettingsList)
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())
    /**
     * Recent play history filtered by RecentGamesFilter against installed games, visible custom
     * ids, settings and per-game settings. Any of the five sources changing re-runs the filter.
     */
    val recentGames = combine(
        container.playHistoryRepository.observeRecent(),
        installedGames,
        visibleCustomIds,
        container.settingsRepository.settings,
        container.gameSettingsRepository.observeAll(),
    ) { recent, installed, customIds, settings, gameSettingsList ->
        RecentGamesFilter()(recent, installed, customIds, settings, gameSettingsList)
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * Playlist shelves passed through filterPlaylistShelves with the same metadata, overrides and
     * settings inputs that installedGames uses.
     */
    val playlistShelves = combine(
        container.gameRepository.observePlaylistShelves(),
        allCustomMetadata,
        allNewgroundsMetadata,
        allGameOverrides,
        container.settingsRepository.settings,
    ) { shelves, metadata, ngMetadata, overrides, settings ->
        filterPlaylistShelves(shelves, metadata, ngMetadata, overrides, settings)
    }.flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * Started eagerly, unlike the other shelf flows, so the onEach below marks the playlists as
     * loaded and homeReady can turn true before the home screen subscribes.
     */
    val homePlaylistShelves = combine(
        container.gameRepository.observeHomePlaylistShelves(),
        allCustomMetadata,
        allNewgroundsMetadata,
        allGameOverrides,
        container.settingsRepository.settings,
    ) { shelves, metadata, ngMetadata, overrides, settings ->
        MergeHomePlaylistShelves()(shelves, metadata, ngMetadata, overrides, settings)
    }.flowOn(Dispatchers.Default)
        .onEach { homePlaylistsLoaded.value = true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * Not shared with stateIn; its only reader is customGames, which combines it with settings,
     * per-game settings and the visible ids.
     */
    private val customGameBase = combine(
        container.customGameRepository.observeAll(),
        container.newgroundsRepository.observeAllMetadata(),
        container.gameRepository.observeAllCustomMetadata(),
    ) { games, ngMetadata, metadata ->
        io.pelnoria.swiff.ui.state.customGameBase(games, ngMetadata, metadata)
    }
    /**
     * The custom games a user may see. The base list is rebuilt when per-game settings, app
     * settings or the visible id set change.
     */
    val customGames = combine(
        customGameBase,
        container.gameSettingsRepository.observeAll(),
        container.settingsRepository.settings,
        visibleCustomIds,
    ) { base, gameSettingsList, settings, visibleIds ->
        io.pelnoria.swiff.ui.state.customGames(base, gameSettingsList, settings, visibleIds)
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Custom games that match the submitted query and the search filters. Any search filter can
     * exclude them, though custom games carry only a developer and a platform as filter fields.
     */
    val searchCustomGames: StateFlow<List<CustomGameEntity>> = combine(
        customGames,
        submittedQuery,
        searchFilters,
        likedIds,
    ) { games, query, filters, likedIds ->
        val parsedQuery = parseCatalogSearch(query)
        // Compares raw strings, without normalizeSearchText, unlike matchesMetadataFilter. With
        // developers {"Acme"}, a developer "Acme" matches, "acme" does not, and a blank developer
        // matches only when noneLabel is selected.
        fun matchesFilter(value: String, selected: Set<String>): Boolean =
            selected.isEmpty() || value in selected || (value.isBlank() && noneLabel in selected)
        games.filter { entity ->
            if (filters.myLikes && entity.id !in likedIds) return@filter false
            if (parsedQuery.terms.isNotEmpty()) {
                val document = searchDocument(GameGridEntry.Custom(entity))
                // A null score means the document does not match the parsed query, so the game is
                // excluded.
                if (scoreCatalogSearch(parsedQuery, document) == null) return@filter false
            }
            // Custom games have no tags, so selecting any tag excludes all of them.
            if (filters.tags.isNotEmpty()) return@filter false
            if (!matchesFilter(entity.developer, filters.developers)) return@filter false
            // Custom games have no publisher, series or play mode, so a blank value is tested. It
            // passes when the set is empty or holds noneLabel, and fails for any other selection.
            if (!matchesFilter("", filters.publishers)) return@filter false
            if (!matchesFilter("", filters.series)) return@filter false
            if (!matchesFilter("", filters.playModes)) return@filter false
            // An empty platform selection excludes every custom game, matching the catalog rule in
            // matchesPlatform.
            if (filters.platforms.isEmpty()) return@filter false
            // Platform names are compared ignoring case, so "Flash" in the filter matches "flash"
            // on the game.
            filters.platforms.any { it.equals(entity.platform, ignoreCase = true) }
        }
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * The search grid's entries: catalog results plus the matching custom games, rebuilt when the
     * catalog state, the custom matches or the submitted query change.
     */
    val searchEntries: StateFlow<List<GameGridEntry>> = combine(
        searchCatalog,
        searchCustomGames,
        submittedQuery,
    ) { catalog, custom, query ->
        val catalogEntries = catalog.items.map { GameGridEntry.Catalog(it) }
        // With no matching custom games, the catalog order is kept exactly as searchPage returned
        // it.
        if (custom.isEmpty()) return@combine catalogEntries

        val customEntries = custom.map { GameGridEntry.Custom(it) }
        val parsedQuery = parseCatalogSearch(query)
        // Without search terms there is no rank, so catalog and custom entries are merged and
        // sorted together by title.
        if (parsedQuery.terms.isEmpty()) {
            return@combine (catalogEntries + customEntries).sortedWith(SearchEntriesTitleComparator(this@MainViewModel))
        }
        // With search terms, matching custom entries come first, ordered by rank, then unmatched
        // title terms, title position, title length and title. The catalog entries follow in
        // their own order.
        customEntries.mapNotNull { entry ->
            scoreCatalogSearch(parsedQuery, searchDocument(entry))?.let { score -> entry to score }
        }.sortedWith(
            SearchEntriesTitleTieComparator(
                SearchEntriesTitleLengthComparator(
                    SearchEntriesTitlePositionComparator(SearchEntriesUnmatchedTermsComparator(SearchEntriesRankComparator())),
                ),
                this@MainViewModel,
            ),
        ).map { (entry, _) -> entry } + catalogEntries
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * Stored on-screen layouts, including the default that the init block saves under
     * "default_on_screen".
     */
    val onScreenLayouts = container.onScreenLayoutRepository.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * Stored gamepad layouts, including the default saved under "default_gamepad".
     */
    val gamepadLayouts = container.gamepadLayoutRepository.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val gameSettings = container.gameSettingsRepository.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * The library grid. Inner combines pair installed with liked games and settings with
     * playlists, which the lambda then destructures.
     */
    val libraryGames = combine(
        combine(installedGames, likedCatalogGames, ::combineLibraryGames),
        libraryFilters,
        combine(
            container.settingsRepository.settings,
            userPlaylists,
            ::pairSettingsWithPlaylists,
        ),
    ) { (installed, liked), filters, (settings, playlists) ->
        val hiddenIds = if (settings.hidePlaylistGamesFromLibrary) {
            playlists.flatMap { pl -> pl.gameIds }.toSet()
        } else {
            emptySet()
        }
        // The likes filter swaps the base list for the liked catalog games. The playlist hiding
        // above applies only to the installed list.
        val baseGames = if (filters.myLikes) liked else installed.filter { it.id !in hiddenIds }
        // myLikes is cleared because the base list already reflects it, and the same list is
        // passed as scope, so the installed filter in filterGames keeps every game here.
        val gridFilters = filters.copy(myLikes = false)
        filterGames(baseGames, baseGames, gridFilters)
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Runs once per view model. Each launch starts a long-lived collector or a one-time startup
     * task, and all of them end when viewModelScope is cleared.
     */
    init {
        // Runtime state is read first so runtime screens have values before any flow emits.
        linuxSetup.refreshRuntimeState()

        // React to like changes after the initial value.
        viewModelScope.launch {
            // drop(1) skips the value the StateFlow holds when collection starts, so
            // MyLikesCollector sees only later changes.
            likedIds.drop(1).collect(MyLikesCollector(this@MainViewModel))
        }

        // Re-apply search results when custom metadata changes.
        viewModelScope.launch {
            // collectLatest cancels a handler still running when another metadata change arrives,
            // so only the newest metadata is applied.
            allCustomMetadata.drop(1).collectLatest {
                MetadataChangeHandler(this@MainViewModel)(it)
            }
        }

        // Remove downloaded update files, then check for updates if enabled.
        viewModelScope.launch(Dispatchers.IO) {
            // Downloaded update files are removed first, on every start, before any new check can
            // begin.
            container.updateRepository.deleteDownloaded()
            // Waits for the first real settings value, so the check follows the stored preference
            // and not the null placeholder.
            if (settings.filterNotNull().first().checkForUpdates) {
                checkAppUpdate()
            }
        }

        // Save the built-in default layouts.
        viewModelScope.launch(Dispatchers.IO) {
            // The defaults are saved on each creation under fixed ids, so the same ids are written
            // every time.
            container.onScreenLayoutRepository.save(
                id = "default_on_screen",
                name = "Default",
                layout = defaultOnScreenLayoutData(),
            )
            container.gamepadLayoutRepository.save(
                id = "default_gamepad",
                name = "Default",
                data = defaultGamepadLayoutData(),
            )
            // Runs after both saves finish, because the calls in this coroutine run in sequence.
            container.settingsRepository.selectDefaultInputLayoutsForFreshInstall()
        }

        // Keep a plain copy of the NSFW setting.
        viewModelScope.launch {
            // A plain field lets code that is not suspending read the setting without collecting
            // the flow.
            // A change also drops NSFW filters and cached picks and rebuilds search and home.
            NsfwContentFlow(settings.filterNotNull())
                .distinctUntilChanged()
                .collect(NsfwContentCollector(this@MainViewModel))
        }

        // Apply the download-notifications setting to the notifier.
        viewModelScope.launch {
            // DownloadNotificationsFlow reads the repository's settings flow directly, not the
            // null-started settings StateFlow.
            DownloadNotificationsFlow(container.settingsRepository.settings)
                .collect(DownloadNotificationsCollector(this@MainViewModel))
        }

        // Recheck the search index and rebuild search and home when the catalog game count
        // changes.
        viewModelScope.launch {
            // A plain local suffices because collectLatest runs each value in turn, so the flag is
            // read and written by one coroutine.
            var initial = true
            // Held in a BooleanRef so SearchCountCollector can read and change the flag across
            // emissions.
            val firstCount = Ref.BooleanRef().apply { element = true }
            // Both the -1 placeholder and the first real count are skipped for the index check.
            // For emissions -1, 120, 120, 135: drop(1) leaves 120, 120, 135;
            // distinctUntilChanged leaves 120, 135; 120 only clears the flag, and 135 triggers the
            // recheck. A count of zero never rechecks.
            gameCount.drop(1) // skip initial -1
                .distinctUntilChanged()
                .collectLatest { count ->
                    if (count > 0 && !initial) {
                        // Only a positive count after the first real one rechecks the index, so
                        // startup and an emptied catalog do not.
                        refreshSearchIndexState()
                    }
                    initial = false
                    // Called for every distinct count, the first included, with the shared flag
                    // and this view model.
                    SearchCountCollector(firstCount, this@MainViewModel)(count)
                }
        }

        // Sync frontends in the background.
        viewModelScope.launch(Dispatchers.IO) {
            // Runs once per view model on IO; its result is not used here.
            container.frontendSyncRepository.syncAll()
        }
    }

    /**
     * Written by refreshSearchIndexState on IO; databaseHighlight derives the banner state from
     * it.
     */
    val searchIndexPending = MutableStateFlow(false)
    /**
     * True only when the index is pending, settings have loaded and the user has not dismissed the
     * refresh prompt. A null settings value gives false.
     */
    val databaseHighlight = combine(searchIndexPending, settings) { pending, currentSettings ->
        pending && currentSettings != null && !currentSettings.databaseRefreshDismissed
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    init {
        // Called from this second init block because searchIndexPending, which the call writes, is
        // declared only just above, and initializers run in declaration order.
        refreshSearchIndexState()
    }

    /**
     * An id starting with "playlist:" is looked up in the given shelves, giving an empty list when
     * not found. Any other id gives the current random picks.
     */
    fun shelfGames(shelfId: String, playlistShelves: List<GameShelfData>): List<GameEntity> =
        if (shelfId.startsWith("playlist:")) playlistShelves.firstOrNull { it.id == shelfId }?.games.orEmpty() else randomPicks.value

    /**
     * A "playlist:" id whose shelf is missing falls back to the generic playlist string instead of
     * a blank title.
     */
    fun shelfTitle(shelfId: String, playlistShelves: List<GameShelfData>): String =
        if (shelfId.startsWith("playlist:")) playlistShelves.firstOrNull { it.id == shelfId }?.title ?: container.appContext.getString(R.string.playlist)
        else container.appContext.getString(R.string.random_picks)

    /**
     * Returns one page and whether the end is reached. Metadata, overrides and settings are read
     * once, as they are when the call starts.
     */
    private suspend fun searchPage(search: String, filters: SearchFilters, offset: Int, includeAdult: Boolean): SearchPageResult {
        val customMetadataByGameId = allCustomMetadata.value.associateBy { it.gameId }
        val newgroundsMeta = allNewgroundsMetadata.value
        val overrides = allGameOverrides.value
        val s = settings.value
        // Likes are filtered in memory: all liked games are loaded by id, rewritten with metadata,
        // then ranked, filtered and sliced here.
        if (filters.myLikes) {
            val parsed = parseCatalogSearch(search)
            // The ids come from the current liked set, so a like added during a search is not seen
            // until the next search.
            val liked = container.gameRepository.gamesByIds(likedIds.value.toList())
                .map { it.withCustomMetadata(customMetadataByGameId[it.id]) }
                .withNewgroundsMetadata(newgroundsMeta, overrides, s)
            // With no search terms, liked games keep the repository order. Otherwise non-matches
            // are dropped and the rest are ordered by rank, then unmatched title terms, then title
            // position, then title.
            val results = if (parsed.terms.isEmpty()) liked else liked.mapNotNull { game -> scoreCatalogSearch(parsed, searchDocument(GameGridEntry.Catalog(game)))?.let { game to it } }.sortedWith(SearchPageTitleComparator(SearchPageTitlePositionComparator(SearchPageUnmatchedTermsComparator(SearchPageRankComparator<Pair<GameEntity, CatalogSearchScore>>())))).map { it.first }
            // Installed games are the scope so the installed filter works. With terms,
            // preserveOrder keeps the rank order when sorting by title.
            val filtered = filterGames(results, installedGames.value, filters, preserveOrder = parsed.terms.isNotEmpty())
            // The whole list is sliced by offset. With 25 matches and SEARCH_PAGE at 20: offset 0
            // gives 20 games and 20 < 25, so more remain; offset 20 gives 5 and 40 >= 25 ends
            // paging.
            return SearchPageResult(filtered.drop(offset).take(SEARCH_PAGE), offset + SEARCH_PAGE >= filtered.size)
        }

        // Built with noneLabel so the catalog query can treat the "none" option the same way the
        // in-memory filters do.
        val catalogFilter = filters.toCatalogFilter(noneLabel)
        if (search.isBlank()) {
            // With no query text the database pages the catalog itself, so each call fetches only
            // the rows at this offset.
            val page = container.gameRepository.filteredCatalogPage(catalogFilter, SEARCH_PAGE, offset, includeAdult)
            // withVisibleCustomMetadata may return null, and mapNotNull drops those games from the
            // page.
            val mappedPage = page.mapNotNull { game -> game.withVisibleCustomMetadata(customMetadataByGameId[game.id], includeAdult) }
                .withNewgroundsMetadata(newgroundsMeta, overrides, s)
            // The end is judged by the raw page size, before games were dropped, so a page thinned
            // by hidden games does not end paging early.
            return SearchPageResult(mappedPage, page.size < SEARCH_PAGE)
        }

        // Only the first page runs the ranked query, capped at RANKED_SEARCH_CAP results; later
        // pages reuse the cached list.
        if (offset == 0) {
            val results = container.gameRepository.searchGames(search, catalogFilter, RANKED_SEARCH_CAP, includeAdult)
                .map { it.withCustomMetadata(customMetadataByGameId[it.id]) }
                .withNewgroundsMetadata(newgroundsMeta, overrides, s)
            // If this search was cancelled, ensureActive throws before the write, so a replaced
            // search cannot overwrite the newer one's cached results.
            coroutineContext.ensureActive()
            rawSearchResults = results
        }
        // Filtering runs again on every page over the whole cached list, so the same offset always
        // refers to the same filtered position.
        val filtered = filterGames(rawSearchResults, installedGames.value, filters, preserveOrder = true)
        return SearchPageResult(filtered.drop(offset).take(SEARCH_PAGE), offset + SEARCH_PAGE >= filtered.size)
    }

    /**
     * Gives the title of either kind of entry; the entry comparators receive this view model and
     * can call it.
     */
    internal fun entryTitle(entry: GameGridEntry) = when (entry) {
        is GameGridEntry.Catalog -> entry.game.title
        is GameGridEntry.Custom -> entry.game.title
    }

    /**
     * Adapts both entry kinds to the single search document type. Custom games have no alternate
     * titles, publisher, series, tags or play mode, and their sourceUrl serves as source.
     */
    private fun searchDocument(entry: GameGridEntry) = when (entry) {
        is GameGridEntry.Catalog -> CatalogSearchDocument(
            id = entry.game.id,
            title = entry.game.title,
            alternateTitles = entry.game.alternateTitles,
            developer = entry.game.developer,
            publisher = entry.game.publisher,
            series = entry.game.series,
            tags = entry.game.tags,
            platform = entry.game.platform,
            playMode = entry.game.playMode,
            source = entry.game.source,
            description = entry.game.description
        )
        is GameGridEntry.Custom -> CatalogSearchDocument(
            id = entry.game.id,
            title = entry.game.title,
            alternateTitles = emptyList(),
            developer = entry.game.developer,
            publisher = "",
            series = "",
            tags = emptyList(),
            platform = entry.game.platform,
            playMode = "",
            source = entry.game.sourceUrl,
            description = entry.game.description
        )
    }

    fun acceptAndSync() {
        // Forces a full Flash sync. Because syncDatabase adds the ready platforms, any already
        // set-up platform is also rebuilt.
        syncDatabase(CatalogPlatform.FLASH, true)
    }

    fun finishOnboarding() {
        // Each of these setters launches a coroutine and returns at once; the change appears when
        // the settings flow emits again.
        viewModelScope.launch { container.settingsRepository.setOnboardingAccepted() }
    }

    fun setDeveloperSettings(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setDeveloperSettings(enabled) }
    }

    fun setLogsFolderUri(uri: String) {
        viewModelScope.launch { container.settingsRepository.setLogsFolderUri(uri) }
    }

    fun setLogLevel(level: AppLogLevel) {
        viewModelScope.launch { container.settingsRepository.setLogLevel(level) }
    }

    fun clearDatabaseSetupError() {
        // Clears only the text; a sync that is still running may write new messages afterwards.
        syncError.value = ""
        syncMessage.value = ""
    }

    fun refreshSearchIndexState() {
        // The repository answer is read on IO and written straight into the flow, which
        // databaseHighlight then combines with settings.
        viewModelScope.launch(Dispatchers.IO) {
            searchIndexPending.value = container.gameRepository.searchIndexPending()
        }
    }

    fun dismissDatabaseRefresh() {
        viewModelScope.launch(Dispatchers.IO) {
            // Once dismissed, databaseHighlight stays false even while the index is pending.
            container.settingsRepository.setDatabaseRefreshDismissed(true)
        }
    }

    fun forceFullDatabaseUpdate(platform: CatalogPlatform) {
        // J2ME has its own database and task, so it is rebuilt alone.
        if (platform == CatalogPlatform.J2ME) {
            syncDatabase(CatalogPlatform.J2ME, true)
        } else {
            // Rebuild the requested platform together with every platform already set up
            syncFlashpointDatabase(
                CatalogPlatform.flashpointPlatforms.filter {
                    // With FLASH ready and another platform requested, both go in the set, in
                    // flashpointPlatforms order, and both are rebuilt fully.
                    it == platform || settings.value?.databaseReady(it) == true
                }.toSet(),
                true
            )
        }
    }

    fun resumeDatabaseSync() {
        // Without a saved checkpoint there is nothing to resume, and the call does nothing.
        val checkpoint = settings.value?.dbSyncCheckpoint ?: return
        // Prefer the checkpoint's modules, then the ready platforms, then Flash alone
        val platforms = CatalogPlatform.flashpointPlatforms.filter {
            // The checkpoint's modules are matched by platform id.
            it.id in checkpoint.modules
        }.toSet().ifEmpty {
            CatalogPlatform.flashpointPlatforms.filter {
                settings.value?.databaseReady(it) == true
            }.toSet()
        }
        // When no module and no ready platform is found, Flash alone is synced. A checkpoint whose
        // after value is zero or below resumes as a full sync.
        syncFlashpointDatabase(
            platforms.ifEmpty { linkedSetOf(CatalogPlatform.FLASH) },
            checkpoint.after <= 0L
        )
    }

    /**
     * J2ME is enqueued as its own task. Any other platform joins one flashpoint sync together with
     * every platform already ready.
     */
    fun syncDatabase(
        platform: CatalogPlatform,
        forceFull: Boolean = false
    ) {
        if (platform == CatalogPlatform.J2ME) {
            // The task id is the one cancelDatabaseSync cancels, and the work runs runDatabaseSync
            // for J2ME alone.
            container.downloadRepository.enqueueTask(
                "database:kahvibreak",
                "Kahvibreak database",
                "J2ME catalog",
                CatalogPlatform.J2ME.id,
                DownloadItemKind.KAHVIBREAK_DATABASE,
                false
            ) { progress -> runDatabaseSync(CatalogPlatform.J2ME, setOf(CatalogPlatform.J2ME), forceFull, progress) }
        } else {
            // Ready platforms are added so a sync of one module does not leave the others out of
            // the run; forceFull applies to all of them.
            syncFlashpointDatabase(
                setOf(platform) + CatalogPlatform.flashpointPlatforms.filter { settings.value?.databaseReady(it) == true },
                forceFull
            )
        }
    }

    fun syncFlashpointDatabase(modules: Set<CatalogPlatform>, forceFullSync: Boolean = false) {
        // Non-flashpoint platforms are dropped, so a set holding only J2ME enqueues nothing.
        val normalizedModules = modules.filterTo(mutableSetOf()) { it in CatalogPlatform.flashpointPlatforms }
        if (normalizedModules.isEmpty()) return
        // The subtitle lists the module ids joined with " · ", and the task is filed under the
        // Flash platform id.
        container.downloadRepository.enqueueTask(
            "database:flashpoint",
            "Flashpoint database",
            normalizedModules.joinToString(separator = " · ") { module -> module.id },
            CatalogPlatform.FLASH.id,
            DownloadItemKind.FLASHPOINT_DATABASE,
            false,
        ) { progress ->
            runDatabaseSync(CatalogPlatform.FLASH, normalizedModules, forceFullSync, progress)
        }
    }

    /**
     * Runs inside the download task, reporting to the UI flows and to the task's progress. The
     * finally block clears the syncing flags on success, failure and cancellation alike.
     */
    private suspend fun runDatabaseSync(
        platform: CatalogPlatform,
        modules: Set<CatalogPlatform>,
        forceFullSync: Boolean,
        progress: io.pelnoria.swiff.data.repository.DownloadProgress,
    ): Result<Unit> {
        // Read but not used below; the failure branch fetches the same string again.
        val failureMessage = container.appContext.getString(R.string.database_sync_failed)
        try {
            syncing.value = true
            syncingPlatform.value = platform
            syncError.value = ""
            syncMessage.value = container.appContext.getString(R.string.sync_downloading_flashpoint_database)
            // The log line records the platform, the modules and whether a full sync was asked
            // for.
            Log.d("Database", "Sync requested from UI platform=${platform.id} modules=${modules.joinToString { it.id }} forceFull=$forceFullSync")
            // Each progress message is stored raw, then simplified for the queue. "Reading 1200
            // games (45%)" shows "Reading 1200 games" and sets progress 45 of 100; "Unpacking
            // (7%)" shows "Unpacking" at 7; text without a percent switches the task to the
            // downloading stage.
            val onProgress: suspend (String) -> Unit = { message ->
                syncMessage.value = message
                val rawVisibleCount = Regex("""Reading\s+(\d+)\s+games""").find(message)
                    ?.groupValues
                    ?.getOrNull(1)
                val visibleCount = rawVisibleCount?.let { "Reading $it games" }
                progress.updateMessage(
                    visibleCount
                        ?: message.replace(Regex("""\s*\(\d{1,3}%\)"""), "")
                )
                val percent = Regex("""(\d{1,3})%""").find(message)
                    ?.groupValues
                    ?.getOrNull(1)
                    ?.toLongOrNull()
                if (percent == null) {
                    progress.updateStage(DownloadStage.DOWNLOADING)
                } else {
                    // The regex accepts up to three digits, so a value such as 250 is clamped to
                    // 100 before it reaches the progress bar.
                    progress.update(percent.coerceIn(0, 100), 100)
                }
            }
            // J2ME syncs through its own repository; every other platform goes through the module
            // sync, which fully resyncs all requested modules when forced and none otherwise.
            val result = if (platform == CatalogPlatform.J2ME) {
                container.j2meCatalogRepository.sync(forceFull = forceFullSync, onProgress = onProgress)
            } else {
                container.gameRepository.syncDatabaseModules(
                    requestedPlatforms = modules,
                    fullResync = if (forceFullSync) modules else emptySet(),
                    onProgress = onProgress,
                )
            }
            // On success the message shows the synced game count and the error text is cleared.
            result.onSuccess { count ->
                syncMessage.value = container.appContext.getString(R.string.sync_flash_games_ready, count)
                syncError.value = ""
            }.onFailure { exception ->
                syncMessage.value = exception.message ?: container.appContext.getString(R.string.database_sync_failed)
                syncError.value = exception.message.orEmpty()
            }
            // The follow-up steps run only after a successful sync; a failed sync still refreshes
            // home below.
            if (result.isSuccess) {
                // Installed games are recovered after each successful sync, once the catalog has
                // changed.
                container.downloadRepository.recoverInstalledGames()
                if (platform == CatalogPlatform.J2ME) {
                    // After a J2ME sync only its own count is reset; the flashpoint counts are
                    // left as they were.
                    updateCount(platform).value = 0
                } else {
                    // Synced modules become up to date (0), and the other flashpoint platforms
                    // become unknown (null). With modules {FLASH}, FLASH shows 0 and every other
                    // flashpoint platform shows nothing.
                    CatalogPlatform.flashpointPlatforms.forEach { flashpointPlatform ->
                        updateCount(flashpointPlatform).value = if (flashpointPlatform in modules) 0 else null
                    }
                }
                syncCompleted.value += 1
                refreshSearchIndexState()
            }
            // Home is rebuilt after success and failure alike, so the featured game and picks
            // match the catalog on disk.
            refreshHome()
            // The game count is dropped; callers only learn whether the sync succeeded.
            return result.map { }
        } finally {
            syncing.value = false
            syncingPlatform.value = null
        }
    }

    /** Cancel an in-flight database sync. */
    fun cancelDatabaseSync() {
        // Cancel both database downloads.
        viewModelScope.launch {
            // Both task ids are cancelled, whichever sync is running, and the results of the calls
            // are not checked.
            container.downloadRepository.cancelDownload("database:flashpoint")
            container.downloadRepository.cancelDownload("database:kahvibreak")
        }
        // The flags are cleared at once, without waiting for the finally block of the sync being
        // cancelled.
        syncing.value = false
        syncingPlatform.value = null
        // Remove the partial import batches left by the cancelled sync.
        viewModelScope.launch(Dispatchers.IO) {
            // The same batches folder is counted in the checkpoint size reported by
            // managedDataSizes.
            File(container.appContext.filesDir, "database/batches").deleteRecursively()
        }
    }

    fun updateCount(platform: CatalogPlatform): MutableStateFlow<Int?> {
        // Both maps have an entry for every CatalogPlatform, so getValue finds every platform.
        return updateCounts.getValue(platform)
    }

    fun gameCount(platform: CatalogPlatform): StateFlow<Int> {
        return gameCounts.getValue(platform)
    }

    /** One-time check for updates on all platforms with databases. */
    fun checkDatabaseUpdates() {
        // The flag is set before launching, so a second call returns here even while the first
        // check is still running.
        if (updatesChecked) return
        updatesChecked = true
        viewModelScope.launch(Dispatchers.IO) {
            // Another check already running makes this one end without changing any counts.
            if (checkingUpdates.value) return@launch
            checkingUpdates.value = true
            // Only flashpoint platforms whose database has been initialized are checked.
            val platforms = CatalogPlatform.flashpointPlatforms
                .filter { container.gameRepository.isPlatformInitialized(it) }
            // With no initialized flashpoint platform, every flashpoint count becomes unknown and
            // no remote check is made.
            if (platforms.isEmpty()) {
                CatalogPlatform.flashpointPlatforms.forEach { updateCount(it).value = null }
            } else {
                // The platform synced least recently is probed; the count is shown on the first platform.
                val primary = platforms.minBy { settings.value?.lastDbSync(it) ?: 0L }
                // A cancellation is rethrown so the coroutine stops; any other throwable becomes a
                // failed Result.
                val result = try {
                    Result.success(container.gameRepository.checkDatabaseUpdates(primary))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                // The single count goes to the first platform in list order, not necessarily to
                // the one probed, and the rest get 0. With [FLASH, X] and 3 updates, FLASH shows 3
                // and X shows 0.
                result.onSuccess { count ->
                    platforms.forEachIndexed { index, platform ->
                        updateCount(platform).value = if (index == 0) count else 0
                    }
                }
                // A failure leaves the counts as they were and shows the message.
                result.onFailure { e ->
                    syncError.value = e.message ?: ""
                }
            }
            // J2ME is checked after the flashpoint probe, whatever its outcome.
            checkPlatformUpdates(CatalogPlatform.J2ME)
            // The flag is cleared before the auto-update, so syncs started there do not count as
            // an update check.
            checkingUpdates.value = false

            // Uses the counts just written. Any sync it starts goes to the download queue, not
            // this coroutine.
            autoUpdateDatabases()
        }
    }

    /** Automatically update every platform that has pending updates (when the setting is on). */
    private fun autoUpdateDatabases() {
        // Nothing happens when settings are not loaded yet or auto-update is off.
        val auto = settings.value
        if (auto == null || !auto.autoUpdateDatabases) return
        // Unknown counts add 0. Counts 3, 0 and null give 3, which starts a sync of the ready
        // flashpoint platforms.
        val flashpointTodo = CatalogPlatform.flashpointPlatforms.sumOf { updateCount(it).value ?: 0 }
        if (flashpointTodo > 0) {
            val platforms = CatalogPlatform.flashpointPlatforms
                .filter { settings.value?.databaseReady(it) == true }
                .toSet()
            if (platforms.isNotEmpty()) {
                // All ready flashpoint platforms sync in one task, without a forced full sync.
                syncFlashpointDatabase(platforms)
            }
        }
        val j2me = CatalogPlatform.J2ME
        // J2ME is handled apart, since its updates come from a separate check.
        if ((updateCount(j2me).value ?: 0) > 0) {
            syncDatabase(j2me)
        }
    }

    /** Checks [platform] alone for database updates. */
    fun checkDatabaseUpdates(platform: CatalogPlatform) {
        // Unlike the no-argument form, this runs every time and ignores checkingUpdates.
        viewModelScope.launch(Dispatchers.IO) { checkPlatformUpdates(platform) }
    }

    fun checkAndSyncDatabase(platform: CatalogPlatform) {
        // The check runs only when no other check is running; the finally block clears the flag on
        // every exit.
        viewModelScope.launch(Dispatchers.IO) {
            if (checkingUpdates.value) return@launch
            checkingUpdates.value = true
            try {
                // An uninitialized platform has nothing to compare, so its first download starts
                // at once without a remote check.
                if (!container.gameRepository.isPlatformInitialized(platform)) {
                    // An uninitialized platform gets a null count and is never checked remotely:
                    // its first download starts at once.
                    updateCount(platform).value = null
                    syncDatabase(platform)
                    return@launch
                }

                // J2ME asks for a new catalog release; flashpoint platforms ask for database
                // updates.
                runCatching {
                    if (platform == CatalogPlatform.J2ME) {
                        container.j2meCatalogRepository.checkForNewRelease()
                    } else {
                        container.gameRepository.checkDatabaseUpdates(platform)
                    }
                }
                    .onSuccess { count ->
                        updateCount(platform).value = count
                        // Only a positive count starts a sync, which then includes every ready
                        // flashpoint platform.
                        if (count > 0) syncDatabase(platform)
                    }
                    .onFailure { error ->
                        if (error is CancellationException) throw error
                        // A failure keeps the previous count and shows the message. Cancellation
                        // is rethrown first so the coroutine stops.
                        syncError.value = error.message.orEmpty()
                    }
            } finally {
                checkingUpdates.value = false
            }
        }
    }

    /**
     * The shared single-platform check, used by checkDatabaseUpdates for one platform and for
     * J2ME. It writes the count or the error and starts no sync.
     */
    private suspend fun checkPlatformUpdates(platform: CatalogPlatform) {
        if (!container.gameRepository.isPlatformInitialized(platform)) {
            updateCount(platform).value = null
            return
        }

        runCatching {
            if (platform == CatalogPlatform.J2ME) {
                container.j2meCatalogRepository.checkForNewRelease()
            } else {
                container.gameRepository.checkDatabaseUpdates(platform)
            }
        }
            .onSuccess { count -> updateCount(platform).value = count }
            .onFailure { error ->
                if (error is CancellationException) throw error
                syncError.value = error.message.orEmpty()
            }
    }

    fun applySearchFilters(filters: SearchFilters) {
        // The new filters are stored before the search starts, since submitSearch reads them from
        // the flow.
        searchFilters.value = filters
        submitSearch()
    }

    fun applyLibraryFilters(filters: SearchFilters) {
        libraryFilters.value = filters
    }

    /**
     * Everything the request needs is copied before launching, so typing or changing filters while
     * it runs does not change this request.
     */
    fun submitSearch() {
        searchJob?.cancel()
        // The new token makes results of any older request stale, including a loadMoreSearch page
        // still in flight.
        val requestToken = ++searchToken
        val requestQuery = queryInput.value.trim()
        val requestFilters = searchFilters.value
        val requestHideNsfw = hideNsfwContent
        submittedQuery.value = requestQuery
        searchLoading.value = true
        // A fresh state with loading set clears the old results at once, so old items do not show
        // under the new query.
        searchCatalog.value = CatalogState(loading = true)
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            // Cancellation is rethrown in onFailure, so a search replaced by a newer one is not
            // reported as an error.
            runCatching {
                searchPage(
                    requestQuery,
                    requestFilters,
                    0,
                    requestHideNsfw,
                )
            }.onSuccess { page ->
                withContext(Dispatchers.Main) {
                    showSearchResult(
                        requestToken = requestToken,
                        requestHideNsfw = requestHideNsfw,
                        page = page,
                    )
                }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                Log.e("Database", "Search failed: ${error.message}", error)
                withContext(Dispatchers.Main) {
                    showSearchError(
                        requestHideNsfw = requestHideNsfw,
                    )
                }
            }
        }
    }

    fun loadMoreSearch() {
        // Loading more is refused while a page is loading or after the last page.
        val loading = searchCatalog.value.loading || searchCatalog.value.endReached
        if (loading) {
            return
        }
        // The token lets late results from an older search be ignored.
        val token = ++searchToken
        // The offset saved with the current results; searchPage uses it for the database offset or
        // to slice the cached list.
        val sourceOffset = searchCatalog.value.sourceOffset
        val filters = searchFilters.value
        val hideNsfw = hideNsfwContent
        // Only the loading flag changes, so the items already shown stay on screen.
        searchCatalog.value = searchCatalog.value.copy(loading = true)
        searchJob =
            viewModelScope.launch(Dispatchers.IO) {
                // submittedQuery is read when the coroutine runs, not when the call was made.
                runCatching { searchPage(submittedQuery.value, filters, sourceOffset, hideNsfw) }
                    .onSuccess { page ->
                        withContext(Dispatchers.Main) { showSearchPage(token, hideNsfw, page, sourceOffset) }
                    }
                    .onFailure { error ->
                        if (error is CancellationException) throw error
                        Log.e("Database", "Search page failed: ${error.message}", error)
                        // A failed page goes to markSearchEnded with its token.
                        withContext(Dispatchers.Main) { showSearchFailure(token, hideNsfw) }
                    }
            }
    }

    // Each search outcome is applied only while it still belongs to the current search.
    private fun showSearchResult(requestToken: Int, requestHideNsfw: Boolean, page: SearchPageResult) =
        SearchResultsUpdate(requestToken, this, requestHideNsfw, page).execute()

    private fun showSearchError(requestHideNsfw: Boolean) = SearchResetUpdate(requestHideNsfw, this).execute()

    private suspend fun showSearchPage(token: Int, hideNsfw: Boolean, page: SearchPageResult, offset: Int) =
        appendSearchPage(token, this, hideNsfw, page, offset)

    private suspend fun showSearchFailure(token: Int, hideNsfw: Boolean) = markSearchEnded(token, this, hideNsfw)

    /**
     * The options are loaded for every platform, as the empty platformId is passed, with the
     * current NSFW setting.
     */
    internal fun loadFilterOptions() {
        if (filterOptionsJob?.isActive == true) return
        filterOptionsJob =
            viewModelScope.launch(Dispatchers.IO) {
                val hideNsfw = hideNsfwContent
                val options = container.gameRepository.filterOptions(platformId = "", hideNsfw = hideNsfw)
                // Drop the options if the NSFW setting changed while loading.
                if (hideNsfw == hideNsfwContent) searchFilterOptions.value = options
            }
    }

    fun ensureFilterOptions() {
        // Loads only while the options are empty, so an open filter sheet does not query each
        // time.
        if (searchFilterOptions.value.isEmpty) loadFilterOptions()
    }

    fun prepareSearch() {
        // Only the first call searches; later calls keep whatever search state exists.
        if (searchPrepared) return
        searchPrepared = true
        submitSearch()
    }

    /**
     * Rebuilds the featured game and random picks. Each change of settings or NSFW value during
     * the run makes it end early without writing stale results.
     */
    fun refreshHome() {
        homeRefreshJob?.cancel()
        homeRefreshJob = viewModelScope.launch(Dispatchers.IO) {
            val gotdSetting = settings.value
            // With the database not ready or no catalog games, home is cleared and marked loaded,
            // so homeReady does not wait for content that cannot come.
            if (gotdSetting?.databaseReady != true || gameCount.value <= 0) {
                gameOfTheDay.value = null
                randomQueue.value = emptyList()
                randomPicks.value = emptyList()
                homeContentLoaded.value = true
                return@launch
            }
            // Copies taken once; the NSFW value is compared again after each slow step.
            val hideNsfw = hideNsfwContent
            val customMetadataById = allCustomMetadata.value.associateBy { it.gameId }

            // A null setting counts as enabled, since only an explicit false turns the feature
            // off.
            val gotdEnabled = settings.value?.showGameOfTheDay != false
            val gotd = if (gotdEnabled)
                // This first lookup passes false; the second lookup below, made only on the first
                // refresh of a new date, passes true.
                container.gameRepository.gameOfTheDay(hideNsfw, false)?.let { featured ->
                    val metadata = customMetadataById[featured.game.id]
                    // A null from withVisibleCustomMetadata drops the featured game entirely.
                    val sanitizedGame = featured.game.withVisibleCustomMetadata(metadata, hideNsfw)
                    sanitizedGame?.let { featured.copy(game = it) }
                }
            else null
            // A changed NSFW setting means this run is stale; it stops without writing or marking
            // home loaded.
            if (hideNsfw != hideNsfwContent) return@launch
            gameOfTheDay.value = gotd
            // A non-blank logo URL is queued with Coil at size 320, so the image can load before
            // the card is shown.
            gotd?.game?.logoUrl?.takeIf { it.isNotBlank() }?.let {
                coil.Coil.imageLoader(container.appContext)
                    .enqueue(
                        coil.request.ImageRequest.Builder(container.appContext)
                            .data(it).size(320).build()
                    )
            }

            // The first roll builds a new queue, and joining waits for the picks before home can
            // be marked loaded.
            val randomWork = rollRandomGames(first = true)
            randomWork.join()
            // Home is marked loaded now only when a game was found or the feature is off;
            // otherwise it waits for the lookup below.
            if (gotd != null || !gotdEnabled) homeContentLoaded.value = true

            // On the first refresh of a new day, resolve that day's game and remember the date.
            val todayIso =
                java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                    .format(java.util.Date())
            // The date is formatted as yyyy-MM-dd with the US locale in the device's time zone,
            // and compared with the stored date.
            val sameDayBoot = container.settingsRepository.gotdCheckedDate() == todayIso
            val resolvedToday = if (gotdEnabled && !sameDayBoot)
                container.gameRepository.gameOfTheDay(hideNsfw, true)?.let { featured ->
                    val metadata = customMetadataById[featured.game.id]
                    val sanitizedGame = featured.game.withVisibleCustomMetadata(metadata, hideNsfw)
                    sanitizedGame?.let { featured.copy(game = it) }
                }
            else null
            if (hideNsfw != hideNsfwContent) return@launch
            // With the feature off, or when today's date was already stored, the first result
            // stands and the run ends.
            if (!gotdEnabled || sameDayBoot) {
                homeContentLoaded.value = true
                return@launch
            }
            // The date is stored before the game is shown, so later refreshes the same day skip
            // the second lookup.
            container.settingsRepository.setGotdCheckedDate(todayIso)
            val displayedFallback = gotd
            gameOfTheDay.value = resolvedToday
            // The logo is preloaded only when no game was shown before, since an earlier game had
            // its own logo queued.
            if (displayedFallback == null)
                resolvedToday?.game
                    ?.logoUrl
                    ?.takeIf { it.isNotBlank() }
                    ?.let {
                        coil.Coil.imageLoader(container.appContext)
                            .enqueue(
                                coil.request.ImageRequest.Builder(container.appContext)
                                    .data(it).size(320).build()
                            )
                    }
            // The last step marks loading finished even when today's lookup found no game.
            homeContentLoaded.value = true
        }
    }

    /**
     * Keeps a queue of random games and shows its first eight. Each roll drops the eight shown and
     * refills when 30 or fewer remain: a queue of 40 keeps 32, a queue of 30 keeps 22 and adds up
     * to 60 more.
     */
    fun rollRandomGames(first: Boolean = false): Job = viewModelScope.launch(Dispatchers.IO) {
        val hideNsfw = hideNsfwContent
        // A first roll starts from nothing. Otherwise, games the current setting hides are removed
        // from the queue.
        val remaining = if (first) emptyList() else randomQueue.value.drop(8)
            .filterNot { hideNsfw && isNsfwContent(it.tags) }
        val customMetadataById = allCustomMetadata.value.associateBy { it.gameId }
        // Games are rewritten with their metadata under the NSFW value taken at the start, and a
        // null result drops the game.
        fun List<GameEntity>.withVisibleCustomMetadata(): List<GameEntity> = mapNotNull {
            val metadata = customMetadataById[it.id]
            it.withVisibleCustomMetadata(metadata, hideNsfw)
        }
        val next = if (remaining.size <= 30)
            remaining + container.gameRepository.randomGames(60, hideNsfw).withVisibleCustomMetadata()
        else remaining
        // A change of the NSFW setting during the fetch discards the new queue.
        if (hideNsfw != hideNsfwContent) return@launch
        randomQueue.value = next
        randomPicks.value = next.take(8)
    }

    fun downloadGames(games: List<GameEntity>, onComplete: (Boolean, String?) -> Unit = { _, _ -> }) {
        // The callback runs in viewModelScope, on the main dispatcher, with the failure message
        // when there is one.
        viewModelScope.launch {
            val result = container.downloadRepository.downloadGames(games)
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun deleteDownloadedGames(games: List<GameEntity>, onComplete: (Boolean, String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            io.pelnoria.swiff.ui.state.deleteDownloadedGames(onComplete, games, this@MainViewModel)
        }
    }

    /** Deletes a catalog game's files, or a custom game with its playlist entries and like. */
    fun deleteManagedGame(
        gameId: String,
        custom: Boolean,
        onComplete: (Boolean, String?) -> Unit = { _, _ -> },
    ) {
        viewModelScope.launch {
            io.pelnoria.swiff.ui.state.deleteManagedGame(this@MainViewModel, custom, gameId, onComplete)
        }
    }

    /**
     * With no filter active every playlist matches. Otherwise a playlist matches only when at
     * least one of its loaded games passes the filters.
     */
    fun playlistMatches(playlist: PlaylistEntity, filters: SearchFilters): Boolean {
        // The filters count as active when any of them is set or the platform set differs from the
        // visible platforms. The default set alone leaves every playlist shown.
        val filtersActive = filters.myLikes || filters.installed || filters.developers.isNotEmpty() ||
            filters.publishers.isNotEmpty() || filters.series.isNotEmpty() || filters.playModes.isNotEmpty() ||
            filters.tags.isNotEmpty() || filters.platforms != DeviceArchitecture.visiblePlatformIds
        if (!filtersActive) return true
        // An empty playlist cannot match an active filter.
        if (playlist.gameIds.isEmpty()) return false
        // Games come from the playlistGames cache, so a playlist whose games are not loaded yet
        // does not match.
        return filterGames(playlistGames.value[playlist.id].orEmpty(), installedGames.value, filters).isNotEmpty()
    }

    fun createPlaylist(title: String, onComplete: (PlaylistEntity?) -> Unit = {}) {
        viewModelScope.launch(Dispatchers.IO) {
            // The owner is read on IO; without a Newgrounds login it is "You!".
            val owner = if (container.newgroundsRepository.hasLogin()) {
                container.newgroundsRepository.accountName()
            } else {
                "You!"
            }
            val playlist = container.playlistRepository.create(title, owner)
            withContext(Dispatchers.Main) {
                // A failed create reports null.
                createPlaylistReport(onComplete, playlist)
            }
        }
    }

    fun updatePlaylist(
        playlist: PlaylistEntity,
        onComplete: (Boolean, String?) -> Unit = { _, _ -> },
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // runCatching turns a thrown save error into a failed Result for the callback.
            val result = runCatching { container.playlistRepository.save(playlist) }
            withContext(Dispatchers.Main) {
                PlaylistUpdateCallback(onComplete, result).execute()
            }
        }
    }

    fun addGamesToPlaylist(
        playlistId: String,
        gameIds: List<String>,
        onComplete: (Boolean, String?) -> Unit = { _, _ -> },
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The repository returns the result; AddGamesReporter reports it on the main thread.
            val result = container.playlistRepository.addGames(playlistId, gameIds)
            withContext(Dispatchers.Main) {
                AddGamesReporter(onComplete, result)(this)
            }
        }
    }

    fun removeGamesFromPlaylist(
        playlistId: String,
        gameIds: Set<String>,
        onComplete: (Boolean, String?) -> Unit = { _, _ -> },
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The removal and its report both happen inside RemoveGamesFromPlaylist, on IO.
            RemoveGamesFromPlaylist(playlistId, this@MainViewModel, gameIds, onComplete)()
        }
    }

    fun deletePlaylist(playlistId: String, onComplete: (Boolean, String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch(Dispatchers.IO) {
            // The delete result is reported on the main thread.
            val result = container.playlistRepository.delete(playlistId)
            withContext(Dispatchers.Main) {
                deletePlaylistComplete(onComplete, result)
            }
        }
    }

    fun exportPlaylist(
        playlist: PlaylistEntity,
        uri: Uri,
        onComplete: (Boolean, String?) -> Unit = { _, _ -> },
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.playlistRepository.export(playlist, uri)
            withContext(Dispatchers.Main) {
                exportPlaylistComplete(onComplete, result)
            }
        }
    }

    /**
     * Lists installed data packs for a game, newest id first. A pack missing from the game's data
     * rows is labeled by its id.
     */
    suspend fun installedDataPacks(gameId: String): List<InstalledDataPack> = withContext(Dispatchers.IO) {
        // An unknown game gives an empty list, not an error.
        val entity = container.gameRepository.findGame(gameId) ?: return@withContext emptyList()
        val removable = container.downloadRepository.removableGameDataIds(gameId)
        val gameData = container.gameRepository.gameData(gameId)
        container.downloadRepository
            .installedGameDataIds(entity, gameData)
            .sortedDescending()
            .map { dataId ->
                val data = gameData.firstOrNull { it.id == dataId }
                InstalledDataPack(
                    dataId,
                    data?.let { dataPackLabel(it) } ?: dataId.toString(),
                    removable.contains(dataId),
                )
            }
    }

    suspend fun extraDataPackCounts(): Map<String, Int> = withContext(Dispatchers.IO) {
        // Maps each installed game to its number of removable data packs, querying once per game.
        container.downloadRepository.installedStates().associate { state ->
            state.gameId to container.downloadRepository.removableGameDataIds(state.gameId).size
        }
    }

    fun deleteDataPack(gameId: String, dataId: Int, onComplete: (Boolean, String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val entity = container.gameRepository.findGame(gameId)
            // An unknown game gives a failure with a localized message instead of calling the
            // repository.
            val result = if (entity == null) {
                Result.failure(IllegalStateException(container.appContext.getString(R.string.game_not_found_local_database)))
            } else {
                container.downloadRepository.deleteGameData(entity, dataId)
            }
            // A deleted pack must no longer be the game's selected data pack.
            if (result.isSuccess && container.gameSettingsRepository.find(gameId)?.selectedGameDataId == dataId) {
                container.gameSettingsRepository.setSelectedGameDataId(gameId, null)
            }
            withContext(Dispatchers.Main) {
                // The callback gets an empty string instead of null when there is no message.
                onComplete(result.isSuccess, result.exceptionOrNull()?.message.orEmpty())
            }
        }
    }

  /** Deletes the platform's catalog and clears its pending update count. */
  fun deleteCatalog(
    platform: CatalogPlatform,
    onComplete: (Boolean, String?) -> Unit = { _, _ -> },
  ) {
    viewModelScope.launch {
      val result = container.gameRepository.deleteCatalog(platform)
      // The count is cleared whether or not the delete succeeded.
      updateCounts.getValue(platform).value = null
      onComplete(result.isSuccess, result.exceptionOrNull()?.message)
    }
  }

  fun deleteFlashpointCatalog(onFinished: (Boolean, String?) -> Unit = { _, _ -> }) {
    // The whole delete and its report happen in the top-level deleteFlashpointCatalog.
    viewModelScope.launch { io.pelnoria.swiff.ui.state.deleteFlashpointCatalog(onFinished, this@MainViewModel) }
  }

  fun clearFlashpointCheckpoint(onFinished: (Boolean, String?) -> Unit = { _, _ -> }) {
    // Runs clearFlashpointCheckpointJob in the view model scope.
    viewModelScope.launch { clearFlashpointCheckpointJob(onFinished) }
  }

  /**
   * Returns sizes in bytes keyed by the names the storage screen uses. Game entries are keyed
   * "game-" plus the id and custom games "custom-" plus the id.
   */
  suspend fun managedDataSizes(customGames: List<CustomGameEntity>): Map<String, Long> = withContext(Dispatchers.IO) {
    val context = container.appContext

    // The database size sums swiff.db and its -wal and -shm files, counting a missing file as 0.
    val database = listOf("", "-wal", "-shm")
      .sumOf { suffix -> context.getDatabasePath("swiff.db$suffix").takeIf(File::isFile)?.length() ?: 0L }
    mutableMapOf<String, Long>().apply {
      // Both catalogs live in the same database file, so each reports its whole size.
      put("database-flashpoint", database)
      put("database-kahvibreak", database)
      // The checkpoint entry adds the batches folder, which cancelDatabaseSync deletes, to the
      // database size.
      put(
        "database-flashpoint-checkpoint",
        database +
          context.filesDir.resolve("database").resolve("batches").directorySize(),
      )
      // Each runtime entry is the size of its folder; a missing folder counts as 0.
      put("runtime-rootfs", WinePaths.rootfs(context).directorySize())
      put("runtime-player", FlashProjector.store(context).directorySize())
      put("runtime-navigator", io.pelnoria.swiff.linux.FlashpointNavigator.browserStore(context).directorySize())
      put("runtime-flash-plugin", io.pelnoria.swiff.linux.FlashpointNavigator.pluginStore(context).directorySize())
      put("runtime-unity-plugin", io.pelnoria.swiff.linux.FlashpointNavigator.unityStore(context).directorySize())
      put("runtime-shockwave-player", io.pelnoria.swiff.linux.ShockwaveProjector.store(context).directorySize())

      // A size that cannot be read falls back to the larger of the recorded totals: totalBytes 0
      // and bytes 500 gives 500.
      container.downloadRepository.installedStates().forEach { game ->
        put(
          "game-${game.gameId}",
          runCatching { container.gameStorageRepository.contentSize(game.gameId, game.localPath) }
            .getOrDefault(game.totalBytes.coerceAtLeast(game.bytes)),
        )
      }
      // A custom game whose size cannot be read reports 0.
      customGames.forEach { game ->
        put("custom-${game.id}", runCatching { container.gameStorageRepository.contentSize(game.id, game.localSwfPath) }.getOrDefault(0L))
      }
    }
  }

  /**
   * Sums regular files under this directory. Links are not followed, so linked files are not
   * counted.
   */
  private fun File.directorySize(): Long {
    // A missing path or a plain file gives 0.
    if (!isDirectory) return 0L

    // use closes the walk stream, which keeps the directory handles open until closed; a file
    // whose size cannot be read adds 0.
    return Files.walk(toPath()).use { paths ->
      paths
        .filter { Files.isRegularFile(it, LinkOption.NOFOLLOW_LINKS) }
        .mapToLong { path -> runCatching { Files.size(path) }.getOrDefault(0L) }
        .sum()
    }
  }

    fun deleteRootfs(
        onComplete: (success: Boolean, error: String?) -> Unit
    ) {
        viewModelScope.launch {
            // The runtime state is refreshed after the delete whatever its result, so the screen
            // shows what is left.
            val result = container.linuxRuntimeRepository.deleteRootfs()
            linuxSetup.refreshRuntimeState()
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun deleteFlashPlayer(onComplete: (success: Boolean, error: String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            // The Flash plugin is only removed once the player itself was deleted.
            val result = container.linuxRuntimeRepository.deletePlayer().mapCatching {
                container.linuxRuntimeRepository.deleteFlashPlugin().getOrThrow()
            }
            // Player state is refreshed after each delete attempt, failed or not.
            linuxSetup.refreshPlayerState()
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun deleteNavigator(onComplete: (success: Boolean, error: String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            val result = container.linuxRuntimeRepository.deleteNavigator()
            linuxSetup.refreshPlayerState()
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun deleteShockwavePlayer(onComplete: (success: Boolean, error: String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            val result = container.linuxRuntimeRepository.deleteShockwavePlayer()
            linuxSetup.refreshPlayerState()
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun deleteUnityPlugin(onComplete: (success: Boolean, error: String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            val result = container.linuxRuntimeRepository.deleteUnityPlugin()
            linuxSetup.refreshPlayerState()
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun cancelDownload(gameId: String, onComplete: (success: Boolean, error: String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            // The same cancel call cancels database tasks by their ids in cancelDatabaseSync.
            val result = container.downloadRepository.cancelDownload(gameId)
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    /**
     * These lookups use the NSFW value at the time of the call.
     */
    suspend fun gamesWithTag(slug: String): List<GameEntity> =
        container.gameRepository.gamesWithTag(slug, hideNsfwContent)

    suspend fun gamesByDeveloper(name: String): List<GameEntity> =
        container.gameRepository.gamesByDeveloper(name, hideNsfwContent)

    suspend fun gamesByPublisher(name: String): List<GameEntity> =
        container.gameRepository.gamesByPublisher(name, hideNsfwContent)

    suspend fun gamesBySeries(slug: String): List<GameEntity> =
        container.gameRepository.gamesBySeries(slug, hideNsfwContent)

    suspend fun gamesByPlayMode(mode: String): List<GameEntity> =
        container.gameRepository.gamesByPlayMode(mode, hideNsfwContent)

    fun setDynamicColor(value: Boolean) { viewModelScope.launch { container.settingsRepository.setDynamicColor(value) } }
    fun setDownloadNotifications(value: Boolean) { viewModelScope.launch { container.settingsRepository.setDownloadNotifications(value) } }
    fun setCheckForUpdates(value: Boolean) {
        // Saving comes first; turning the option on then checks for an update at once.
        viewModelScope.launch {
            container.settingsRepository.setCheckForUpdates(value)
            if (value) checkAppUpdate()
        }
    }

    fun checkAppUpdate() {
        // Only the Idle state starts a check, so an offered, downloading or downloaded update is
        // never checked over.
        if (appUpdateState.value != AppUpdateState.Idle) return
        viewModelScope.launch(Dispatchers.IO) {
            appUpdateState.value = AppUpdateState.Checking
            // Waits for loaded settings, so the ignored version is the stored one.
            val ignoredVersion = settings.filterNotNull().first().ignoredUpdateVersion
            // A failed lookup counts as no release and returns the state to Idle.
            val release = container.updateRepository.latestRelease().getOrNull()
            // A release the user chose to ignore is treated as no update.
            appUpdateState.value = if (release == null || release.tag == ignoredVersion) AppUpdateState.Idle else AppUpdateState.Available(release)
        }
    }

    fun dismissAppUpdate() {
        // Only an offered update can be dismissed; a download or install in progress stays.
        if (appUpdateState.value is AppUpdateState.Available) appUpdateState.value = AppUpdateState.Idle
    }

    fun ignoreAppUpdate(release: AppRelease) {
        viewModelScope.launch {
            // The version is stored first, so the next check treats this release as no update.
            container.settingsRepository.setIgnoredUpdateVersion(release.tag)
            appUpdateState.value = AppUpdateState.Idle
        }
    }

    fun downloadAppUpdate(release: AppRelease) {
        // A second tap while downloading is ignored.
        if (appUpdateState.value is AppUpdateState.Downloading) return
        viewModelScope.launch(Dispatchers.IO) {
            // Progress starts at 0 of the release's listed APK size; the callback then replaces it
            // with the downloaded and total byte counts.
            appUpdateState.value = AppUpdateState.Downloading(release, 0L, release.apkSize)
            container.updateRepository.download(release) { downloaded, size ->
                appUpdateState.value = AppUpdateState.Downloading(release, downloaded, size)
            }.fold(
                onSuccess = { file -> appUpdateState.value = AppUpdateState.Downloaded(release, file, true) },
                onFailure = { error -> appUpdateState.value = AppUpdateState.Available(release, error.message.orEmpty()) }
            )
        }
    }

    /**
     * Clears the automatic-install mark, so the install prompt fires once for a download.
     */
    fun consumeAutomaticUpdateInstall() {
        val current = appUpdateState.value
        if (current is AppUpdateState.Downloaded && current.automaticInstall) {
            appUpdateState.value = current.copy(automaticInstall = false)
        }
    }

    fun markUpdateInstalling() {
        // Only a Downloaded state can move to Installing; any other state leaves the call without
        // effect.
        val current = appUpdateState.value as? AppUpdateState.Downloaded ?: return
        appUpdateState.value = AppUpdateState.Installing(current.release, current.file)
    }

    /**
     * When the installer returns, the state goes back to Downloaded with automaticInstall false,
     * so the prompt is not opened again on its own.
     */
    fun updateInstallationReturned() {
        val current = appUpdateState.value as? AppUpdateState.Installing ?: return
        appUpdateState.value = AppUpdateState.Downloaded(current.release, current.file, false)
    }

    fun cancelDownloadedUpdate() {
        val current = appUpdateState.value
        // The file is taken from a Downloaded or Installing state; any other state passes null.
        val file = (current as? AppUpdateState.Downloaded)?.file
            ?: (current as? AppUpdateState.Installing)?.file
        container.updateRepository.deleteDownloaded(file)
        appUpdateState.value = AppUpdateState.Idle
    }

    fun setAutoUpdateDatabases(value: Boolean) { viewModelScope.launch(Dispatchers.IO) { container.settingsRepository.setAutoUpdateDatabases(value) } }
    fun setNotifyDatabaseUpdates(value: Boolean) { viewModelScope.launch { container.settingsRepository.setNotifyDatabaseUpdates(value) } }

    fun setAskForTipOnStartup(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setAskForTipOnStartup(enabled)
        }
    }

    fun setShowGameOfTheDay(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setShowGameOfTheDay(enabled)
        }
    }

    @JvmName("storeHideNsfwContent")
    fun setHideNsfwContent(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setHideNsfwContent(enabled)
        }
    }

    fun setHomeCategories(order: List<String>, hidden: Set<String>) {
        viewModelScope.launch {
            container.settingsRepository.setHomeCategories(order, hidden)
        }
    }

    fun signInDiscord() {
        container.discordAccount.signIn()
    }

    fun signOutDiscord() {
        container.discordAccount.signOut()
    }

    fun dismissDiscordError() {
        container.discordAccount.dismissError()
    }

    /**
     * Reads the stored login once and pushes it into the three flows; a missing icon becomes an
     * empty string.
     */
    fun refreshNewgroundsLogin() {
        newgroundsLoggedIn.value = container.newgroundsRepository.hasLogin()
        newgroundsAccountName.value = container.newgroundsRepository.accountName()
        newgroundsProfileIconPath.value = container.newgroundsRepository.cachedProfile()?.iconPath
            .orEmpty()
    }

    /**
     * Refreshes the profile on IO. A null profile leaves the stored name and cached icon in place.
     */
    fun refreshNewgroundsAccount() {
        viewModelScope.launch(Dispatchers.IO) {
            val profile = container.newgroundsRepository.refreshProfile()
            newgroundsLoggedIn.value = container.newgroundsRepository.hasLogin()
            // Fall back to the stored account name / cached icon when the fresh profile lacks them.
            newgroundsAccountName.value = profile?.name?.takeIf { it.isNotBlank() }
                ?: container.newgroundsRepository.accountName()
            // A blank fresh icon path falls back to the cached profile's icon, then to an empty
            // string.
            newgroundsProfileIconPath.value = profile?.iconPath.orEmpty().ifBlank {
                container.newgroundsRepository.cachedProfile()?.iconPath.orEmpty()
            }
        }
    }

    fun setNewgroundsAccountName(name: String) {
        // The name is saved, then the flows are refreshed from the repository.
        container.newgroundsRepository.setAccountName(name)
        refreshNewgroundsLogin()
    }

    fun markNewgroundsLogin() {
        container.newgroundsRepository.markLogin()
        refreshNewgroundsLogin()
    }

    /**
     * Returns false when the login gives no profile, and leaves the flows unchanged in that case.
     */
    suspend fun completeNewgroundsV2Login(cookies: String): Boolean {
        val profile = withContext(Dispatchers.IO) {
            container.newgroundsRepository.completeV2Login(cookies)
        }
        if (profile == null) return false
        newgroundsLoggedIn.value = true
        newgroundsAccountName.value = profile.name
        newgroundsProfileIconPath.value = profile.iconPath
        return true
    }

    /**
     * The same steps as completeNewgroundsV2Login, through the legacy login call.
     */
    suspend fun completeNewgroundsLegacyLogin(cookies: String): Boolean {
        val profile = withContext(Dispatchers.IO) {
            container.newgroundsRepository.completeLegacyLogin(cookies)
        }
        if (profile == null) return false
        newgroundsLoggedIn.value = true
        newgroundsAccountName.value = profile.name
        newgroundsProfileIconPath.value = profile.iconPath
        return true
    }

    /**
     * The proxy shares the app's HTTP client and the Newgrounds repository.
     */
    fun newgroundsLoginProxy(): BrowseProxy = BrowseProxy(
        container.httpClient,
        null,
        container.newgroundsRepository,
    )

    /** Clears the stored Newgrounds login and metadata, then resets the cached account state. */
    fun logoutNewgrounds() {
        viewModelScope.launch(Dispatchers.IO) {
            // The login and metadata are cleared before the flows are reset on IO.
            container.newgroundsRepository.clearLogin()
            container.newgroundsRepository.clearMetadata()
            newgroundsLoggedIn.value = false
            newgroundsAccountName.value = ""
            newgroundsProfileIconPath.value = ""
        }
    }

    fun setNewgroundsGamesIntegration(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setNewgroundsGamesIntegration(enabled)
        }
    }

    fun setNewgroundsOfficialGamepadLayout(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setNewgroundsOfficialGamepadLayout(enabled)
        }
    }

    fun setNewgroundsUpdateGameInformation(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setNewgroundsUpdateGameInformation(enabled)
        }
    }

    fun setInGamePopups(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setInGamePopups(enabled)
        }
    }

    fun setInGamePopupPosition(position: String) {
        viewModelScope.launch {
            container.settingsRepository.setInGamePopupPosition(position)
        }
    }

    fun setSavingIndicator(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setSavingIndicator(enabled)
        }
    }

    fun setThemeMode(mode: String) {
        viewModelScope.launch {
            container.settingsRepository.setThemeMode(mode)
        }
    }

    fun setAccentColor(color: String) {
        viewModelScope.launch {
            container.settingsRepository.setAccentColor(color)
        }
    }

    fun setPureBlack(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setPureBlack(enabled)
        }
    }

    fun setUseSystemFont(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setUseSystemFont(enabled)
        }
    }

    /** Set the Games catalogue layout. */
    fun setGamesLayout(layout: String) {
        viewModelScope.launch { container.settingsRepository.setGamesLayout(layout) }
    }

    /** Set the in-game resolution preset. */
    fun setGameResolution(value: String) {
        viewModelScope.launch { container.settingsRepository.setGameResolution(value) }
    }

    /** Persist the "Stretch resolution" toggle. */
    fun setStretchResolution(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setStretchResolution(enabled) }
    }

    /** Set the in-game framerate cap. */
    fun setGameFramerate(value: String) {
        viewModelScope.launch { container.settingsRepository.setGameFramerate(value) }
    }

    fun addCustomDrive(drive: CustomDrive) {
        viewModelScope.launch {
            // Waits for loaded settings, so the change is applied to the stored list and not to an
            // empty placeholder.
            val current = settings.filterNotNull().first().customDrives
            // Replace any drive with the same letter — that's an "update" semantic.
            val next = current.filter { it.letter != drive.letter } + drive
            container.settingsRepository.setCustomDrives(next)
        }
    }

    fun removeCustomDrive(letter: Char) {
        viewModelScope.launch {
            val current = settings.filterNotNull().first().customDrives
            // Removing a letter that is not present saves the list unchanged.
            val next = current.filter { it.letter != letter }
            container.settingsRepository.setCustomDrives(next)
        }
    }

    /** Set the SWF/Flash runtime preference. */
    fun setFlashRuntime(runtime: FlashRuntime) {
        viewModelScope.launch { container.settingsRepository.setFlashRuntime(runtime) }
    }

    /** Set the non-SWF web player preference. */
    fun setWebPlayer(player: WebPlayer) {
        viewModelScope.launch { container.settingsRepository.setWebPlayer(player) }
    }

    /** Set the Shockwave runtime preference. */
    fun setShockwaveRuntime(runtime: ShockwaveRuntime) {
        viewModelScope.launch { container.settingsRepository.setShockwaveRuntime(runtime) }
    }

    /** Mark the Flash runtime warning banner as dismissed. */
    fun dismissFlashRuntimeWarning() {
        viewModelScope.launch { container.settingsRepository.dismissFlashRuntimeWarning() }
    }

    // Setters that forward user settings changes to the settings repository.
    // Each setter launches a coroutine on the view model scope and saves one value.
    fun setRuffleQuality(quality: String) {
        viewModelScope.launch {
            container.settingsRepository.setRuffleQuality(quality)
        }
    }

    fun setRuffleRenderer(renderer: String) {
        viewModelScope.launch {
            container.settingsRepository.setRuffleRenderer(renderer)
        }
    }

    fun setMouseMode(mode: String) {
        viewModelScope.launch {
            container.settingsRepository.setMouseMode(mode)
        }
    }

    fun setWebViewUserAgent(id: String) {
        viewModelScope.launch {
            container.settingsRepository.setWebViewUserAgent(id)
        }
    }

    fun setPerformanceProfile(value: String) {
        viewModelScope.launch {
            // The string id is turned into a performance profile here, before saving.
            val profile = RuntimePerformanceProfile.fromId(value)
            container.settingsRepository.setPerformanceProfile(profile)
        }
    }

    fun setRuntimeVariant(runtimeId: String, variantId: String) {
        viewModelScope.launch {
            container.settingsRepository.setRuntimeVariant(runtimeId, variantId)
        }
    }

    fun setBlockAds(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setBlockAds(enabled)
        }
    }

    fun setBlockUrlRedirections(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setBlockUrlRedirections(enabled)
        }
    }

    fun setAllowNetworkConnections(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setAllowNetworkConnections(enabled)
        }
    }

    fun setInjectFlashRuntime(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setInjectFlashRuntime(enabled)
        }
    }

    fun setInjectShockwaveRuntime(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setInjectShockwaveRuntime(enabled)
        }
    }

    fun setInjectUnityRuntime(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setInjectUnityRuntime(enabled)
        }
    }

    fun setInjectedFlashPlayer(value: String) {
        viewModelScope.launch {
            container.settingsRepository.setInjectedFlashPlayer(value)
        }
    }

    fun setInjectedShockwaveRuntime(value: String) {
        viewModelScope.launch {
            container.settingsRepository.setInjectedShockwaveRuntime(value)
        }
    }

    fun setHidePlaylistGamesFromLibrary(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setHidePlaylistGamesFromLibrary(enabled)
        }
    }

    fun setSaveMyLikesOnLibrary(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setSaveMyLikesOnLibrary(enabled)
        }
    }

    fun setTrackPlayingTime(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setTrackPlayingTime(enabled)
        }
    }

    // The filter predicates used by filterGames are declared with the rest of this class:
    //   isHiddenBySettings(hidden: Boolean, entity: GameEntity): Boolean
    //   matchesFilters(filters: SearchFilters, ids: Set<String>, entity: GameEntity): Boolean
    //   matchesDeveloper(developers: Set<String>, entity: GameEntity): Boolean
    //   matchesPublisher(publishers: Set<String>, entity: GameEntity): Boolean
    //   matchesSeries(series: Set<String>, entity: GameEntity): Boolean
    //   matchesPlayMode(playModes: Set<String>, entity: GameEntity): Boolean
    //   matchesTag(tags: Set<String>, entity: GameEntity): Boolean
    //   matchesPlatform(platforms: Set<String>, entity: GameEntity): Boolean
    // Applies all search filters to the games and sorts the result; when the input order is to be
    // kept (search relevance), a title sort only needs the direction applied.
    private fun filterGames(
        games: List<GameEntity>,
        scopeGames: List<GameEntity>,
        filters: SearchFilters,
        preserveOrder: Boolean = false,
        hidden: Boolean = hideNsfwContent,
    ): List<GameEntity> {
        // Ids of the scope list back the installed filter.
        val scopeIds = scopeGames.map { it.id }.toSet()
        // Filter values are normalized once here, and the entity values are normalized inside the
        // predicates before comparing.
        val developers = filters.developers.map { normalizeSearchText(it) }.toSet()
        val publishers = filters.publishers.map { normalizeSearchText(it) }.toSet()
        val series = filters.series.map { normalizeSearchText(it) }.toSet()
        val playModes = filters.playModes.map { normalizeSearchText(it) }.toSet()
        val tags = filters.tags.map { normalizeSearchText(it) }.toSet()
        val platforms = filters.platforms.map { normalizeSearchText(it) }.toSet()

        // A lazy sequence tests each game against the predicates in turn, and stops at the first
        // that fails.
        val filtered = games.asSequence()
            .filterNot { isHiddenBySettings(hidden, it) }
            .filter { matchesFilters(filters, scopeIds, it) }
            .filter { matchesDeveloper(developers, it) }
            .filter { matchesPublisher(publishers, it) }
            .filter { matchesSeries(series, it) }
            .filter { matchesPlayMode(playModes, it) }
            .filter { matchesPlatform(platforms, it) }
            .filter { matchesTag(tags, it) }
            .toList()

        // Filtering keeps input order, so a kept order is still in place here and a reversal
        // replaces a full sort; any other "Title" input goes through the comparator below.
        if (preserveOrder && filters.sortField == "Title") {
            // A kept order is returned as is for ascending, or reversed for descending, so ranked
            // results keep their ranking.
            return if (filters.ascending) filtered else filtered.reversed()
        }

        // Each field sorts with title as the tie-break, except Date Added. Any other sort field,
        // such as "Title", sorts by title alone.
        val comparator: Comparator<GameEntity> = when (filters.sortField) {
            "Series" -> compareBy<GameEntity> { it.series }.thenBy { it.title }
            "Publisher" -> compareBy<GameEntity> { it.publisher }.thenBy { it.title }
            "Play Mode" -> compareBy<GameEntity> { it.playMode }.thenBy { it.title }
            "Date Added" -> compareBy { it.dateAdded }
            "Developer" -> compareBy<GameEntity> { it.developer }.thenBy { it.title }
            else -> compareBy { it.title }
        }

        // Descending reverses the whole comparator, title tie-break included.
        return if (filters.ascending) {
            filtered.sortedWith(comparator)
        } else {
            filtered.sortedWith(comparator.reversed())
        }
    }

    /**
     * Only the NSFW tag check hides a game; hidden defaults to the current hideNsfwContent.
     */
    private fun isHiddenBySettings(hidden: Boolean, entity: GameEntity): Boolean =
        hidden && isNsfwContent(entity.tags)

    // The installed filter keeps games in ids; the likes filter keeps liked games.
    private fun matchesFilters(filters: SearchFilters, ids: Set<String>, entity: GameEntity): Boolean =
        (!filters.installed || entity.id in ids) && (!filters.myLikes || entity.id in likedIds.value)

    /**
     * Each metadata predicate goes through matchesMetadataFilter with its own field.
     */
    private fun matchesDeveloper(developers: Set<String>, entity: GameEntity) = matchesMetadataFilter(entity.developer, developers)

    private fun matchesPublisher(publishers: Set<String>, entity: GameEntity) = matchesMetadataFilter(entity.publisher, publishers)

    private fun matchesSeries(series: Set<String>, entity: GameEntity) = matchesMetadataFilter(entity.series, series)

    private fun matchesPlayMode(playModes: Set<String>, entity: GameEntity) = matchesMetadataFilter(entity.playMode, playModes)

    /**
     * Tags need every selected tag, unlike the other filters, where any one selected value is
     * enough.
     */
    private fun matchesTag(tags: Set<String>, entity: GameEntity) = entity.containsAllTags(tags)

    // An empty platform set matches nothing, as in the catalog query.
    private fun matchesPlatform(platforms: Set<String>, entity: GameEntity) = normalizeSearchText(entity.platform) in platforms

    fun setAllowRemotePlayJoin(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setAllowRemotePlayJoin(enabled)
        }
    }


    // ── Remote Play ──────────────────────────────────────────────
    fun setRemotePlayEnabled(v: Boolean) { viewModelScope.launch { container.settingsRepository.setRemotePlayEnabled(v) } }
    fun setRemotePlayJoinMode(v: String) { viewModelScope.launch { container.settingsRepository.setRemotePlayJoinMode(v) } }
    fun setRemotePlayGuestLimit(v: String) { viewModelScope.launch { container.settingsRepository.setRemotePlayGuestLimit(v) } }
    fun setRemotePlayMaxFramerate(v: String) { viewModelScope.launch { container.settingsRepository.setRemotePlayMaxFramerate(v) } }
    fun setRemotePlayQuality(v: String) { viewModelScope.launch { container.settingsRepository.setRemotePlayQuality(v) } }
    fun setRemotePlayDisplayName(v: String) { viewModelScope.launch { container.settingsRepository.setRemotePlayDisplayName(v) } }
    fun setRemotePlayAllowVideo(v: Boolean) { viewModelScope.launch { container.settingsRepository.setRemotePlayAllowVideo(v) } }
    fun setRemotePlayAllowMouse(v: Boolean) { viewModelScope.launch { container.settingsRepository.setRemotePlayAllowMouse(v) } }
    fun setRemotePlayAllowKeyboard(v: Boolean) { viewModelScope.launch { container.settingsRepository.setRemotePlayAllowKeyboard(v) } }

    /**
     * Queries a room's status through the app's HTTP client.
     */
    suspend fun remotePlayRoomStatus(roomId: String): RoomStatus? =
        roomStatus(container.httpClient, roomId)

    fun setEnableRichPresence(v: Boolean) { viewModelScope.launch { container.settingsRepository.setEnableRichPresence(v) } }
    fun setNotifyFriendUpdates(v: Boolean) { viewModelScope.launch { container.settingsRepository.setNotifyFriendUpdates(v) } }


    fun setRemotePlayAllowAudio(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setRemotePlayAllowAudio(enabled) }
    }

    fun setMouseSensitivity(sensitivity: Float) {
        viewModelScope.launch { container.settingsRepository.setMouseSensitivity(sensitivity) }
    }

    fun setShowVirtualMouse(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setShowVirtualMouse(enabled) }
    }

    fun setVirtualMouseSize(size: Float) {
        viewModelScope.launch { container.settingsRepository.setVirtualMouseSize(size) }
    }

    fun setOnScreenLayoutOpacity(value: Float) {
        viewModelScope.launch { container.settingsRepository.setOnScreenLayoutOpacity(value) }
    }

    fun setShowOnScreenLayout(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setShowOnScreenLayout(enabled) }
    }

    fun setShowOnScreenLayoutWithGamepad(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setShowOnScreenLayoutWithGamepad(enabled) }
    }

    fun setAutoHideOnScreenLayout(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setAutoHideOnScreenLayout(enabled) }
    }

    fun setDirectGamepadInput(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setDirectGamepadInput(enabled) }
    }

    fun setEnableDiagonalInputMapping(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setEnableDiagonalInputMapping(enabled) }
    }

    // True when every requested tag is among the entity's normalized tags.
    private fun GameEntity.containsAllTags(tags: Set<String>): Boolean {
        // No selected tags keeps every game.
        if (tags.isEmpty()) return true
        // Game tags are normalized into a set, so each selected tag is a constant-time lookup.
        val entityTags = this.tags.mapTo(mutableSetOf()) { normalizeSearchText(it) }
        return tags.all { it in entityTags }
    }

    fun setDefaultOnScreenLayoutId(id: String) {
        viewModelScope.launch { container.settingsRepository.setDefaultOnScreenLayoutId(id) }
    }

    fun setDefaultGamepadLayoutId(id: String) {
        viewModelScope.launch { container.settingsRepository.setDefaultGamepadLayoutId(id) }
    }

    fun setGamepadDeviceLayoutId(
        descriptor: String,
        id: String?,
    ) {
        viewModelScope.launch { container.settingsRepository.setGamepadDeviceLayoutId(descriptor, id) }
    }

    fun setGameOnScreenLayoutId(
        gameId: String,
        id: String,
    ) {
        // A blank id is stored as null, clearing the per-game layout.
        viewModelScope.launch { container.gameSettingsRepository.setOnScreenLayoutId(gameId, id.ifBlank { null }) }
    }

    fun setGameGamepadLayoutId(
        gameId: String,
        id: String,
    ) {
        viewModelScope.launch { container.gameSettingsRepository.setGamepadLayoutId(gameId, id.ifBlank { null }) }
    }

    fun saveOnScreenLayout(
        id: String?,
        name: String,
        data: OnScreenLayoutData,
        gameId: String = "",
        onSaved: (String) -> Unit = {},
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null or blank id saves a new layout; any other id is saved under that same id.
            saveOnScreenLayoutJob(id, this@MainViewModel, name, data, gameId, onSaved)
        }
    }

    fun deleteOnScreenLayout(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // After deleting, per-game references are cleared, and the default is reset to an
            // empty id when it pointed at this layout.
            container.onScreenLayoutRepository.delete(id)
            container.gameSettingsRepository.clearOnScreenLayout(id)
            if (settings.value?.defaultOnScreenLayoutId == id) {
                container.settingsRepository.setDefaultOnScreenLayoutId("")
            }
        }
    }

    fun copyOnScreenLayout(
        id: String,
        gameId: String,
        platform: CatalogPlatform?,
    ) {
        viewModelScope.launch(Dispatchers.IO) { container.onScreenLayoutRepository.copy(id, gameId, platform) }
    }

    fun moveOnScreenLayout(
        id: String,
        gameId: String,
        platform: CatalogPlatform?,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val source = container.onScreenLayoutRepository.find(id)
            // A layout already bound to the target game is left in place.
            if (source?.gameId == gameId) return@launch
            container.onScreenLayoutRepository.move(id, gameId, platform)
            // A moved layout is cleared from per-game settings and from the default, as with a
            // delete.
            container.gameSettingsRepository.clearOnScreenLayout(id)
            if (settings.value?.defaultOnScreenLayoutId == id) {
                container.settingsRepository.setDefaultOnScreenLayoutId("")
            }
        }
    }

    fun decodeOnScreenLayout(entity: OnScreenLayoutEntity): OnScreenLayoutData = container.onScreenLayoutRepository.decode(entity.elementsJson)

    fun saveGamepadLayout(
        id: String?,
        name: String,
        bindings: GamepadLayoutData,
        gameId: String = "",
        onComplete: (String) -> Unit = {},
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            SaveGamepadLayout(id, this@MainViewModel, name, bindings, gameId, onComplete)()
        }
    }

    fun deleteGamepadLayout(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The layout is read before deleting, since its origin decides whether the official
            // layout must be suppressed.
            val deleted = container.gamepadLayoutRepository.find(id)
            container.gamepadLayoutRepository.delete(id)
            container.gameSettingsRepository.clearGamepadLayout(id)
            // Keep the official Newgrounds layout from being re-created for this game.
            if (deleted?.origin == "newgrounds" && deleted.originGameId.isNotBlank()) {
                container.gameSettingsRepository.setNewgroundsOfficialLayoutSuppressed(deleted.originGameId, true)
            }
            val settingsValue = settings.value
            if (settingsValue?.defaultGamepadLayoutId == id) {
                container.settingsRepository.setDefaultGamepadLayoutId("")
            }
        }
    }

    fun copyGamepadLayout(id: String, gameId: String, platform: CatalogPlatform?) {
        viewModelScope.launch(Dispatchers.IO) {
            container.gamepadLayoutRepository.copy(id, gameId, platform)
        }
    }

    fun moveGamepadLayout(id: String, gameId: String, platform: CatalogPlatform?) {
        viewModelScope.launch(Dispatchers.IO) {
            // The layout is read first to skip a move to the same game and to check its origin.
            val existing = container.gamepadLayoutRepository.find(id)
            if (existing?.gameId == gameId) return@launch
            container.gamepadLayoutRepository.move(id, gameId, platform)
            // Per-game references to the moved layout are cleared, as on delete.
            container.gameSettingsRepository.clearGamepadLayout(id)
            // Keep the official Newgrounds layout from being re-created for the old game.
            if (existing?.origin == "newgrounds" && existing.originGameId.isNotBlank()) {
                container.gameSettingsRepository.setNewgroundsOfficialLayoutSuppressed(existing.originGameId, true)
            }
            val settingsValue = settings.value
            if (settingsValue?.defaultGamepadLayoutId == id) {
                container.settingsRepository.setDefaultGamepadLayoutId("")
            }
        }
    }

    fun decodeGamepadLayout(entity: GamepadLayoutEntity): GamepadLayoutData {
        // Decodes the stored bindings JSON through the layout repository.
        return container.gamepadLayoutRepository.decode(entity.bindingsJson)
    }

    fun exportLayout(
        destinationUri: Uri,
        layoutType: String,
        layoutId: String,
        onComplete: (Boolean, String) -> Unit,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // Exports on IO and reports on the main thread, with the exported name on success or a
            // fixed message when the error has none.
            val result = container.layoutTransferRepository.export(
                uri = destinationUri,
                type = layoutType,
                id = layoutId,
            )
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { name -> onComplete(true, name) },
                    onFailure = { error -> onComplete(false, error.message ?: "Failed to export layout.") },
                )
            }
        }
    }

    fun readLayout(
        sourceUri: Uri,
        layoutType: String,
        onComplete: (ImportedLayout?, String) -> Unit,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // A failure gives a null layout and a message.
            val result = container.layoutTransferRepository.read(sourceUri, layoutType)
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { layout -> onComplete(layout, "") },
                    onFailure = { error -> onComplete(null, error.message ?: "Failed to import layout.") },
                )
            }
        }
    }

    // Imports on the IO dispatcher and reports the outcome back on the main thread.
    fun importLayout(
        layout: ImportedLayout,
        gameId: String,
        platform: CatalogPlatform?,
        onComplete: (Boolean, String) -> Unit,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The import result goes to the callback on the main thread.
            val result = container.layoutTransferRepository.import(layout, gameId, platform)
            withContext(Dispatchers.Main) {
                onComplete(result.isSuccess, result.exceptionOrNull()?.message.orEmpty())
            }
        }
    }

    fun setAllowedOrientations(value: String) {
        viewModelScope.launch { container.settingsRepository.setAllowedOrientations(value) }
    }

    fun setGameAlignment(value: String) {
        viewModelScope.launch { container.settingsRepository.setGameAlignment(value) }
    }

    fun setAvoidDisplayCutout(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setAvoidDisplayCutout(enabled) }
    }

    // Deletes the previously chosen background file when the background changes.
    fun setGameBackground(value: String) {
        viewModelScope.launch {
            // Reads the old value straight from the repository, so the file to delete is the one
            // stored before this change.
            val old = container.settingsRepository.settings.first().gameBackground
            container.settingsRepository.setGameBackground(value)
            // The old file is deleted only when the value changes, so picking the same background
            // keeps it.
            if (old != value) GameBackgrounds.delete(container.appContext, old)
        }
    }

    fun importGameBackground(uri: Uri) {
        viewModelScope.launch {
            // An imported background becomes the current one, which also deletes the previous
            // file.
            GameBackgrounds.import(container.appContext, uri)
                .onSuccess { setGameBackground(it) }
        }
    }

    fun setQuickPanelPausesContent(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setQuickPanelPausesContent(enabled) }
    }

    fun setDualScreenIntegration(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setDualScreenIntegration(enabled) }
    }

    fun setDualScreenDisplay(value: String) {
        viewModelScope.launch { container.settingsRepository.setDualScreenDisplay(value) }
    }

    fun setDualScreenShowClock(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setDualScreenShowClock(enabled) }
    }


    fun setDualScreenClockFormat(value: String) {
        viewModelScope.launch {
            container.settingsRepository.setDualScreenClockFormat(value)
        }
    }

    fun setDualScreenShowBattery(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setDualScreenShowBattery(enabled)
        }
    }

    fun setDualScreenShowBatteryPercentage(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setDualScreenShowBatteryPercentage(enabled)
        }
    }

    fun setDualScreenDim(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setDualScreenDim(enabled)
        }
    }

    fun setDualScreenQuickMenuOnSecondary(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setDualScreenQuickMenuOnSecondary(enabled)
        }
    }

    fun setDualScreenShowQuickMenuButton(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setDualScreenShowQuickMenuButton(enabled)
        }
    }

    fun setDualScreenShowInputButton(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setDualScreenShowInputButton(enabled)
        }
    }

    fun setConfirmExit(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setConfirmExit(enabled)
        }
    }

    fun setOnlyShowGameContent(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setOnlyShowGameContent(enabled)
        }
    }

    fun setFrontendSyncFolder(
        platform: CatalogPlatform,
        uri: Uri?,
        onComplete: (success: Boolean, message: String) -> Unit = { _, _ -> }
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The folder is stored on IO; the outcome is reported with a fixed message.
            val result = container.frontendSyncRepository.setFolder(platform, uri)
            // Report the outcome on the main thread
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = {
                        onComplete(true, "Saved. Auto sync will run when ROMs change.")
                    },
                    onFailure = { error ->
                        onComplete(false, "Failed to register folder: ${error.message ?: "Unknown error"}")
                    }
                )
            }
        }
    }

    /** Clears the frontend sync folders in the background and reports the outcome on the main thread. */
    fun clearFrontendSyncFolders(onComplete: (Boolean, String) -> Unit = { _, _ -> }) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.frontendSyncRepository.clearFolders()
            withContext(Dispatchers.Main) {
                onComplete(result.isSuccess, result.exceptionOrNull()?.message ?: "")
            }
        }
    }

    /** Scans the games folder into the library manifest and reports how many entries were found. */
    fun scanGamesFolder(uri: Uri, onResult: (Int) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // Reports the number of scanned entries, not the number restored.
            val imported = container.libraryManifestRepository.scan(uri).size
            withContext(Dispatchers.Main) { onResult(imported) }
        }
    }

    /**
     * Set (or reset, with null) the games location. Optionally moves already-installed
     * games across first, then stores the folder as the games location. With [reimport]
     * the library is restored from a scan of the folder. Reports through [onComplete].
     */
    fun setGamesLocationFolder(
        uri: Uri?,
        copyInstalled: Boolean = false,
        reimport: Boolean = false,
        onComplete: (Boolean, String) -> Unit = { _, _ -> },
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The moving flag is set only when installed games are moved.
            gamesMoving.value = copyInstalled
            val result = runCatching {
                // getOrThrow makes a failed move end the block before the new location is stored.
                if (copyInstalled) container.downloadRepository.moveInstalledGames(uri).getOrThrow()
                // A null uri is stored as an empty string, resetting the location.
                container.settingsRepository.setGamesLocationUri(uri?.toString() ?: "")
                // Restore from a scan only when asked and a folder is set; the manifest is
                // rebuilt in every case.
                if (reimport && uri != null) {
                    container.libraryManifestRepository.restore(
                        container.libraryManifestRepository.scan(uri),
                    )
                }
                // The manifest is rebuilt on every successful path, whether or not a restore ran.
                container.libraryManifestRepository.rebuild()
                Unit
            }
            // The flag is cleared after success or failure, since runCatching caught any error.
            gamesMoving.value = false
            withContext(Dispatchers.Main) {
                onComplete(result.isSuccess, result.exceptionOrNull()?.message ?: "")
            }
        }
    }

    /**
     * Move save data to a new location chosen by the user, recording any failure message
     * in [savedataError]. Reports through [onComplete].
     */
    fun setSavedataLocation(uri: Uri?, onComplete: (Boolean, String) -> Unit = { _, _ -> }) {
        viewModelScope.launch(Dispatchers.IO) {
            // Any previous error is cleared before the move, so old errors do not remain after a
            // new attempt.
            savedataMoving.value = true
            savedataError.value = ""
            val result = container.savedataRepository.changeLocation(uri)
            // A failure is also recorded in savedataError, where settings screens can read it.
            result.exceptionOrNull()?.let { savedataError.value = it.message ?: "" }
            savedataMoving.value = false
            withContext(Dispatchers.Main) {
                onComplete(result.isSuccess, result.exceptionOrNull()?.message ?: "")
            }
        }
    }

    fun importSwf(uri: Uri, onComplete: (Boolean, String?, Boolean, android.net.Uri) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // The callback gets the original uri back, along with the import result.
            val result = container.customGameRepository.importSwf(uri)
            withContext(Dispatchers.Main) {
                ImportSwfCompletion(onComplete, result, uri).complete()
            }
        }
    }

    fun importSwfs(
        uris: List<Uri>,
        onComplete: (
            Boolean,
            String?,
            Boolean,
            android.net.Uri?,
            Int,
            Int,
        ) -> Unit = { _, _, _, _, _, _ -> },
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // Batch imports share one result, reported with the list of uris.
            val result = container.customGameRepository.importSwfs(uris)
            withContext(Dispatchers.Main) {
                // The last two values are the added count and the total read, both 0 on failure.
                ImportSwfsCompletion(onComplete, result, result.getOrNull(), uris).complete()
            }
        }
    }

    fun importGameUrl(url: String, onComplete: (Boolean, String?, String?) -> Unit = { _, _, _ -> }) {
        viewModelScope.launch(Dispatchers.IO) {
            // The URL is queued as a download; ImportGameUrlCompletion reports the result.
            val result = container.downloadRepository.queueCustomUrl(url)
            withContext(Dispatchers.Main) {
                ImportGameUrlCompletion(onComplete, result).complete()
            }
        }
    }

    fun deleteOriginalSwf(uri: Uri, onComplete: (Boolean, String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch(Dispatchers.IO) {
            val resolver = container.appContext.contentResolver
            val result = runCatching {
                // A delete that returns false tries the content resolver; when that also removes
                // no row, the call fails with a localized message.
                val deleted = DocumentsContract.deleteDocument(resolver, uri)
                if (!deleted && resolver.delete(uri, null, null) <= 0) {
                    error(container.appContext.getString(R.string.delete_original_swf_failed))
                }
            }.recoverCatching {
                // A failed document delete gets one more try through the plain content resolver.
                if (resolver.delete(uri, null, null) <= 0) {
                    error(it.message ?: container.appContext.getString(R.string.delete_original_swf_failed))
                }
            }
            withContext(Dispatchers.Main) {
                // Success reports a null message.
                result.fold(
                    onSuccess = { onComplete(true, null) },
                    onFailure = { error -> onComplete(false, error.message) },
                )
            }
        }
    }

    /**
     * Filters one metadata value. Both sides are normalized with normalizeSearchText, so a game
     * matches when its value is in the selected set, or when it is blank and the normalized "none"
     * label is selected.
     */
    private fun matchesMetadataFilter(value: String, selected: Set<String>): Boolean {
        if (selected.isEmpty()) {
            return true
        }
        val normalized = normalizeSearchText(value)
        // A blank value matches when the "none" option is selected.
        if (normalized.isBlank() && normalizeSearchText(noneLabel) in selected) {
            return true
        }
        return normalized in selected
    }

}

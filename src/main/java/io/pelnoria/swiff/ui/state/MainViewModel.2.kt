package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.input.defaultGamepadLayoutData
import io.pelnoria.swiff.data.input.defaultOnScreenLayoutData
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.data.repository.FeaturedGame
import io.pelnoria.swiff.data.repository.FilterOptions
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.CatalogSearchScore
import io.pelnoria.swiff.domain.parseCatalogSearch
import io.pelnoria.swiff.domain.scoreCatalogSearch
import io.pelnoria.swiff.ui.components.GameGridEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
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
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
class MainViewModel(
    private val container: AppContainer,
) : ViewModel() {
    private val linuxSetup = LinuxRuntimeSetup(container, this)
    /**
     * Starts true so NSFW content stays hidden until settings arrive.
     */
    private var hideNsfwContent: Boolean = true
    private var rawSearchResults: List<GameEntity> = emptyList()
    private val noneLabel = container.appContext.getString(R.string.none)
    private val settings: StateFlow<AppSettings?> = container.settingsRepository.settings
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    private val queryInput = MutableStateFlow("")
    private val submittedQuery = MutableStateFlow("")
    private val searchFilters = MutableStateFlow(SearchFilters())
    private val libraryFilters = MutableStateFlow(SearchFilters())
    private val syncing = MutableStateFlow(false)
    private val syncingPlatform = MutableStateFlow<CatalogPlatform?>(null)
    private val searchLoading = MutableStateFlow(true)
    private val syncMessage = MutableStateFlow("")
    private val syncError = MutableStateFlow("")
    /**
     * One counter per platform. Null means the count is unknown.
     */
    private val updateCounts = CatalogPlatform.entries.associateWith { MutableStateFlow<Int?>(null) }
    private val checkingUpdates = MutableStateFlow(false)
    private val syncCompleted = MutableStateFlow(0)
    private val appUpdateState = MutableStateFlow<AppUpdateState>(AppUpdateState.Idle)
    private val savedataMoving = MutableStateFlow(false)
    private val gamesMoving = MutableStateFlow(false)
    private val savedataError = MutableStateFlow("")
    private val gameOfTheDay = MutableStateFlow<FeaturedGame?>(null)
    private val homeContentLoaded = MutableStateFlow(false)

    // Set once the home playlist shelves have emitted.
    private val homePlaylistsLoaded = MutableStateFlow(false)
    /**
     * Eagerly started, so readiness is tracked before any screen subscribes. Both sources must
     * have loaded.
     */
    private val homeReady: StateFlow<Boolean> = combine(
        homeContentLoaded,
        homePlaylistsLoaded,
    ) { contentLoaded, playlistsLoaded ->
        contentLoaded && playlistsLoaded
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /**
     * -1 stands for "not yet known" until the repository emits.
     */
    private val gameCount = container.gameRepository.observeCatalogGameCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), -1)
    /**
     * Null until the repository has answered.
     */
    private val catalogChecked = container.gameRepository.observeHasCatalogGames()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    private val gameCounts = CatalogPlatform.entries.associateWith { platform ->
        container.gameRepository.observeGameCount(platform)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), -1)
    }
    private val downloadQueue = container.downloadRepository.queue
    val allCustomMetadata: StateFlow<List<CustomMetadataEntity>> = container.gameRepository.observeAllCustomMetadata()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val allNewgroundsMetadata: StateFlow<List<NewgroundsGameMetadataEntity>> = container.newgroundsRepository.observeAllMetadata()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val allGameOverrides: StateFlow<List<GameSettingsEntity>> = container.gameSettingsRepository.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    private val installedGames: StateFlow<List<GameEntity>> = combine(
        container.gameRepository.observeInstalledGames(),
        allCustomMetadata,
        allNewgroundsMetadata,
        allGameOverrides,
        container.settingsRepository.settings,
    ) { games, metadata, ngMetadata, overrides, settings ->
        val metadataById = metadata.associateBy { it.id }
        val ngById = ngMetadata.associateBy { it.id }
        val overridesById = overrides.associateBy { it.gameId }
        // Savedata entries are never listed as installed games.
        games
            .filter { it.platform != CatalogPlatform.Savedata.name }
            .filter { !isGameBlocked(it.id, metadataById, ngById, overridesById, settings) }
            .filterHiddenGames(metadataById, ngById, overridesById)
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Likes
    private val likedIds = container.likeRepository.likedIds
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())

    // Discord
    private val discordProfile = container.discordAccount.profile
    /**
     * Friends whose activity state is "online" or "invisible" are left out of the joinable list.
     */
    private val discordJoinableFriends = container.discordAccount.friends
        .map { friends ->
            friends.filter { friend ->
                friend.presence.activity.state != "online" &&
                    friend.presence.activity.state != "invisible"
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Cache of games resolved for friend activity
    private val resolvedActivityGames = mutableMapOf<String, GameEntity?>()
    /**
     * Every friend not marked "offline" is kept here, including "online" ones.
     */
    private val discordFriendActivity = container.discordAccount.friends
        .map { allFriends ->
            allFriends.filter { friend ->
                friend.presence.activity.state != "offline"
            }
        }
        .map { friends ->
            friends.map { friend ->
                val activity = friend.presence.activity
                val appId = activity.appId
                val pkgName = when {
                    // Only a numeric appId is kept as the package name. Any other value gives an
                    // empty string.
                    appId.toLongOrNull() != null -> appId
                    else -> ""
                }
                // Check if the friend is playing a Swiff game
                var steamAppId = ""
                var gameId = ""
                var gameImageUrl = ""
                var swiffGameName = ""
                if (appId.isNotBlank()) {
                    // The key pairs platformAppId with appId, so the same appId under a different
                    // platformAppId is resolved separately. getOrPut treats a stored null as
                    // absent, so a friend whose game is not found is looked up again on every
                    // emission.
                    val cached = resolvedActivityGames.getOrPut("${activity.platformAppId}|$appId") {
                        // Only resolve via platformAppId, never by name.
                        if (activity.platformAppId.isNotBlank()) {
                            container.gameRepository.findByExternalId(activity.platformAppId, appId)
                        } else {
                            null
                        }
                    }
                    if (cached != null) {
                        steamAppId = cached.platformAppId
                        gameId = cached.id
                        // Box art is preferred, with the hero image as the fallback when it is
                        // blank.
                        gameImageUrl = cached.boxArtUrl.ifBlank { cached.heroUrl }
                        swiffGameName = cached.name
                    }
                }
                // The display name falls back to friendlyName when it is null. The avatar URL is
                // built only when the user has an avatar.
                FriendActivity(
                    userId = friend.user.id,
                    displayName = activity.displayName ?: activity.friendlyName,
                    username = friend.user.username,
                    avatarUrl = friend.user.avatar?.let {
                        "https://cdn.discordapp.com/avatars/${friend.user.id}/$it.webp?size=32"
                    },
                    gameName = activity.gameName,
                    details = activity.details,
                    state = activity.state,
                    startTimestamp = activity.startTimestamp,
                    partyId = activity.partyId,
                    partySize = activity.partySize,
                    partyMax = activity.partyMax,
                    packageName = pkgName,
                    steamAppId = steamAppId,
                    gameId = gameId,
                    gameImageUrl = gameImageUrl,
                    swiffGameName = swiffGameName,
                )
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    private val discordBusy = container.discordAccount.busy
    private val discordError = container.discordAccount.error

    // Newgrounds
    private val newgroundsLoggedIn = MutableStateFlow(container.newgroundsRepository.hasLogin())
    private val newgroundsAccountName = MutableStateFlow(container.newgroundsRepository.accountName())
    private val newgroundsProfileIconPath = MutableStateFlow(container.newgroundsRepository.cachedProfile()?.iconPath.orEmpty())
    /**
     * An empty set yields an empty list without querying the repository.
     */
    private val likedCatalogGames = likedIds.flatMapLatest { ids ->
        if (ids.isEmpty()) flowOf(emptyList())
        else container.playlistRepository.observeGamesByIds(ids.toList())
    }.flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Playlists
    private val userPlaylists = container.playlistRepository.userPlaylists
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * When saveMyLikesOnLibrary is off, the user playlists pass through unchanged. Otherwise a
     * likes playlist is put in front of them.
     */
    private val libraryPlaylists = combine(
        userPlaylists,
        likedIds,
        container.settingsRepository.settings,
        newgroundsLoggedIn,
        newgroundsAccountName,
    ) { playlists, ids, settings, loggedIn, accountName ->
        if (!settings.saveMyLikesOnLibrary) return@combine playlists
        val name = container.appContext.getString(R.string.my_likes_playlist)
        val desc = container.appContext.getString(R.string.my_likes_description)
        // The Newgrounds account name is used only when logged in with a non-blank name.
        val user = if (loggedIn && !accountName.isNullOrBlank()) accountName else "You!"
        // The fixed id and sourceId mark this as the built-in likes entry. Its games follow
        // likedIds on every emission.
        listOf(
            PlaylistEntity(
                id = "00000000-0000-0000-0000-000000000001",
                name = name,
                description = desc,
                author = user,
                icon = "arcade",
                sourceId = "builtin:favorite",
                gameIds = ids.toList(),
                sourceType = "likes",
            ),
        ) + playlists
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val playlistGames = libraryPlaylists.flatMapLatest { playlists ->
        combine(
            playlists.map { pl ->
                container.playlistRepository.observeGamesByIds(pl.gameIds).map { pl.id to it }
            },
        ) { pairs ->
            pairs.associate { (id, games) -> id to games }
        }
    }.flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    // Search
    private val searchCatalog = MutableStateFlow(CatalogState())
    private val searchFilterOptions = MutableStateFlow(FilterOptions())
    private val randomQueue = MutableStateFlow<List<GameEntity>>(emptyList())
    private val randomPicks = MutableStateFlow<List<GameEntity>>(emptyList())
    private val visibleCustomIds = combine(
        container.customGameRepository.observeAll(),
        container.newgroundsRepository.observeAllMetadata(),
        allCustomMetadata,
        container.settingsRepository.settings,
        container.gameSettingsRepository.observeAll(),
    ) { games, ngMetadata, metadata, settings, gameSettingsList ->
        val ngById = ngMetadata.associateBy { it.id }
        val metaById = metadata.associateBy { it.id }
        val settingsById = gameSettingsList.associateBy { it.gameId }
        games.filter { !isGameBlocked(it.id, metaById, ngById, settingsById, settings) }.map { it.id }.toSet()
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())
    private val recentGames = combine(
        container.playHistoryRepository.observeRecent(),
        installedGames,
        visibleCustomIds,
        container.settingsRepository.settings,
        container.gameSettingsRepository.observeAll(),
    ) { recent, installed, customIds, settings, gameSettingsList ->
        val installedById = installed.associateBy { it.id }
        val settingsById = gameSettingsList.associateBy { it.gameId }
        // Installed games take priority. A custom game is kept only if it is visible, and any
        // other recent entry that is not installed is dropped.
        recent.mapNotNull { entry ->
            installedById[entry.game.id] ?: if (entry.game.platform == CatalogPlatform.Custom.name &&
                entry.game.id in customIds &&
                isGameVisible(entry.game, container, settings, settingsById)
            ) {
                entry.game
            } else {
                null
            }
        }
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    private val playlistShelves = combine(
        container.gameRepository.observePlaylistShelves(),
        allCustomMetadata,
        allNewgroundsMetadata,
        allGameOverrides,
        container.settingsRepository.settings,
    ) { shelves, metadata, ngMetadata, overrides, settings ->
        val metadataById = metadata.associateBy { it.id }
        val ngById = ngMetadata.associateBy { it.id }
        val overridesById = overrides.associateBy { it.gameId }
        shelves.map { shelf ->
            shelf.copy(games = shelf.games.filter { !isGameBlocked(it.id, metadataById, ngById, overridesById, settings) })
        }.filter { it.games.isNotEmpty() }
    }.flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    private val homePlaylistShelves = combine(
        container.gameRepository.observeHomePlaylistShelves(),
        allCustomMetadata,
        allNewgroundsMetadata,
        allGameOverrides,
        container.settingsRepository.settings,
    ) { shelves, metadata, ngMetadata, overrides, settings ->
        val metadataById = metadata.associateBy { it.id }
        val ngById = ngMetadata.associateBy { it.id }
        val overridesById = overrides.associateBy { it.gameId }
        shelves.map { shelf ->
            shelf.copy(games = shelf.games.filter { !isGameBlocked(it.id, metadataById, ngById, overridesById, settings) })
        }.filter { it.games.isNotEmpty() }
    }.flowOn(Dispatchers.Default)
        .onEach { homePlaylistsLoaded.value = true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val customGameBase = combine(
        container.customGameRepository.observeAll(),
        container.newgroundsRepository.observeAllMetadata(),
        container.gameRepository.observeAllCustomMetadata(),
    ) { games, ngMetadata, metadata ->
        Triple(games, ngMetadata, metadata)
    }
    private val customGames = combine(
        customGameBase,
        container.gameSettingsRepository.observeAll(),
        container.settingsRepository.settings,
        visibleCustomIds,
    ) { (games, ngMetadata, metadata), gameSettingsList, settings, visibleIds ->
        val ngById = ngMetadata.associateBy { it.id }
        val metaById = metadata.associateBy { it.id }
        val settingsById = gameSettingsList.associateBy { it.gameId }
        games.filter {
            it.id in visibleIds && !isGameBlocked(it.id, metaById, ngById, settingsById, settings)
        }
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val searchCustomGames: StateFlow<List<CustomGameEntity>> = combine(
        customGames,
        submittedQuery,
        searchFilters,
        likedIds,
    ) { games, query, filters, likedIds ->
        val parsedQuery = parseCatalogSearch(query)
        // An empty selection matches everything. A blank value also matches when the "None" label
        // is selected.
        fun matchesFilter(value: String, selected: Set<String>): Boolean =
            selected.isEmpty() || value in selected || (value.isBlank() && noneLabel in selected)
        games.filter { entity ->
            if (filters.myLikes && entity.id !in likedIds) return@filter false
            // Scoring runs only when the query has terms. A null score means no match.
            if (parsedQuery.terms.isNotEmpty()) {
                val document = searchDocument(GameGridEntry.Custom(entity))
                if (scoreCatalogSearch(parsedQuery, document) == null) return@filter false
            }
            // Custom games have no tags, so any tag filter removes all of them.
            if (filters.tags.isNotEmpty()) return@filter false
            if (!matchesFilter(entity.developer, filters.developers)) return@filter false
            // Custom games have no publisher, series or play modes, so these pass only with an
            // empty selection or with "None" selected.
            if (!matchesFilter("", filters.publishers)) return@filter false
            if (!matchesFilter("", filters.series)) return@filter false
            if (!matchesFilter("", filters.playModes)) return@filter false
            // An empty platform set removes every custom game.
            if (filters.platforms.isEmpty()) return@filter false
            filters.platforms.any { it.equals(entity.platform, ignoreCase = true) }
        }
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val searchEntries: StateFlow<List<GameGridEntry>> = combine(
        searchCatalog,
        searchCustomGames,
        submittedQuery,
    ) { catalog, custom, query ->
        val catalogEntries = catalog.items.map { GameGridEntry.Catalog(it) }
        // With no custom games, the catalog order is kept as is.
        if (custom.isEmpty()) return@combine catalogEntries

        val customEntries = custom.map { GameGridEntry.Custom(it) }
        val parsedQuery = parseCatalogSearch(query)
        if (parsedQuery.terms.isEmpty()) {
            // With no search terms, catalog and custom entries are merged and share one ordering.
            return@combine (catalogEntries + customEntries).sortedWith(searchOrderComparator())
        }
        // With search terms, matching custom entries come first, ordered by ascending
        // weightedScore, then primaryRank, firstMatch, name and developer. The catalog entries
        // follow in their own order.
        customEntries.mapNotNull { entry ->
            scoreCatalogSearch(parsedQuery, searchDocument(entry))?.let { score -> entry to score }
        }.sortedWith(
            compareBy<Pair<GameGridEntry.Custom, CatalogSearchScore>> { (_, score) -> score.weightedScore }
                .thenBy { (_, score) -> score.primaryRank }
                .thenBy { (_, score) -> score.firstMatch }
                .thenBy { (entry, _) -> entry.game.name }
                .thenBy { (entry, _) -> entry.game.developer.ifBlank { noneLabel } },
        ).map { (entry, _) -> entry } + catalogEntries
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    private val onScreenLayouts = container.onScreenLayoutRepository.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    private val gamepadLayouts = container.gamepadLayoutRepository.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    private val gameSettings = container.gameSettingsRepository.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    private val libraryGames = combine(
        combine(installedGames, likedCatalogGames) { installed, liked -> installed to liked },
        libraryFilters,
        combine(
            container.settingsRepository.settings,
            userPlaylists,
        ) { settings, playlists -> settings to playlists },
    ) { (installed, liked), filters, (settings, playlists) ->
        val hiddenIds = if (settings.hidePlaylistGamesFromLibrary) {
            // Only user playlists are counted here. The likes entry from libraryPlaylists is not
            // included.
            playlists.flatMap { pl -> pl.gameIds }.toSet()
        } else {
            emptySet()
        }
        // "My likes" draws from the liked catalog games, and the playlist hiding does not apply to
        // them.
        val baseGames = if (filters.myLikes) liked else installed.filter { it.id !in hiddenIds }
        // myLikes is cleared here because the base list already applies it.
        val gridFilters = filters.copy(myLikes = false)
        filterGames(baseGames, baseGames, gridFilters)
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    init {
        linuxSetup.refreshRuntimeState()

        // React to like changes after the initial value.
        viewModelScope.launch {
            // The first value collected is the current state, not a change, so it is skipped.
            likedIds.drop(1).collect { ids ->
                onLikedIdsChanged(ids)
            }
        }

        // Re-apply search results when custom metadata changes.
        viewModelScope.launch {
            // collectLatest cancels a re-apply still in progress when newer metadata arrives.
            allCustomMetadata.drop(1).collectLatest {
                applySearchResults(rawSearchResults)
            }
        }

        // Remove downloaded update files, then check for updates if enabled.
        viewModelScope.launch(Dispatchers.IO) {
            // Downloaded files are removed before the check, so a new check does not find an old
            // file.
            container.updateRepository.deleteDownloaded()
            // Waits for the first non-null settings before deciding whether to check.
            if (settings.filterNotNull().first().checkForUpdates) {
                checkAppUpdate()
            }
        }

        // Save the built-in default layouts.
        viewModelScope.launch(Dispatchers.IO) {
            // The defaults are written on every start under fixed ids. Default input layouts are
            // selected only after both saves have finished.
            container.onScreenLayoutRepository.save(
                id = "default_on_screen",
                name = "Default",
                data = defaultOnScreenLayoutData(),
            )
            container.gamepadLayoutRepository.save(
                id = "default_gamepad",
                name = "Default",
                data = defaultGamepadLayoutData(),
            )
            container.settingsRepository.selectDefaultInputLayoutsForFreshInstall()
        }

        // Keep a plain copy of the NSFW setting.
        viewModelScope.launch {
            // A plain field lets code that is not suspending read the setting without collecting
            // the flow.
            settings
                .filterNotNull()
                .map { it.hidePerGameNsfwSettings }
                .distinctUntilChanged()
                .collect { hidePerGameNsfwSettings ->
                    hideNsfwContent = hidePerGameNsfwSettings
                }
        }

        // When the quality level changes, clear the known update counts.
        viewModelScope.launch {
            settings
                .filterNotNull()
                .map { it.qualityLevel }
                .distinctUntilChanged()
                .collect {
                    // This also runs for the first value, so counts start out unknown after
                    // launch.
                    CatalogPlatform.entries.forEach { platform ->
                        updateCounts[platform]?.value = null
                    }
                }
        }

        // Rebuild the search index when the catalog game count changes.
        viewModelScope.launch {
            var initial = true
            // Both the -1 placeholder and the first real count are skipped, so only later changes
            // rebuild the index. For emissions -1, 120, 120, 135: drop(1) leaves 120, 120, 135;
            // distinctUntilChanged leaves 120, 135; 120 only clears the flag, and 135 triggers the
            // rebuild. A count of zero never rebuilds.
            gameCount.drop(1) // skip initial -1
                .distinctUntilChanged()
                .collectLatest { count ->
                    if (count > 0 && !initial) {
                        container.gameRepository.initializeSearchIndex()
                        refreshSearchIndexState()
                    }
                    initial = false
                }
        }

        // Sync frontends in the background.
        viewModelScope.launch(Dispatchers.IO) {
            container.frontendSyncRepository.syncAll()
        }
    }

    private val searchIndexPending = MutableStateFlow(false)
    /**
     * The highlight is shown only while an index update is pending, settings are loaded, and the
     * notice has not been dismissed.
     */
    private val databaseHighlight = combine(searchIndexPending, settings) { pending, currentSettings ->
        pending && currentSettings != null && !currentSettings.databaseUpdateDismissed
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * Property initializers and init blocks run in declaration order, so this call must come after
     * searchIndexPending and databaseHighlight are set.
     */
    init {
        refreshSearchIndexState()
    }

}

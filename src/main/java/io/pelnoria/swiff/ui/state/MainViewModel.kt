package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.discord.DiscordFriend
import io.pelnoria.swiff.data.discord.DiscordProfile
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity
import io.pelnoria.swiff.data.local.entity.PlayHistoryEntity
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.data.repository.DownloadQueueItem
import io.pelnoria.swiff.data.repository.FeaturedGame
import io.pelnoria.swiff.data.repository.FilterOptions
import io.pelnoria.swiff.data.repository.GameShelfData
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.ui.components.GameGridEntry
import kotlin.Triple
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Every lateinit field below must be assigned before its first read, because reading an unassigned
 * lateinit property throws UninitializedPropertyAccessException.
 */
class MainViewModel : ViewModel() {

    /**
     * These job references stay null until a job is assigned, so null means none has been started
     * here.
     */
    private var filterOptionsJob: Job? = null
    private var homeRefreshJob: Job? = null
    private var searchJob: Job? = null
    /**
     * These flags start false and the counter starts at zero when the view model is created.
     */
    private var searchPrepared = false
    private var searchToken = 0
    private var updatesChecked = false

    private lateinit var container: AppContainer
    private lateinit var linuxSetup: LinuxRuntimeSetup
    /**
     * Other classes can read this flag but only this class can change it; it starts as false.
     */
    var hideNsfwContent: Boolean = false
        private set
    /**
     * Starts as an empty list, so it is never null before the first search.
     */
    private var rawSearchResults: List<GameEntity> = emptyList()

    private lateinit var noneLabel: String
    private lateinit var settings: StateFlow<AppSettings>
    private lateinit var queryInput: MutableStateFlow<String>
    private lateinit var submittedQuery: MutableStateFlow<String>
    private lateinit var searchFilters: MutableStateFlow<SearchFilters>
    private lateinit var libraryFilters: MutableStateFlow<SearchFilters>
    private lateinit var syncing: MutableStateFlow<Boolean>
    private lateinit var syncingPlatform: MutableStateFlow<CatalogPlatform?>

    private lateinit var searchLoading: MutableStateFlow<Boolean>
    private lateinit var syncMessage: MutableStateFlow<String>
    private lateinit var syncError: MutableStateFlow<String>
    /**
     * One flow per CatalogPlatform; looking up a platform that has no entry returns null rather
     * than a flow.
     */
    private lateinit var updateCounts: Map<CatalogPlatform, MutableStateFlow<Int>>
    private lateinit var checkingUpdates: MutableStateFlow<Boolean>
    private lateinit var syncCompleted: MutableStateFlow<Int>
    private lateinit var appUpdateState: MutableStateFlow<AppUpdateState>
    private lateinit var savedataMoving: MutableStateFlow<Boolean>
    private lateinit var gamesMoving: MutableStateFlow<Boolean>
    /**
     * Nullable, unlike syncError, so this message can be absent rather than holding a string.
     */
    private lateinit var savedataError: MutableStateFlow<String?>
    private lateinit var gameOfTheDay: MutableStateFlow<FeaturedGame?>
    private lateinit var homeContentLoaded: MutableStateFlow<Boolean>
    private lateinit var homePlaylistsLoaded: MutableStateFlow<Boolean>

    private lateinit var homeReady: StateFlow<Boolean>
    private lateinit var gameCount: StateFlow<Int>
    private lateinit var catalogChecked: StateFlow<Boolean>
    /**
     * Keyed by CatalogPlatform like updateCounts, so a lookup for a platform without an entry also
     * returns null.
     */
    private lateinit var gameCounts: Map<CatalogPlatform, StateFlow<Int>>
    private lateinit var downloadQueue: StateFlow<List<DownloadQueueItem>>
    private lateinit var allCustomMetadata: StateFlow<List<CustomMetadataEntity>>
    private lateinit var allNewgroundsMetadata: StateFlow<List<NewgroundsGameMetadataEntity>>
    private lateinit var allGameOverrides: StateFlow<List<GameSettingsEntity>>
    private lateinit var installedGames: StateFlow<List<GameEntity>>
    private lateinit var likedIds: StateFlow<Set<String>>
    private lateinit var discordProfile: StateFlow<DiscordProfile?>
    private lateinit var discordJoinableFriends: StateFlow<List<DiscordFriend>>
    /**
     * A mutable map, so entries can be added or replaced after the field is first assigned.
     */
    private lateinit var resolvedActivityGames: MutableMap<String, GameEntity>
    private lateinit var discordFriendActivity: StateFlow<List<FriendActivity>>
    private lateinit var discordBusy: StateFlow<Boolean>
    private lateinit var discordError: StateFlow<String?>

    private lateinit var newgroundsLoggedIn: MutableStateFlow<Boolean>
    private lateinit var newgroundsAccountName: MutableStateFlow<String?>
    private lateinit var newgroundsProfileIconPath: MutableStateFlow<String?>

    private lateinit var likedCatalogGames: StateFlow<List<GameEntity>>
    private lateinit var userPlaylists: StateFlow<List<PlaylistEntity>>
    private lateinit var libraryPlaylists: StateFlow<List<PlaylistEntity>>
    private lateinit var playlistGames: StateFlow<Map<String, List<GameEntity>>>
    private lateinit var searchCatalog: MutableStateFlow<CatalogState>
    private lateinit var searchFilterOptions: MutableStateFlow<FilterOptions?>
    private lateinit var randomQueue: MutableStateFlow<List<GameEntity>>
    private lateinit var randomPicks: MutableStateFlow<List<GameEntity>>
    private lateinit var visibleCustomIds: StateFlow<Set<String>>
    private lateinit var recentGames: StateFlow<List<PlayHistoryEntity>>
    private lateinit var playlistShelves: StateFlow<List<GameShelfData>>
    private lateinit var homePlaylistShelves: StateFlow<List<GameShelfData>>
    /**
     * This is a plain Flow, not a StateFlow, so it holds no current value and yields data only
     * while it is being collected.
     */
    private lateinit var customGameBase: Flow<Triple<List<CustomGameEntity>, List<NewgroundsGameMetadataEntity>, List<CustomMetadataEntity>>>
    private lateinit var customGames: StateFlow<List<CustomGameEntity>>
    private lateinit var searchCustomGames: StateFlow<List<CustomGameEntity>>
    private lateinit var searchEntries: StateFlow<List<GameGridEntry>>
    private lateinit var onScreenLayouts: StateFlow<List<OnScreenLayoutEntity>>
    private lateinit var gamepadLayouts: StateFlow<List<GamepadLayoutEntity>>
    private lateinit var gameSettings: StateFlow<List<GameSettingsEntity>>
    private lateinit var libraryGames: StateFlow<List<GameEntity>>

    private lateinit var searchIndexPending: MutableStateFlow<Boolean>
    private lateinit var databaseHighlight: StateFlow<Boolean>

}

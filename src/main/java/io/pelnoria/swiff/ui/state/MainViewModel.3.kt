package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.discord.DiscordFriend
import io.pelnoria.swiff.data.discord.DiscordProfile
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.local.entity.PlayHistoryEntity
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.data.repository.DownloadQueueItem
import io.pelnoria.swiff.data.repository.FeaturedGame
import io.pelnoria.swiff.data.repository.FilterOptions
import io.pelnoria.swiff.data.repository.GameShelfData
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.CatalogSearchScore
import io.pelnoria.swiff.domain.parseCatalogSearch
import io.pelnoria.swiff.domain.scoreCatalogSearch
import io.pelnoria.swiff.ui.components.GameGridEntry
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class MainViewModel(private val container: AppContainer) : ViewModel() {
    val linuxSetup: LinuxRuntimeSetup
    val settings: StateFlow<AppSettings>
    private val noneLabel: String
    val queryInput = MutableStateFlow("")
    val submittedQuery = MutableStateFlow("")
    val searchFilters = MutableStateFlow(SearchFilters())
    val libraryFilters = MutableStateFlow(SearchFilters())
    val syncing = MutableStateFlow(false)
    val syncingPlatform = MutableStateFlow<CatalogPlatform?>(null)
    val searchLoading = MutableStateFlow(false)
    val syncMessage = MutableStateFlow("")
    val syncError = MutableStateFlow("")
    /**
     * One counter per platform, fixed when the view model is built.
     */
    val updateCounts = CatalogPlatform.values().associateWith { MutableStateFlow(0) }
    val checkingUpdates = MutableStateFlow(false)
    val syncCompleted = MutableStateFlow(0)
    val appUpdateState = MutableStateFlow<AppUpdateState?>(null)
    val savedataMoving = MutableStateFlow(false)
    val gamesMoving = MutableStateFlow(false)
    val savedataError = MutableStateFlow("")
    val gameOfTheDay: MutableStateFlow<FeaturedGame?>
    val homeReady: StateFlow<Boolean>
    val gameCount: StateFlow<Int>
    val catalogChecked: StateFlow<Boolean>
    val gameCounts: Map<CatalogPlatform, StateFlow<Int>>
    val downloadQueue: StateFlow<List<DownloadQueueItem>>

    private val allCustomMetadata: StateFlow<List<CustomMetadataEntity>>
    private val allNewgroundsMetadata: StateFlow<List<NewgroundsGameMetadataEntity>>
    private val allGameOverrides: StateFlow<List<GameSettingsEntity>>

    val installedGames: StateFlow<List<GameEntity>>
    val likedIds: StateFlow<Set<String>>
    val discordProfile: StateFlow<DiscordProfile?>
    val discordJoinableFriends: StateFlow<List<DiscordFriend>>
    val discordFriendActivity: StateFlow<List<FriendActivity>>
    val discordBusy: StateFlow<Boolean>
    val discordError: StateFlow<String?>
    val newgroundsLoggedIn = MutableStateFlow(false)
    val newgroundsAccountName = MutableStateFlow<String?>(null)
    val newgroundsProfileIconPath = MutableStateFlow<String?>(null)

    val likedCatalogGames: StateFlow<List<GameEntity>>

    val userPlaylists: StateFlow<List<PlaylistEntity>>
    val libraryPlaylists: StateFlow<List<PlaylistEntity>>
    val playlistGames: StateFlow<Map<String, List<GameEntity>>>

    val searchCatalog = MutableStateFlow(CatalogState())
    val searchFilterOptions = MutableStateFlow(FilterOptions())
    val randomQueue = MutableStateFlow<List<GameEntity>>(emptyList())
    val randomPicks = MutableStateFlow<List<GameEntity>>(emptyList())
    val recentGames: StateFlow<List<PlayHistoryEntity>>
    val playlistShelves: StateFlow<List<GameShelfData>>
    val homePlaylistShelves: StateFlow<List<GameShelfData>>

    val customGames: StateFlow<List<CustomGameEntity>>
    val searchCustomGames: StateFlow<List<CustomGameEntity>>

    /**
     * Ids prefixed "playlist:" come from the given shelves, and an unknown one yields an empty
     * list. Any other id is the random-picks shelf.
     */
    fun shelfGames(shelfId: String, playlistShelves: List<GameShelfData>): List<GameEntity> =
        if (shelfId.startsWith("playlist:")) playlistShelves.firstOrNull { it.id == shelfId }?.games.orEmpty() else randomPicks.value

    /**
     * An unknown playlist id falls back to the generic playlist title.
     */
    fun shelfTitle(shelfId: String, playlistShelves: List<GameShelfData>): String =
        if (shelfId.startsWith("playlist:")) playlistShelves.firstOrNull { it.id == shelfId }?.title ?: container.appContext.getString(R.string.playlist)
        else container.appContext.getString(R.string.random_picks)

    // Full text-search results, fetched on the first page and paged from memory afterwards.
    private var rawSearchResults: List<GameEntity> = emptyList()

    private suspend fun searchPage(search: String, filters: SearchFilters, offset: Int, includeAdult: Boolean): SearchPageResult {
        // A snapshot taken once per call. With duplicate gameIds, associateBy keeps the last
        // entry.
        val customMetadataByGameId = allCustomMetadata.value.associateBy { it.gameId }
        val newgroundsMeta = allNewgroundsMetadata.value
        val overrides = allGameOverrides.value
        val s = settings.value
        if (filters.myLikes) {
            val parsed = parseCatalogSearch(search)
            val liked = container.gameRepository.gamesByIds(likedIds.value.toList())
                .map { withCustomMetadata(it, customMetadataByGameId[it.id]) }
                .let { withNewgroundsMetadata(it, newgroundsMeta, overrides, s) }
            // With no search terms, liked games keep the repository order. Otherwise non-matches
            // are dropped and the rest are ordered by group, then item type rank, then higher
            // score, then input order.
            val results = if (parsed.terms.isEmpty()) liked else liked.mapNotNull { game -> scoreCatalogSearch(parsed, searchDocument(GameGridEntry.Catalog(game)))?.let { game to it } }.sortedWith(compareBy<Pair<GameEntity, CatalogSearchScore>> { it.second.group }.thenBy { it.second.itemTypeRank }.thenBy { -it.second.score }.thenBy { it.second.sourceEntry.inputOrder }).map { it.first }
            // Relevance order is kept only when terms produced it.
            val filtered = filterGames(results, installedGames.value, filters, preserveOrder = parsed.terms.isNotEmpty())
            return SearchPageResult(filtered.drop(offset).take(120), offset + 120 >= filtered.size)
        }

        val catalogFilter = toCatalogFilter(filters, noneLabel)
        if (search.isBlank()) {
            val page = container.gameRepository.filteredCatalogPage(catalogFilter, 120, offset, includeAdult)
            val mappedPage = page.mapNotNull { game -> withVisibleCustomMetadata(game, customMetadataByGameId[game.id], includeAdult) }
                .let { withNewgroundsMetadata(it, newgroundsMeta, overrides, s) }
            // The end check uses the repository page size, not mappedPage, because
            // withVisibleCustomMetadata may drop rows. A short page means the catalog ran out. An
            // exact final page of 120 costs one more, empty fetch.
            return SearchPageResult(mappedPage, page.size < 120)
        }

        // Only the first page runs the text search, capped at 5000 hits. Later offsets page from
        // rawSearchResults, so they assume an offset-0 call for the same query came first.
        if (offset == 0) {
            val results = container.gameRepository.searchGames(search, catalogFilter, 5000, includeAdult)
                .map { withCustomMetadata(it, customMetadataByGameId[it.id]) }
                .let { withNewgroundsMetadata(it, newgroundsMeta, overrides, s) }
            // A cancelled search throws here before assigning, so a stale query cannot overwrite
            // the cached results of the search that replaced it.
            coroutineContext.ensureActive()
            rawSearchResults = results
        }
        val filtered = filterGames(rawSearchResults, installedGames.value, filters, preserveOrder = true)
        // With 250 filtered games, offset 120 returns 120 items and 240 >= 250 is false. Offset
        // 240 returns 10 items and marks the end.
        return SearchPageResult(filtered.drop(offset).take(120), offset + 120 >= filtered.size)
    }

}

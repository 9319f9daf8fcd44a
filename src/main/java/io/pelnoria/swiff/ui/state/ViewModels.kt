package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.data.repository.CatalogFilter
import io.pelnoria.swiff.domain.isNsfwContent

data class HomeUiState(
    val recent: List<GameListItem> = emptyList(),
    val newest: List<GameListItem> = emptyList(),
    val oldest: List<GameListItem> = emptyList(),
    val released: List<GameListItem> = emptyList(),
    val unreleased: List<GameListItem> = emptyList(),
    val developerCounts: List<FacetCount> = emptyList(),
    val publisherCounts: List<FacetCount> = emptyList(),
    val tagCounts: List<FacetCount> = emptyList(),
    val installedCount: Int = 0,
    val favoriteCount: Int = 0,
    val lastUpdate: String? = null
)

data class MostPlayedItem(

    val title: String,

    val subtitle: String,

    val sortTitle: String,

    val imageUrl: String?,

    val playCount: Int,

    val lastPlayed: Long

)

data class MostPlayedUiState(
    val items: List<MostPlayedItem> = emptyList(),
    val isBlocked: Boolean = false
)

data class PersonalStatsUiState(
    val totalGames: Int = 0,
    val favoritesCount: Int = 0,
    val installedCount: Int = 0,
    val totalPlays: Int = 0,
    val timeSpentMs: Long = 0,
    val mostPlayed: List<GameListItem> = emptyList(),
    val recentlyPlayed: List<GameListItem> = emptyList(),
    val recentlyAdded: List<GameListItem> = emptyList(),
    val favorites: List<GameListItem> = emptyList()
)

data class BrowseUiState(
    val developers: List<FacetCount> = emptyList(),
    val publishers: List<FacetCount> = emptyList(),
    val series: List<FacetCount> = emptyList(),
    val libraries: List<FacetCount> = emptyList(),
    val platforms: List<FacetCount> = emptyList(),
    val playModes: List<FacetCount> = emptyList(),
    val tags: List<FacetCount> = emptyList()
)

data class DetailUiState(
    val game: GameListItem? = null,
    val isList: Boolean = false,
    val isFavorite: Boolean = false,
    val isNsfwRestricted: Boolean = false,
    val collections: List<ListEntity> = emptyList(),
    val customTags: List<String> = emptyList(),
    val customPlayMode: String? = null,
    val customCategory: String? = null,
    val customReleaseDate: String? = null,
    val customCoverPath: String? = null
)

data class CollectionDetailUiState(
    val collection: ListEntity? = null,
    val coverPath: String? = null,
    val games: List<GameListItem> = emptyList()
)

data class CollectionsUiState(
    val collections: List<ListEntity> = emptyList(),
    val covers: Map<Int, List<String?>> = emptyMap(),
    val isBlocked: Boolean = false
)

data class LibraryUiState(
    val queuedDownloads: Int = 0,
    val offlineGames: Int = 0,
    val reviews: Int = 0,
    val logs: Int = 0,
    val collections: Int = 0,
    val hiddenGames: Int = 0,
    val totalGames: Int = 0,
    val installedGames: Int = 0,
    val favoriteGames: Int = 0,
    val customTitles: Int = 0,
    val totalPlayTime: Long = 0,
    val isNewgroundsFiltered: Boolean = false,
    val isNewgroundsFlash: Boolean = false,
    val isNewgroundsBlocked: Boolean = false
)

data class CategoryBrowseUiState(
    val kind: String? = null,
    val name: String = "",
    val games: List<GameListItem> = emptyList(),
    val total: Int = 0,
    val sort: String = "Random",
    val order: String = "Random",
    val query: String = "",
    val offset: Int = 0,
    val isLoading: Boolean = false,
    val hasMore: Boolean = true
)

data class CategoryBrowseState(
    val kind: String,
    val name: String,
    val returnRoute: String = Routes.CATEGORIES
)

data class TagManagerUiState(
    val author: String = "",
    val tagName: String = "",
    val color: String? = null,
    val isActivated: Boolean = true,
    val tagType: String = "Author",
    val overrideOnAdd: Boolean = false
)

data class SearchUiState(
    val results: List<GameListItem> = emptyList(),
    val total: Int = 0,
    val offset: Int = 0,
    val hasMore: Boolean = false,
    val isLoadingMore: Boolean = false,
    val filters: SearchFilters = SearchFilters(),
    val loadError: String? = null
)

data class SearchState(
    val query: String,
    val returnRoute: String = Routes.DISCOVER
)
data class DiscoverUiState(
    val isBlocked: Boolean = false,
    val recentlyPlayed: List<GameListItem> = emptyList(),
    val mostPlayed: List<GameListItem> = emptyList(),
    val favorites: List<GameListItem> = emptyList(),
    val discoveryGames: List<GameListItem> = emptyList(),
    val discoveryError: String? = null,
    val lastDateAdded: String? = null,
    val lastDateModified: String? = null,
    val hasAdvancedFilters: Boolean = false
)

data class ReviewsUiState(
    val reviews: List<ReviewGame> = emptyList(),
    val total: Int = 0,
    val error: String? = null,
    val hasMore: Boolean = false,
    val isLoadingMore: Boolean = false,
    val sort: String = "Review date",
    val order: String = "Descending",
    val query: String = "",
    val offset: Int = 0
)

data class LogsUiState(
    val activities: List<ActivityDto> = emptyList(),
    val lastDataRefresh: Long = 0,
    val isLoading: Boolean = false,
    val error: String? = null,
    val console: List<ConsoleLogRow> = emptyList(),
    val consoleCount: Int = 0
)

data class DownloadsUiState(
    val downloads: List<DownloadStatus> = emptyList(),
    val lastDataRefresh: Long = 0,
    val isLoading: Boolean = false,
    val error: String? = null
)

data class UserProfileUiState(
    val profile: UserProfile? = null,
    val feedItems: List<FeedItem> = emptyList(),
    val profileReviews: List<ReviewGame> = emptyList(),
    val followers: List<SimpleUser> = emptyList(),
    val following: List<SimpleUser> = emptyList(),
    val notifications: List<NotificationDto> = emptyList(),
    val unreadNotificationCount: Int = 0,
    val isLoading: Boolean = false
)

data class OnlineScoresUiState(
    val localScores: List<NewgroundsScoreRow> = emptyList(),
    val remoteHighscores: List<OnlineHighscore>? = null,
    val isLoadingRemote: Boolean = false,
    val remoteError: String? = null
)

data class DeveloperSearchFilters(
    val developers: String = "",
    val publishers: String = "",
    val series: String = "",
    val libraries: String = "",
    val platforms: String = "",
    val playModes: String = "",
    val releaseDateFrom: String = "",
    val releaseDateTo: String = "",
    val releaseCalendar: String = "all",
    val tags: String = "",
    val excludeTags: String = "",
    val country: String = "",
    val updatesAuthor: String = "",
    val updatesDeveloper: String = "",
    val updatesTag: String = "",
    val ungroupedBuilds: Boolean = false,
    val sort: String = "date_modified",
    val order: String = "Descending"
)

data class DeveloperUiState(
    val records: List<DeveloperRecord> = emptyList(),
    val total: Int = 0,
    val offset: Int = 0,
    val hasMore: Boolean = false,
    val isLoadingMore: Boolean = false,
    val query: String = "",
    val sort: String = "date_modified",
    val order: String = "Descending",
    val loadError: String? = null,
    val filters: DeveloperSearchFilters = DeveloperSearchFilters(),
    val facetTab: String = "all",
    val selectedFacet: String = "",
    val filtersOpen: Boolean = false,
    val averageDailyDownloads: Int = 0,
    val counts: DeveloperCounts? = null,
    val filterOptions: DeveloperFilters? = null,
    val providerAverageScores: Map<String, Float?> = emptyMap()
)

data class DeveloperDetailUiState(
    val record: DeveloperRecord? = null,
    val blocked: Boolean = false,
    val visibleReleases: List<DeveloperRelease> = emptyList(),
    val hiddenUpdates: Int = 0,
    val isLoading: Boolean = false
)
data class ReviewFilterOptions(
    val developers: List<String> = emptyList(),
    val publishers: List<String> = emptyList(),
    val libraries: List<String> = emptyList(),
    val platforms: List<String> = emptyList(),
    val playModes: List<String> = emptyList(),
    val tags: List<String> = emptyList()
)
data class AppInfoRelease(
    val downloadUrl: String,
    val version: String,
    val publishedAt: String
)
data class MetadataCoverageStep(
    val label: String,
    val unavailableDetail: String = "Unavailable for installed games.",
    val handledCount: Int = 0,
    val totalCount: Int = 0,
    val isRunning: Boolean = false,
    val isAvailable: Boolean = true
)

data class UserReviewUiState(
    val reviewId: Int = 0,
    val score: Int = 0,
    val text: String = "",
    val isAlreadyReviewed: Boolean = false,
    val coverUrl: String? = null
)

data class ProfilePersonalStats(
    val totalGames: Int = 0,
    val favoritesCount: Int = 0,
    val installedCount: Int = 0,
    val totalPlays: Int = 0,
    val timeSpentMs: Long = 0,
    val mostPlayed: List<GameListItem> = emptyList(),
    val recentlyPlayed: List<GameListItem> = emptyList(),
    val favorites: List<GameListItem> = emptyList()
)

data class AppInfoDownloadItem(
    val url: String,
    val fileName: String,
    val release: AppInfoRelease
)

data class AppInfoUiState(
    val recommendedDescription: String = "",
    val releases: List<AppInfoRelease> = emptyList(),
    val latestDownload: AppInfoRelease? = null,
    val latestChangelog: GithubChangelog? = null,
    val isLoading: Boolean = false,
    val metadataCoverage: List<MetadataCoverageStep> = emptyList(),
    val metadataCoverageRunning: Boolean = false
)

/**
 * shortLabel defaults to the label uppercased, so ExportFormat("json", "json") shows "JSON".
 */
data class ExportFormat(
    val label: String,
    val extension: String,
    val shortLabel: String = label.uppercase()
)

/**
 * Keeps only letters and digits, lowercased, so "The Game: Part 2!" becomes "thegamepart2".
 * Letters outside ASCII count as letters too.
 */
fun comparableTitle(title: String): String =
    title.lowercase().filter(Char::isLetterOrDigit)

private const val SEARCH_PAGE = 120

private const val RANKED_SEARCH_CAP = 5_000

internal fun normalizeProxyDomain(value: String?): String? {
    val domain = value.orEmpty()
        .trim()
        .removePrefix("https://")
        .removePrefix("http://")
        .substringBefore('/')
        .substringBefore(':')
        .lowercase()
    // A null, blank or scheme-only input gives null, never an empty string.
    return domain.ifBlank { null }
}

/**
 * Each blank Newgrounds field keeps the entry's own value, so metadata can fill a field but never
 * clear it.
 */
private fun CustomGameEntity.withNewgroundsMetadata(metadata: NewgroundsGameMetadataEntity): CustomGameEntity =
    copy(
        title = metadata.title.ifBlank { title },
        developer = metadata.developer.ifBlank { developer },
        description = metadata.description.ifBlank { description },
        coverPath = metadata.logoUrl.ifBlank { coverPath }
    )

private fun CustomGameEntity.withCustomMetadata(metadata: CustomMetadataEntity?): CustomGameEntity {
    // With no custom metadata, the same instance is returned unchanged.
    if (metadata == null) return this
    return copy(
        title = metadata.title.ifBlank { title },
        description = metadata.description.ifBlank { description },
        developer = metadata.developer.ifBlank { developer },
        coverPath = metadata.coverPath.ifBlank { coverPath },
        platform = metadata.platform.ifBlank { platform }
    )
}

/**
 * Blank custom fields fall back to the game's values. Custom tags are not a replacement list: they
 * are "+"/"-" edits applied to the current tags through applyTagChanges.
 */
private fun GameEntity.withCustomMetadata(metadata: CustomMetadataEntity?): GameEntity {
    if (metadata == null) return this
    return copy(
        title = metadata.title.ifBlank { title },
        description = metadata.description.ifBlank { description },
        developer = metadata.developer.ifBlank { developer },
        publisher = metadata.publisher.ifBlank { publisher },
        releaseDate = metadata.releaseDate.ifBlank { releaseDate },
        tags = applyTagChanges(tags, metadata.tags),
        logoUrl = metadata.coverPath.ifBlank { logoUrl },
        screenshotUrl = metadata.bannerPath.ifBlank { screenshotUrl },
        platform = metadata.platform.ifBlank { platform }
    )
}

// Returns null when NSFW content is hidden and the resulting tags mark the game as NSFW.
internal fun GameEntity.withVisibleCustomMetadata(
    metadata: CustomMetadataEntity?,
    hideNsfw: Boolean
): GameEntity? = withCustomMetadata(metadata).takeIf { !hideNsfw || !it.tags.isNsfwContent() }

/**
 * Unlike custom metadata, a non-empty Newgrounds tag list or alternate-title list replaces the
 * game's list whole, and an empty one keeps the old list.
 */
private fun GameEntity.withNewgroundsMetadata(metadata: NewgroundsGameMetadataEntity): GameEntity =
    copy(
        title = metadata.title.ifBlank { title },
        alternateTitles = metadata.alternateTitles.ifEmpty { alternateTitles },
        description = metadata.description.ifBlank { description },
        developer = metadata.developer.ifBlank { developer },
        publisher = metadata.publisher.ifBlank { publisher },
        series = metadata.series.ifBlank { series },
        library = metadata.library.ifBlank { library },
        platform = metadata.platform.ifBlank { platform },
        playMode = metadata.playMode.ifBlank { playMode },
        releaseDate = metadata.releaseDate.ifBlank { releaseDate },
        tags = metadata.tags.ifEmpty { tags },
        source = metadata.source.ifBlank { source },
        launchCommand = metadata.launchCommand.ifBlank { launchCommand },
        applicationPath = metadata.applicationPath.ifBlank { applicationPath },
        logoUrl = metadata.logoUrl.ifBlank { logoUrl },
        dateAdded = metadata.dateAdded.ifBlank { dateAdded },
        dateModified = metadata.dateModified.ifBlank { dateModified }
    )

internal fun List<GameEntity>.withNewgroundsMetadata(
    metadata: List<NewgroundsGameMetadataEntity>,
    settings: List<GameSettingsEntity>,
    appSettings: AppSettings?
): List<GameEntity> {
    // With no metadata the receiver list itself is returned, not a copy.
    if (metadata.isEmpty()) return this
    // associateBy keeps the last entry when a gameId repeats, for both metadata and settings.
    val metadataByGameId = metadata.associateBy { it.gameId }
    val settingsByGameId = settings.associateBy { it.gameId }
    return map { game ->
        // A per-game setting overrides the global preference.
        val useData = settingsByGameId[game.id]?.useNewgroundsMetadata
            ?: (appSettings?.newgroundsUpdateGameInformation ?: true)
        // A game with no metadata row is returned unchanged even when metadata use is on.
        if (!useData) game else metadataByGameId[game.id]?.let(game::withNewgroundsMetadata) ?: game
    }
}

// "+tag" adds a tag, "-tag" removes one, anything else non-blank is added as is.
internal fun applyTagChanges(tags: List<String>, changes: List<String>): List<String> {
    // This works on a copy, so the caller's list is not mutated. Duplicates already in tags are
    // kept.
    val next = tags.toMutableList()
    // Changes apply in order, so ["+a", "-a"] ends without "a". For example, tags ["x", "y"] with
    // changes ["+z", "-x", "y"] give ["y", "z"].
    changes.forEach { operation ->
        when {
            // A bare "+" is ignored, and a tag already present is not added twice.
            operation.startsWith("+") -> if (operation.length > 1 && operation.drop(1) !in next) next += operation.drop(1)
            // List.remove drops only the first match, and nothing happens when the tag is absent.
            // A bare "-" targets an empty-string tag.
            operation.startsWith("-") -> next.remove(operation.drop(1))
            // Blank entries are skipped. Any other text without a sign is added once.
            operation.isNotBlank() -> if (operation !in next) next += operation
        }
    }
    return next
}

fun SearchFilters.toCatalogFilter(quickFilter: String): CatalogFilter {
    // Values equal to the quick filter are replaced by an empty string.
    fun singleSelection(values: Set<String>): Set<String> =
        values.mapTo(LinkedHashSet()) { if (it == quickFilter) "" else it }

    // Only developers, publishers, series and play modes go through singleSelection. Tags,
    // platforms and installed pass through as given.
    return CatalogFilter(
        developers = singleSelection(developers),
        publishers = singleSelection(publishers),
        series = singleSelection(series),
        playModes = singleSelection(playModes),
        tags = tags,
        platforms = platforms,
        installed = installed
    )
}

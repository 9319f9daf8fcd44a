/*
 * UI state holders for several screens, with helpers that merge overriding metadata into game
 * entities and turn search filters into a CatalogFilter. Every merge keeps the entity's existing
 * value when the override field is blank or empty. Custom metadata edits tags through
 * applyTagChanges, while Newgrounds metadata replaces the tag list outright. The list version of
 * the Newgrounds merge decides game by game whether to apply it, checking a per-game setting first
 * and the global setting second.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.data.repository.CatalogFilter
import io.pelnoria.swiff.domain.isNsfwContent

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

data class TagManagerUiState(
    val author: String = "",
    val tagName: String = "",
    val color: String? = null,
    val isActivated: Boolean = true,
    val tagType: String = "Author",
    val overrideOnAdd: Boolean = false
)

/**
 * Every filter is a plain string; an empty string is the default for each free-text field, while
 * releaseCalendar, sort and order start from fixed defaults.
 */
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
/**
 * handledCount and totalCount together give a step's progress; the unavailable detail applies when
 * isAvailable is false.
 */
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

data class AppInfoDownloadItem(
    val url: String,
    val fileName: String,
    val release: AppInfoRelease
)

/**
 * shortLabel is fixed at construction, so copy(label = ...) keeps the old shortLabel unless it is
 * passed too; for example, a label of "Json" yields "JSON".
 */
data class ExportFormat(
    val label: String,
    val extension: String,
    val shortLabel: String = label.uppercase()
)

/**
 * Lowercases, then drops every character that is not a Unicode letter or digit, so "The Game: Part
 * 2!" becomes "thegamepart2" and differences in punctuation or case no longer matter.
 */
fun String.comparableTitle(): String =
    lowercase().filter(Char::isLetterOrDigit)

internal const val SEARCH_PAGE = 120

internal const val RANKED_SEARCH_CAP = 5_000

internal fun normalizeProxyDomain(value: String?): String? {
    val domain = value.orEmpty()
        .trim()
        .lowercase()
        .removePrefix("https://")
        .removePrefix("http://")
        .substringBefore('/')
        .substringBefore(':')
        .lowercase()
    // Null, blank or scheme-only input all end up blank here and return null.
    return domain.ifBlank { null }
}

/**
 * Only four fields are merged, and the Newgrounds logo URL becomes the cover path.
 */
internal fun CustomGameEntity.withNewgroundsMetadata(metadata: NewgroundsGameMetadataEntity): CustomGameEntity =
    copy(
        title = metadata.title.ifBlank { title },
        developer = metadata.developer.ifBlank { developer },
        description = metadata.description.ifBlank { description },
        coverPath = metadata.logoUrl.ifBlank { coverPath }
    )

internal fun CustomGameEntity.withCustomMetadata(metadata: CustomMetadataEntity?): CustomGameEntity {
    // Null metadata returns the receiver itself rather than a copy.
    if (metadata == null) return this
    return copy(
        title = metadata.title.ifBlank { title },
        description = metadata.description.ifBlank { description },
        developer = metadata.developer.ifBlank { developer },
        coverPath = metadata.coverPath.ifBlank { coverPath },
        platform = metadata.platform.ifBlank { platform }
    )
}

internal fun GameEntity.withCustomMetadata(metadata: CustomMetadataEntity?): GameEntity {
    if (metadata == null) return this
    // Tags are edited rather than replaced, the custom cover path fills logoUrl, and the banner
    // path fills screenshotUrl.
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
): GameEntity? = withCustomMetadata(metadata).takeIf { !hideNsfw || !isNsfwContent(it.tags) }

/**
 * The alternate title and tag lists are replaced only when the metadata list is non-empty; blank
 * strings keep the current value.
 */
internal fun GameEntity.withNewgroundsMetadata(metadata: NewgroundsGameMetadataEntity): GameEntity =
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
    newgroundsMetadata: List<NewgroundsGameMetadataEntity>,
    gameSettings: List<GameSettingsEntity>,
    settings: AppSettings?
): List<GameEntity> {
    // With no metadata, the same list instance is returned without checking any settings.
    if (newgroundsMetadata.isEmpty()) return this
    // associateBy keeps the last entry when a game id repeats.
    val metadataByGameId = newgroundsMetadata.associateBy { it.gameId }
    val settingsByGameId = gameSettings.associateBy { it.gameId }
    return map { game ->
        // A per-game setting overrides the global preference.
        val useData = settingsByGameId[game.id]?.useNewgroundsMetadata
            ?: (settings?.newgroundsUpdateGameInformation ?: true)
        // A game without a matching metadata entry passes through unchanged even when the data is
        // enabled.
        if (!useData) game else metadataByGameId[game.id]?.let(game::withNewgroundsMetadata) ?: game
    }
}

// "+tag" adds a tag, "-tag" removes one, anything else non-blank is added as is.
internal fun applyTagChanges(tags: List<String>, changes: List<String>): List<String> {
    // Edits go into a copy, so the caller's list is never mutated and the existing order is kept.
    val next = tags.toMutableList()
    // Changes apply in sequence, so with tags [a, b] and changes ["+c", "-a", " "] the result is
    // [b, c], the blank entry being ignored.
    changes.forEach { operation ->
        when {
            // A lone "+" is ignored, and a tag already present is not added twice.
            operation.startsWith("+") -> if (operation.length > 1 && operation.drop(1) !in next) next += operation.drop(1)
            // Only the first matching occurrence is removed.
            operation.startsWith("-") -> next.remove(operation.drop(1))
            // A bare name is skipped if already present, which keeps the list free of new
            // duplicates.
            operation.isNotBlank() -> if (operation !in next) next += operation
        }
    }
    return next
}

/**
 * Only the developer, publisher, series and play mode sets go through the quick-filter
 * replacement; tags, platforms and installed are copied unchanged.
 */
fun SearchFilters.toCatalogFilter(quickFilter: String): CatalogFilter {
    // Values equal to the quick filter are replaced by an empty string.
    fun singleSelection(values: Set<String>): Set<String> =
        values.mapTo(LinkedHashSet()) { if (it == quickFilter) "" else it }

    // LinkedHashSet keeps the original selection order, and since the input is a set, at most one
    // value can match and become "".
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

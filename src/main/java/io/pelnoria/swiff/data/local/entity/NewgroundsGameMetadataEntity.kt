package io.pelnoria.swiff.data.local.entity

/**
 * Holds one game's stored metadata; titles and tags are string lists, updatedAt is numeric, and
 * every other field, including dates, is a plain string. Only logoRemoteUrl has a default, so all
 * other fields must be passed when constructing.
 */
data class NewgroundsGameMetadataEntity(
    val gameId: String,
    val portalId: String,
    val title: String,
    val alternateTitles: List<String>,
    val description: String,
    val developer: String,
    val publisher: String,
    val series: String,
    val library: String,
    val platform: String,
    val playMode: String,
    val releaseDate: String,
    val tags: List<String>,
    val source: String,
    val launchCommand: String,
    val applicationPath: String,
    val logoUrl: String,
    val screenshotUrl: String,
    val dateAdded: String,
    val dateModified: String,
    val updatedAt: Long,
    val logoRemoteUrl: String = ""
)

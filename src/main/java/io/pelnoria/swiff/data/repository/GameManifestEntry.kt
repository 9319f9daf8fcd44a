/*
 * Holds one game's manifest record as an immutable, kotlinx-serializable value; every field except
 * id, title and platform has a default (empty string, false, empty list or zero).
 */
package io.pelnoria.swiff.data.repository

import kotlinx.serialization.Serializable

/**
 * Because of those defaults, decoding needs only the id, title and platform keys, and any other
 * missing key takes its default value.
 */
@Serializable
data class GameManifestEntry(
    val id: String,
    val title: String,
    val platform: String,
    val custom: Boolean = false,
    val developer: String = "",
    val publisher: String = "",
    val description: String = "",
    val releaseDate: String = "",
    val tags: List<String> = emptyList(),
    val entryPath: String = "",
    val sha256: String = "",
    val sourceUrl: String = "",
    val portalId: String = "",
    val projectId: String = "",
    val remoteSwfUrl: String = "",
    val logoUrl: String = "",
    val screenshotUrl: String = "",
    val cover: String = "",
    val banner: String = "",
    val bytes: Long = 0L,
    val installedAt: Long = 0L,
    val metadataAt: Long = 0L
)

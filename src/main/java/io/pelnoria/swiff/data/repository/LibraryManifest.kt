/*
 * Serializable record of a game library: format tag, version, update time and game entries.
 */
package io.pelnoria.swiff.data.repository

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so decoding fills in any field that is missing.
 */
@Serializable
data class LibraryManifest(
    val format: String = "swiff_library",
    val version: Int = 1,
    val updatedAt: Long = 0L,
    val games: List<GameManifestEntry> = emptyList(),
)

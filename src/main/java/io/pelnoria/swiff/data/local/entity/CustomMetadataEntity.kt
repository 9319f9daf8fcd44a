package io.pelnoria.swiff.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

// Stores user-editable metadata for a game.
@Entity(tableName = "custom_metadata")
data class CustomMetadataEntity(
    @PrimaryKey val gameId: String,
    val title: String = "",
    val description: String = "",
    val developer: String = "",
    val publisher: String = "",
    val releaseDate: String = "",
    val tags: List<String> = emptyList(),
    val coverPath: String = "",
    val updatedAt: Long,
    // Platform tag, e.g. "Flash".
    val platform: String = "",
    // Optional banner art path; empty means no banner.
    val bannerPath: String = "",
)

/*
 * Room entity for the custom_games table; AdditionalAppEntity rows reference its id through a
 * cascading foreign key, so deleting a game removes them too.
 */
package io.pelnoria.swiff.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique sha256 index allows at most one stored game per hash value.
 */
@Entity(tableName = "custom_games", indices = [Index(value = ["sha256"], unique = true)])
data class CustomGameEntity(
    @PrimaryKey val id: String,
    val title: String,
    val developer: String,
    val description: String,
    val localSwfPath: String,
    val coverPath: String,
    val sha256: String,
    val sourceUrl: String,
    val portalId: String,
    val remoteSwfUrl: String,
    val remoteEtag: String,
    val remoteLastModified: String,
    val createdAt: Long,
    val platform: String = "Flash",
    val entryPath: String = "",
    val projectId: String = "",
)

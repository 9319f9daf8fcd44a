/*
 * Room entity for playlists keyed by string id, holding a list of game ids and an origin value.
 */
package io.pelnoria.swiff.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "playlists")
data class PlaylistEntity(
    @PrimaryKey val id: String,
    val title: String,
    val description: String,
    val author: String,
    val library: String,
    val icon: String,
    val gameIds: List<String>,
    /** [PlaylistOrigin.PROMOTED], [PlaylistOrigin.LIKES], or [PlaylistOrigin.USER]. */
    val origin: String = PlaylistOrigin.PROMOTED,
)

/*
 * Room entity of play time per game; the composite key lets one gameId have separate custom and
 * non-custom rows.
 */
package io.pelnoria.swiff.data.local.entity

import androidx.room.Entity

@Entity(
    tableName = "play_history",
    primaryKeys = ["gameId", "isCustom"],
)
data class PlayHistoryEntity(
    val gameId: String,
    val isCustom: Boolean,
    val playTimeMillis: Long,
    val lastPlayedAt: Long,
)

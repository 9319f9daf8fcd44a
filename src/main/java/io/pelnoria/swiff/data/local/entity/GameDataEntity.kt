/*
 * Room row for table game_data: one data entry per row, tied to a game by the indexed gameId, with
 * its sha256, crc32 and size recorded.
 */
package io.pelnoria.swiff.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "game_data")
data class GameDataEntity(
    @PrimaryKey(autoGenerate = true) val id: Int,
    @ColumnInfo(index = true)
    val gameId: String,
    val title: String,
    val dateAdded: String,
    val sha256: String,
    val crc32: Int,
    val size: Long,
    val parameters: String?,
    val applicationPath: String,
    val launchCommand: String,
)

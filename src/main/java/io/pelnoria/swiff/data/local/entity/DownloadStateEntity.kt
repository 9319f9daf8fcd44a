/*
 * Room entity keeping one downloads row per gameId, with status, byte progress against totalBytes,
 * path and error.
 */
package io.pelnoria.swiff.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "downloads")
data class DownloadStateEntity(
    @PrimaryKey val gameId: String,
    val status: String,
    val localPath: String,
    val bytes: Long,
    val totalBytes: Long,
    val updatedAt: Long,
    val error: String,
)

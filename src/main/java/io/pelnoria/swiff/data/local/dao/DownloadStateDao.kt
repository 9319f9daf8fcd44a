/*
 * Declares the Room queries for the download_state table, keyed by gameId: an upsert and a delete
 * per game, one-shot and Flow lookups, and lists filtered on the isInstalled flag.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DownloadStateDao {
    @Upsert suspend fun upsert(entity: DownloadStateEntity)

    @Query("SELECT * FROM download_state WHERE gameId = :gameId LIMIT 1")
    suspend fun find(gameId: String): DownloadStateEntity?

    @Query("SELECT * FROM download_state WHERE gameId = :gameId LIMIT 1")
    fun observe(gameId: String): Flow<DownloadStateEntity?>

    /**
     * This query and installedList share the same filter; the Flow re-emits after table changes,
     * while the suspend version reads once.
     */
    @Query("SELECT * FROM download_state WHERE isInstalled = 1")
    fun observeInstalled(): Flow<List<DownloadStateEntity>>

    @Query("SELECT * FROM download_state WHERE isInstalled = 1")
    suspend fun installedList(): List<DownloadStateEntity>

    /** Entries with a worker PID but not yet installed */
    @Query("SELECT * FROM download_state WHERE isInstalled = 0 AND workerPid != '' AND installedPath = ''")
    suspend fun unfinishedList(): List<DownloadStateEntity>

    /**
     * Deleting a gameId that has no row affects nothing.
     */
    @Query("DELETE FROM download_state WHERE gameId = :gameId")
    suspend fun delete(gameId: String)
}

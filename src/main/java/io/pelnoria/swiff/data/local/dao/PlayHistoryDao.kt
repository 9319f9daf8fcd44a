/*
 * Room DAO over play_history: upsert writes, find reads once, and the two observe queries return
 * Flows that re-run whenever the table changes, so collectors see later upserts and deletes.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.pelnoria.swiff.data.local.entity.PlayHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PlayHistoryDao {
    /**
     * REPLACE removes the conflicting row and inserts the new one, so every column is overwritten,
     * never summed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entry: PlayHistoryEntity)

    /**
     * With 8 rows and limit 5, this emits the 5 rows with the latest lastPlayedAt.
     */
    @Query("SELECT * FROM play_history ORDER BY lastPlayedAt DESC LIMIT :limit")
    fun observeRecent(limit: Int): Flow<List<PlayHistoryEntity>>

    @Query("SELECT * FROM play_history WHERE gameId = :gameId LIMIT 1")
    fun observe(gameId: String): Flow<PlayHistoryEntity?>

    @Query("SELECT * FROM play_history WHERE gameId = :gameId LIMIT 1")
    suspend fun find(gameId: String): PlayHistoryEntity?

    @Query("DELETE FROM play_history WHERE gameId = :gameId")
    suspend fun delete(gameId: String)
}

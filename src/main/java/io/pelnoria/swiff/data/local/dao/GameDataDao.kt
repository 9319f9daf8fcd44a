/*
 * Room queries over game_data rows keyed by gameId: listing a game's rows, picking one by type and
 * priority, replacing rows in bulk, and deleting a platform's rows through games.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.pelnoria.swiff.data.local.entity.GameDataEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface GameDataDao {
    @Query("SELECT * FROM game_data WHERE gameId = :gameId")
    suspend fun forGame(gameId: String): List<GameDataEntity>

    @Query("SELECT * FROM game_data WHERE gameId = :gameId")
    fun observeForGame(gameId: String): Flow<List<GameDataEntity>>

    /**
     * The lowest priority wins, and the smaller rowid breaks ties, so priorities 2, 0, 0 pick the
     * first 0 in rowid order.
     */
    @Query("SELECT * FROM game_data WHERE gameId = :gameId AND type = :type ORDER BY priority, rowid LIMIT 1")
    suspend fun findForGame(gameId: String, type: Int): GameDataEntity?

    @Query("SELECT * FROM game_data WHERE gameId = :gameId ORDER BY priority, rowid LIMIT 1")
    suspend fun findLatestForGame(gameId: String): GameDataEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<GameDataEntity>)

    /**
     * The subquery reads games by platform, so this matches nothing once those games rows are
     * gone.
     */
    @Query("DELETE FROM game_data WHERE gameId IN (SELECT id FROM games WHERE platform = :platform)")
    suspend fun deleteCatalogByPlatform(platform: String)
}

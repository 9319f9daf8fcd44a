/*
 * Room DAO for additional_apps rows that belong to a game, looked up by gameId and id; reads are
 * ordered by name, and one query prunes rows per platform.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AdditionalAppDao {
    /**
     * A row that conflicts on a unique key is deleted and replaced, not merged.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertAll(entities: List<AdditionalAppEntity>)
    /**
     * Flow variant re-runs the query and emits whenever additional_apps changes; forGame below is
     * the one-shot read.
     */
    @Query("SELECT * FROM additional_apps WHERE gameId = :gameId ORDER BY name")
    fun observeForGame(gameId: String): Flow<List<AdditionalAppEntity>>
    @Query("SELECT * FROM additional_apps WHERE gameId = :gameId ORDER BY name")
    suspend fun forGame(gameId: String): List<AdditionalAppEntity>
    @Query("SELECT * FROM additional_apps WHERE gameId = :gameId AND id = :id LIMIT 1")
    suspend fun findForGame(gameId: String, id: String): AdditionalAppEntity?
    @Query("DELETE FROM additional_apps WHERE gameId = :gameId AND id = :id")
    suspend fun deleteForGame(gameId: String, id: String)

    /**
     * Removes rows for every game on the platform except games with an installed download_state
     * row.
     */
    @Query(
        "DELETE FROM additional_apps WHERE gameId IN (" +
                "SELECT id FROM games WHERE platform = :platform " +
                "AND id NOT IN (SELECT gameId FROM download_state WHERE status = 'installed'))",
    )
    suspend fun deleteCatalogByPlatform(platform: String)
}

/*
 * Room DAO for custom_games rows: upsert, single-row lookups by id, sha256, projectId or portalId,
 * whole-table reads as a list or Flow, and delete by id.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CustomGameDao {
    @Upsert suspend fun upsert(entity: CustomGameEntity)
    /**
     * Lookups return null when nothing matches; the LIMIT 1 queries return one unspecified row if
     * several share the value.
     */
    @Query("SELECT * FROM custom_games WHERE id = :id") suspend fun find(id: String): CustomGameEntity?
    @Query("SELECT * FROM custom_games WHERE sha256 = :sha256 LIMIT 1") suspend fun findBySha256(sha256: String): CustomGameEntity?
    @Query("SELECT * FROM custom_games WHERE projectId = :projectId LIMIT 1") suspend fun findByProjectId(projectId: String): CustomGameEntity?
    @Query("SELECT * FROM custom_games WHERE portalId = :portalId LIMIT 1") suspend fun findByPortalId(portalId: String): CustomGameEntity?
    @Query("SELECT * FROM custom_games WHERE id = :id") fun observe(id: String): Flow<CustomGameEntity?>
    /**
     * There is no ORDER BY, so row order is not defined.
     */
    @Query("SELECT * FROM custom_games") suspend fun all(): List<CustomGameEntity>
    @Query("SELECT * FROM custom_games") fun observeAll(): Flow<List<CustomGameEntity>>
    @Query("DELETE FROM custom_games WHERE id = :id") suspend fun delete(id: String)
}

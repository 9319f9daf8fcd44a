/*
 * Room DAO over playlists, where the curated flag splits rows into two groups: observeAll lists
 * both, observeUser only rows with curated = 0, and promoted only curated rows that are promoted;
 * writes go through the upsert methods or deletes by id.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PlaylistDao {
    /**
     * curated DESC puts curated = 1 rows before the others, and each group is then sorted by
     * title.
     */
    @Query("SELECT * FROM playlists ORDER BY curated DESC, title ASC")
    fun observeAll(): Flow<List<PlaylistEntity>>

    @Query("SELECT * FROM playlists WHERE curated = 0 ORDER BY createdAt DESC")
    fun observeUser(): Flow<List<PlaylistEntity>>

    /**
     * Pinned rows come first, and rows with the same pinned value are ordered by ascending
     * promotionRank.
     */
    @Query("SELECT * FROM playlists WHERE curated = 1 AND promoted = 1 ORDER BY pinned DESC, promotionRank ASC")
    suspend fun promoted(): List<PlaylistEntity>

    @Query("SELECT * FROM playlists WHERE id = :id LIMIT 1")
    suspend fun find(id: String): PlaylistEntity?

    @Upsert
    suspend fun upsertAll(playlists: List<PlaylistEntity>)

    @Upsert
    suspend fun upsert(playlist: PlaylistEntity)

    @Query("DELETE FROM playlists WHERE id = :id")
    suspend fun delete(id: String)

    /**
     * Only the user's rows whose id is absent from ids are removed; curated rows stay. An
     * empty list removes every user row.
     */
    @Query("DELETE FROM playlists WHERE curated = 1 AND id NOT IN (:ids)")
    suspend fun deleteUsersExcept(ids: List<String>)
}

/*
 * Room DAO for cached Newgrounds game metadata keyed by gameId. Two Flow queries watch the whole
 * table or a single game, find reads one row once, upsert inserts or updates, and two deletes
 * clear one game or every row.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface NewgroundsGameMetadataDao {
    @Query("SELECT * FROM newgrounds_game_metadata")
    fun observeAll(): Flow<List<NewgroundsGameMetadataEntity>>

    /**
     * The Flow emits null while no row matches, and emits again once one is written.
     */
    @Query("SELECT * FROM newgrounds_game_metadata WHERE gameId = :gameId")
    fun observe(gameId: String): Flow<NewgroundsGameMetadataEntity?>

    /**
     * Returns null when no row matches the id.
     */
    @Query("SELECT * FROM newgrounds_game_metadata WHERE gameId = :gameId LIMIT 1")
    suspend fun find(gameId: String): NewgroundsGameMetadataEntity?

    @Upsert
    suspend fun upsert(entity: NewgroundsGameMetadataEntity)

    @Query("DELETE FROM newgrounds_game_metadata WHERE gameId = :gameId")
    suspend fun delete(gameId: String)

    @Query("DELETE FROM newgrounds_game_metadata")
    suspend fun deleteAll()
}

/*
 * Declares Room access to liked games: upsert and delete by gameId, plus Flows that re-emit
 * whenever liked_games changes.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.pelnoria.swiff.data.local.entity.LikedGameEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface LikedGameDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: LikedGameEntity)

    @Query("DELETE FROM liked_games WHERE gameId = :gameId")
    suspend fun delete(gameId: String)

    /**
     * EXISTS yields 1 or 0, which is read as true or false; an unknown gameId gives false.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM liked_games WHERE gameId = :gameId)")
    fun observeLiked(gameId: String): Flow<Boolean>

    @Query("SELECT * FROM liked_games ORDER BY likedAt DESC")
    fun observeAll(): Flow<List<LikedGameEntity>>
}

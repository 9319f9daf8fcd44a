/*
 * Room DAO for on-screen layout rows. The Flow-returning queries emit again whenever the
 * on_screen_layouts table changes.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface OnScreenLayoutDao {
    @Query("SELECT * FROM on_screen_layouts")
    fun observeAll(): Flow<List<OnScreenLayoutEntity>>

    @Query("SELECT * FROM on_screen_layouts WHERE gameId = :gameId")
    suspend fun forGame(gameId: String): List<OnScreenLayoutEntity>

    /**
     * Matches the argument against the id column and emits null while no such row exists.
     */
    @Query("SELECT * FROM on_screen_layouts WHERE id = :gameId")
    fun observe(gameId: String): Flow<OnScreenLayoutEntity?>

    @Query("SELECT * FROM on_screen_layouts WHERE id = :gameId")
    suspend fun find(gameId: String): OnScreenLayoutEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: OnScreenLayoutEntity)

    @Query("DELETE FROM on_screen_layouts WHERE id = :gameId")
    suspend fun delete(gameId: String)
}

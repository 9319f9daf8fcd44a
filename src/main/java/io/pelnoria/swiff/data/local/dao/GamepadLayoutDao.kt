/*
 * Room DAO for the gamepad_layouts table: observeAll streams every layout sorted by name, and the
 * suspend methods fetch one by id, filter by game, upsert and delete.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface GamepadLayoutDao {
    @Query("SELECT * FROM gamepad_layouts ORDER BY name ASC")
    fun observeAll(): Flow<List<GamepadLayoutEntity>>

    @Query("SELECT * FROM gamepad_layouts WHERE id = :id")
    suspend fun find(id: String): GamepadLayoutEntity?

    /** Layouts for [gameId]; an empty `forGames` matches any game. */
    @Query(
        """
        SELECT * FROM gamepad_layouts
        WHERE forGames = '[]' OR forGames LIKE '%"' || :gameId || '"%'
        ORDER BY name ASC
        """
    )
    /**
     * The match is a substring test on the quoted id: for gameId abc the pattern becomes %"abc"%,
     * which matches ["x","abc"].
     */
    suspend fun forGame(gameId: String): List<GamepadLayoutEntity>

    @Upsert
    suspend fun upsert(layout: GamepadLayoutEntity)

    @Query("DELETE FROM gamepad_layouts WHERE id = :id")
    suspend fun delete(id: String)
}

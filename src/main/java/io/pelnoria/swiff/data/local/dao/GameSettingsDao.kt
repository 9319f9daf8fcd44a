package io.pelnoria.swiff.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import kotlinx.coroutines.flow.Flow

/**
 * Per-game settings store.
 *
 * Reset helpers (`clear…`) set the matching columns back to NULL.
 */
@Dao
interface GameSettingsDao {

    /** Snapshot fetch of a single game's settings row. */
    @Query("SELECT * FROM game_settings WHERE gameId = :gameId LIMIT 1")
    suspend fun find(gameId: String): GameSettingsEntity?

    /** Reactive variant — emits the entity whenever the row changes,
     *  or null when no row exists. */
    @Query("SELECT * FROM game_settings WHERE gameId = :gameId LIMIT 1")
    fun observe(gameId: String): Flow<GameSettingsEntity?>

    /** Observes every settings row. */
    @Query("SELECT * FROM game_settings")
    fun observeAll(): Flow<List<GameSettingsEntity>>

    /**
     * Inserts the row, or updates the existing row with the same primary key.
     */
    @Upsert
    suspend fun upsert(entity: GameSettingsEntity)

    /**
     * Deleting a gameId with no row does nothing.
     */
    @Query("DELETE FROM game_settings WHERE gameId = :gameId")
    suspend fun delete(gameId: String)

    /**
     * Both flash runtime columns are cleared together. An UPDATE never creates a row, so a game
     * without settings is left unchanged.
     */
    @Query("UPDATE game_settings SET flashRuntimeChannelId = NULL, flashRuntimeDefault = NULL WHERE gameId = :gameId")
    suspend fun clearFlashRuntime(gameId: String)

    @Query("UPDATE game_settings SET webPlayerId = NULL WHERE gameId = :gameId")
    suspend fun clearWebPlayer(gameId: String)

    /**
     * Only the gamepad layout is cleared. The on-screen layout has its own reset.
     */
    @Query("UPDATE game_settings SET gamepadLayoutId = NULL WHERE gameId = :gameId")
    suspend fun clearGamepadLayout(gameId: String)

    @Query("UPDATE game_settings SET onScreenLayoutId = NULL WHERE gameId = :gameId")
    suspend fun clearOnScreenLayout(gameId: String)
}

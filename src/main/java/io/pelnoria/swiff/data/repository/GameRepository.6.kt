package io.pelnoria.swiff.data.repository

import android.util.Log
import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.data.remote.FlashpointApiClient

class GameRepository(
    private val database: SwiffDatabase,
    private val apiClient: FlashpointApiClient
) {
    // Fetches a single game's details and stores them with its additional apps and game data.
    suspend fun refreshGameDetails(gameId: String): Result<Unit> = try {
        val details = apiClient.fetchGameDetails(gameId)
        // A null response writes nothing and still returns success.
        if (details != null) {
            // Keep the stored flags where the API returned none.
            val existing = database.gameDao().gamesByIds(listOf(gameId)).firstOrNull()
            val game = details.game.copy(
                activeDataId = details.game.activeDataId ?: existing?.activeDataId,
                zipped = details.game.zipped ?: existing?.zipped,
            )
            database.gameDao().upsertAll(listOf(game))

            // Overlay any user-set platform override onto the stored value.
            val customPlatform = database.customMetadataDao().find(gameId)?.platform?.takeIf { it.isNotBlank() }
            // Runs after the upsert so the override is the last platform value written. A blank
            // override is ignored.
            if (customPlatform != null) database.gameDao().setPlatform(gameId, customPlatform)

            if (details.additionalApps.isNotEmpty()) database.additionalAppDao().upsertAll(details.additionalApps)
            if (details.gameData.isNotEmpty()) database.gameDataDao().upsertAll(details.gameData)

            refreshNewgroundsApplication(details.game)

            Log.d("Database", "Updated details for $gameId")
        }
        Result.success(Unit)
    } catch (e: Throwable) {
        Log.e("Database", "Game details refresh failed for $gameId: ${e.message}", e)
        Result.failure(e)
    }

    // Once no unindexed games remain, the result is cached and the DAO is not queried again.
    @Volatile private var searchIndexComplete = false
    suspend fun searchIndexPending(): Boolean {
        if (searchIndexComplete) return false
        val hasUnindexed = database.gameDao().hasUnindexedGames()
        // The flag is never reset, so games added unindexed after this point are not reported by
        // this method.
        if (!hasUnindexed) searchIndexComplete = true
        return hasUnindexed
    }

}

/*
 * Writes one batch of game metadata to the repository's database: games first, then additional
 * apps, then game data, each through its DAO's upsertAll call.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import io.pelnoria.swiff.data.local.entity.GameDataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity

internal class MetadataBatchUpsert(
    private val repository: GameRepository,
    private val games: List<GameEntity>,
    private val additionalApps: List<AdditionalAppEntity>,
    private val gameData: List<GameDataEntity>,
) {
    suspend fun upsert() {
        repository.database.gameDao().upsertAll(games)
        // Only the games upsert runs when its list is empty; the other two lists are skipped when
        // empty.
        if (additionalApps.isNotEmpty()) repository.database.additionalAppDao().upsertAll(additionalApps)
        if (gameData.isNotEmpty()) repository.database.gameDataDao().upsertAll(gameData)
    }
}

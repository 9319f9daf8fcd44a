package io.pelnoria.swiff.data.repository

import android.util.Log
import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.GameDataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.newgrounds.NewgroundsRepository
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.DeviceArchitecture
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class GameRepository(
    private val database: SwiffDatabase,
    private val settingsRepository: SettingsRepository,
    private val newgroundsRepository: NewgroundsRepository,
) {

    /**
     * Results are limited to platforms listed in DeviceArchitecture.visiblePlatformIds.
     */
    fun observeGames(query: String, limit: Int): Flow<List<GameEntity>> =
        database.gameDao().search(query, limit, DeviceArchitecture.visiblePlatformIds)
    fun observeAllGames(): Flow<List<GameEntity>> =
        database.gameDao().observeGames(DeviceArchitecture.visiblePlatformIds)
    fun observeGamesByLibrary(libraryId: String): Flow<List<GameEntity>> =
        database.gameDao().observeGamesByLibrary(libraryId, DeviceArchitecture.visiblePlatformIds)
    fun observeInstalledGames(): Flow<List<GameEntity>> =
        database.gameDao().observeInstalledGames(DeviceArchitecture.visiblePlatformIds)
    fun observeGame(gameId: String): Flow<GameEntity?> =
        database.gameDao().observeGame(gameId, DeviceArchitecture.visiblePlatformIds)
    fun observeCustomMetadata(gameId: String): Flow<CustomMetadataEntity?> =
        database.customMetadataDao().observe(gameId)
    suspend fun customMetadata(gameId: String): CustomMetadataEntity? =
        database.customMetadataDao().find(gameId)
    fun observeAllCustomMetadata(): Flow<List<CustomMetadataEntity>> =
        database.customMetadataDao().observeAll()
    fun observeAdditionalApps(gameId: String): Flow<List<io.pelnoria.swiff.data.local.entity.AdditionalAppEntity>> =
        database.additionalAppDao().observeForGame(gameId)
    fun observeGameData(gameId: String): Flow<List<GameDataEntity>> =
        database.gameDataDao().observeForGame(gameId)
    fun observeCatalogGameCount(): Flow<Int> =
        database.gameDao().observeCatalogGameCount(DeviceArchitecture.visiblePlatformIds)
    fun observeHasCatalogGames(): Flow<Boolean> =
        database.gameDao().observeHasCatalogGames(DeviceArchitecture.visiblePlatformIds)
    /**
     * Filters by the given platform id alone, not by the visible platform list used in the other
     * queries.
     */
    fun observeGameCount(platform: CatalogPlatform): Flow<Int> =
        database.gameDao().observeGameCountByPlatform(platform.id)

    suspend fun findGame(gameId: String): GameEntity? =
        database.gameDao().findGame(gameId, DeviceArchitecture.visiblePlatformIds)
    suspend fun additionalApps(gameId: String): List<io.pelnoria.swiff.data.local.entity.AdditionalAppEntity> =
        database.additionalAppDao().forGame(gameId)
    suspend fun gameData(gameId: String): List<GameDataEntity> =
        database.gameDataDao().forGame(gameId)
    suspend fun findAdditionalApp(
        gameId: String,
        appId: String,
    ): io.pelnoria.swiff.data.local.entity.AdditionalAppEntity? =
        database.additionalAppDao().findForGame(gameId, appId)
    suspend fun findGameData(gameId: String, dataId: Int): GameDataEntity? =
        database.gameDataDao().findForGame(gameId, dataId)
    suspend fun findLatestGameData(gameId: String): GameDataEntity? =
        database.gameDataDao().findLatestForGame(gameId)

    suspend fun removeAdditionalApp(gameId: String, appId: String) {
        database.additionalAppDao().deleteForGame(gameId, appId)
    }

    suspend fun saveCustomMetadata(entity: CustomMetadataEntity) {
        val existing = database.customMetadataDao().find(entity.gameId)
        // Keep a previously stored platform override when the new entry has none
        val merged = if (entity.platform.isBlank() && existing?.platform?.isNotBlank() == true) {
            entity.copy(platform = existing.platform)
        } else {
            entity
        }
        database.customMetadataDao().upsert(merged)
    }

    suspend fun setGamePlatform(gameId: String, platform: CatalogPlatform) {
        val existing = database.customMetadataDao().find(gameId)
        // A new metadata row is created only when none exists yet. Both branches end with the
        // platform and a fresh updatedAt, so earlier fields are kept.
        val updated = (existing ?: CustomMetadataEntity(gameId = gameId, updatedAt = System.currentTimeMillis())).copy(
            platform = platform.id,
            updatedAt = System.currentTimeMillis(),
        )
        // The override goes into custom metadata first. That row is the stored copy that
        // applyPlatformOverrides later writes back onto game rows.
        database.customMetadataDao().upsert(updated)
        database.gameDao().setPlatform(gameId, platform.id)
    }

    /**
     * Copies every stored platform override onto its game row. It logs only when at least one
     * override was applied.
     */
    private suspend fun applyPlatformOverrides() {
        val overrides = database.customMetadataDao().withPlatformOverride()
        overrides.forEach { metadata ->
            database.gameDao().setPlatform(metadata.gameId, metadata.platform)
        }
        if (overrides.isNotEmpty()) {
            Log.d("Database", "Reapplied ${overrides.size} platform overrides")
        }
    }

    suspend fun refreshNewgroundsApplication(entity: GameEntity) {
        // A null result returns early, so stored additional apps for this game stay as they were.
        val application = newgroundsRepository.refreshApplication(entity) ?: return
        // Takes only the current settings value rather than keeping a subscription to the settings
        // flow.
        val settings = settingsRepository.getSettings().first()
        if (settings.newgroundsGamesIntegration) {
            database.additionalAppDao().upsertAll(listOf(application))
        } else {
            removeAdditionalApp(entity.id, application.id)
        }
    }

}

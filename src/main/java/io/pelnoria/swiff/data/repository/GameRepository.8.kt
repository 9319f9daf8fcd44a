package io.pelnoria.swiff.data.repository

import android.content.Context
import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.domain.isNsfwContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class GameRepository(
    private val context: Context,
    private val database: SwiffDatabase,
    private val settingsRepository: SettingsRepository
) {
    suspend fun filterOptions(
        platformId: String,
        hideNsfw: Boolean
    ): FilterOptions {
        // The DAO queries take the flag as an integer: 1 hides, 0 shows.
        val hideNsfwInt = if (hideNsfw) 1 else 0
        val dao = database.gameDao()
        val developers = dao.developers(platformId, hideNsfwInt, DeviceArchitecture.visiblePlatformIds)
        val publishers = dao.publishers(platformId, hideNsfwInt, DeviceArchitecture.visiblePlatformIds)
        val series = dao.series(platformId, hideNsfwInt, DeviceArchitecture.visiblePlatformIds)
        val playModes = dao.playModes(platformId, hideNsfwInt, DeviceArchitecture.visiblePlatformIds)
        // NSFW tags are only dropped when hiding is requested
        val tags = database.tagDao().tagNames()
            .filter { tag -> !hideNsfw || !isNsfwContent(listOf(tag)) }
        return FilterOptions(developers, publishers, series, playModes, tags)
    }

    /**
     * Returns true if the settings mark the platform's database as ready and the
     * local database contains at least one game for the given platform.
     */
    suspend fun isPlatformInitialized(platform: CatalogPlatform): Boolean {
        val settings = settingsRepository.settings.first()
        // A platform not marked ready in settings counts as uninitialized even if game rows
        // remain.
        if (!settings.databaseReady(platform)) return false
        return database.gameDao().countGamesByPlatform(platform.id) > 0
    }

    /**
     * Runs on the IO dispatcher. Any exception becomes a failed Result and skips the later steps,
     * so a failed wipe leaves settings and files in place.
     */
    suspend fun deleteCatalog(platform: CatalogPlatform): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            wipeCatalog(platform)
            settingsRepository.clearDatabaseState(platform)
            settingsRepository.clearDbSyncCheckpoint()
            // Files live under filesDir/database/<lowercased id>, so the id "PS2" maps to
            // database/ps2.
            context.filesDir.resolve("database").resolve(platform.id.lowercase()).deleteRecursively()
        }
    }

}

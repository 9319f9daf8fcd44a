package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.domain.CatalogPlatform

class GameRepository(
    private val database: SwiffDatabase
) {
    /** Wipe the catalogue rows (additional apps, game data, games) stored for a platform. */
    private suspend fun wipeCatalog(platform: CatalogPlatform) {
        database.additionalAppDao().deleteCatalogByPlatform(platform.id)
        database.gameDataDao().deleteCatalogByPlatform(platform.id)
        database.gameDao().deleteCatalogByPlatform(platform.id)
    }

    /**
     * Wipe the catalog of every Flashpoint platform that is not yet initialized.
     */
    suspend fun wipePartialCatalogs() {
        // Initialized platforms keep their rows; only the others are cleared.
        CatalogPlatform.flashpointPlatforms
            .filterNot { isPlatformInitialized(it) }
            .forEach { wipeCatalog(it) }
    }

    /**
     * Sync the database modules of [platform] together with every Flashpoint
     * peer that has already been initialized.
     *
     * When [includePeers] is false, no module is passed as enabled.
     */
    suspend fun syncDatabase(
        platform: CatalogPlatform,
        includePeers: Boolean,
        onLog: suspend (String) -> Unit
    ): Result<Int> {
        // A linked set keeps the requested platform first in iteration order, and a peer equal to
        // it is not added twice.
        val modules = linkedSetOf(platform)
        // Uninitialized peers are left out, so only modules that already hold a catalogue are
        // synced alongside.
        modules += platform.flashpointPeers.filter { isPlatformInitialized(it) }
        val default = modules.toSet()
        val enabled = if (includePeers) default else emptySet()
        return syncDatabaseModules(default, enabled, onLog)
    }

}

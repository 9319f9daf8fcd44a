package io.pelnoria.swiff.data.repository

import android.content.Context
import android.util.Log
import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GotdEntity
import io.pelnoria.swiff.data.remote.FlashpointApiClient
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.domain.isNsfwContent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GameRepository(
    private val context: Context,
    private val database: SwiffDatabase,
    private val apiClient: FlashpointApiClient,
) {

    /**
     * The newest game-of-the-day entry not dated after today whose game is on an initialized
     * platform. Entries dated in the future are ignored. When no entry resolves to a playable
     * game, the featured game is taken from the library instead.
     */
    suspend fun gameOfTheDay(hideNsfw: Boolean, refreshGotd: Boolean): FeaturedGame? {
        // Zero-padded yyyy-MM-dd strings sort like the dates they name, so the plain string
        // comparisons below order entries by day. Locale.US keeps the digits ASCII.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        var entries = database.gotdDao().all()
        // Download a fresh daily list when the stored one has no entry for today.
        if (refreshGotd && entries.none { it.date == today }) {
            // On any failure the stored entries are kept and used as they are.
            runCatching {
                val list = context.cacheDir.resolve("gotd.json")
                apiClient.downloadToFile(apiClient.gotdRequest(), list)
                database.gotdDao().upsertAll(apiClient.parseGotdFile(list))
                entries = database.gotdDao().all()
            }.onFailure { Log.w("Database", "Could not refresh Game of the Day: ${it.message}") }
        }
        val datedEntries = entries
            .filter { it.date <= today }
            .sortedByDescending { it.date }
        // Resolve each entry to a game: the local index first, then, when refreshing and a
        // catalog platform is ready, a detail fetch for one of the 14 newest entries. Fetched
        // games are stored only if their platform is initialized.
        val initialized = DeviceArchitecture.visiblePlatforms
            .filter { isPlatformInitialized(it) }
            .mapTo(mutableSetOf()) { it.id }
        val catalogReachable = CatalogPlatform.flashpointPlatforms.any { it.id in initialized }
        for ((index, entry) in datedEntries.withIndex()) {
            var game = database.gameDao().findGame(entry.id, DeviceArchitecture.visiblePlatformIds)
            // At most 14 detail fetches happen per call, all for the newest entries. Older entries
            // resolve only from the local index.
            if (game == null && refreshGotd && catalogReachable && index < 14) {
                // A failed fetch counts as no game, and the loop moves on to the next entry.
                val fetched = runCatching { apiClient.fetchGameDetails(entry.id) }.getOrNull()
                if (fetched != null && fetched.game.platform in initialized) {
                    database.gameDao().upsertAll(listOf(fetched.game))
                    if (fetched.additionalApps.isNotEmpty()) {
                        database.additionalAppDao().upsertAll(fetched.additionalApps)
                    }
                    if (fetched.gameData.isNotEmpty()) {
                        database.gameDataDao().upsertAll(fetched.gameData)
                    }
                    game = fetched.game
                }
            }
            // The platform is checked again because the index lookup accepts any visible platform,
            // not only initialized ones.
            if (game != null && game.platform in initialized && (!hideNsfw || !isNsfwContent(game.tags))) {
                return FeaturedGame(
                    game = game,
                    author = entry.author.ifBlank { "Anonymous" },
                    description = entry.description,
                    date = entry.date,
                )
            }
        }
        // Also reached when there are no entries or none are dated today or earlier.
        return featuredFromLibrary(today, hideNsfw)
    }
}

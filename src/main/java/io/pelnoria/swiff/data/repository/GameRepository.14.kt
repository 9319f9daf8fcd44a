package io.pelnoria.swiff.data.repository

import android.util.Log
import io.pelnoria.swiff.domain.CatalogPlatform
import java.io.File

class GameRepository {

    /** Picks a library game for Game of the Day, chosen from the hash of [seed]; [shallow] is
     *  passed on to the page lookup. Null if the library is empty or the page has no game. */
    private suspend fun featuredFromLibrary(seed: String, shallow: Boolean): FeaturedGame? {
        val platforms = populatedPlatforms()
        if (platforms.isEmpty()) return null
        // Masking to 31 bits keeps the hash non-negative, so the modulo results below are valid
        // indexes rather than negative ones.
        val hash = seed.hashCode().toLong() and 0x7FFFFFFF
        val (platform, count) = platforms[(hash % platforms.size).toInt()]
        // The same hash chooses both the platform and the offset within its count, so one seed
        // maps to one platform and offset.
        val page = randomPageFrom(platform, (hash % count).toInt(), 1, if (shallow) 1 else 0)
        val pick = page.firstOrNull() ?: return null
        Log.d(TAG, "Game of the Day picked from the library platform=${pick.platform}")
        return FeaturedGame(pick, "", "", seed)
    }

    data class SyncResult(
        val totals: Map<CatalogPlatform, Int>,
        val tags: Set<String>,
    )

    /** A metadata batch for one shard, with its cursor and shard end. */
    data class MetadataBatch(
        val shard: Int,
        val file: File?,
        val bytes: Long,
        val rawCount: Int,
        val cursor: String,
        val shardEnd: String,
    )

    private companion object {
        private const val TAG = "Database"
    }
}

package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.DeviceArchitecture
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

class GameRepository(private val database: SwiffDatabase) {
    private fun Float.formatMb(): String = "%.1f".format(Locale.US, this)

    internal fun progressPercent(scanned: Int, total: Int): String {
        // Avoids dividing by zero. 1 of 3 gives "33"; 1 of 200 truncates to "00".
        if (total <= 0) return "00"
        return ((scanned.toFloat() / total.toFloat()) * 100f)
            .toInt()
            .coerceIn(0, 100)
            .toString()
            .padStart(2, '0')
    }

    private fun utcFromMillis(millis: Long): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        // The pattern prints a literal 'Z', so the zone must be UTC.
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(Date(millis))
    }

    // Visible platforms that have games, paired with their game count.
    private suspend fun populatedPlatforms(): List<Pair<String, Int>> {
        val dao = database.gameDao()
        return DeviceArchitecture.visiblePlatforms.mapNotNull { platform ->
            val count = dao.countGamesByPlatform(platform.id)
            // Zero-count platforms are dropped so Random.nextInt(total) always gets a positive
            // bound.
            if (count != 0) platform.id to count else null
        }
    }

    // One random page from a platform: seed on a random title, then read a page
    // starting from it. When the page runs short of pageSize, top it up with a
    // page read from the beginning, skipping games already picked.
    private suspend fun randomPageFrom(
        platformId: String,
        seed: Int,
        pageSize: Int,
        mode: Int,
    ): List<GameEntity> {
        val dao = database.gameDao()
        val seedTitle = dao.randomSeedTitle(platformId, seed) ?: ""
        val page = dao.randomPage(platformId, seedTitle, pageSize, mode)
        // An empty seed title means the page was already read from the beginning, so a top-up
        // would only repeat it.
        if (page.size >= pageSize || seedTitle.isEmpty()) return page
        val alreadyPicked = page.mapTo(LinkedHashSet()) { it.id }
        val top = dao.randomPage(platformId, "", pageSize - page.size, mode)
        // Dropping duplicates can leave the result shorter than pageSize.
        return page + top.filterNot { it.id in alreadyPicked }
    }

    // Picks up to count random games, spread evenly over the platforms that have
    // games: one random page per platform, then interleaved round-robin.
    suspend fun randomGames(count: Int, advanced: Boolean): List<GameEntity> {
        if (count <= 0) return emptyList()
        val platforms = populatedPlatforms()
        if (platforms.isEmpty()) return emptyList()
        // Ceiling of count over platform count, so pages may total more than count. With count 10
        // and 3 platforms, (3 + 10 - 1) / 3 = 4 each, 12 in all, trimmed to 10 at the end.
        val perPlatform = (platforms.size + count - 1) / platforms.size
        val pages = platforms.map { (platformId, total) ->
            randomPageFrom(platformId, Random.nextInt(total), perPlatform, if (advanced) 1 else 0)
        }
        val picked = ArrayList<GameEntity>()
        var index = 0
        // Stops once every page is exhausted, so fewer than count games can come back.
        while (picked.size < count && pages.any { index < it.size }) {
            for (page in pages) {
                page.getOrNull(index)?.let { picked.add(it) }
            }
            index++
        }
        return picked.take(count)
    }
}

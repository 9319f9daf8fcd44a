package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.domain.isNsfwContent

/**
 * Every lookup is limited to platforms in DeviceArchitecture.visiblePlatformIds.
 */
class GameRepository(
    internal val database: SwiffDatabase
) {
    /**
     * The NSFW choice is sent to the query as 1 or 0, and the rows are then checked again with
     * isNsfwContent on their tags. When excludeNsfw is false, the Kotlin filter keeps every row.
     */
    suspend fun gamesWithTag(tag: String, excludeNsfw: Boolean): List<GameEntity> {
        return database.gameDao().gamesWithTag(
            tag, if (excludeNsfw) 1 else 0, DeviceArchitecture.visiblePlatformIds
        ).filter { !excludeNsfw || !isNsfwContent(it.tags) }
    }

    suspend fun gamesByDeveloper(developer: String, excludeNsfw: Boolean): List<GameEntity> {
        return database.gameDao().gamesByDeveloper(
            developer, if (excludeNsfw) 1 else 0, DeviceArchitecture.visiblePlatformIds
        ).filter { !excludeNsfw || !isNsfwContent(it.tags) }
    }

    suspend fun gamesByPublisher(publisher: String, excludeNsfw: Boolean): List<GameEntity> {
        return database.gameDao().gamesByPublisher(
            publisher, if (excludeNsfw) 1 else 0, DeviceArchitecture.visiblePlatformIds
        ).filter { !excludeNsfw || !isNsfwContent(it.tags) }
    }

    suspend fun gamesBySeries(series: String, excludeNsfw: Boolean): List<GameEntity> {
        return database.gameDao().gamesBySeries(
            series, if (excludeNsfw) 1 else 0, DeviceArchitecture.visiblePlatformIds
        ).filter { !excludeNsfw || !isNsfwContent(it.tags) }
    }

    suspend fun gamesByPlayMode(playMode: String, excludeNsfw: Boolean): List<GameEntity> {
        return database.gameDao().gamesByPlayMode(
            playMode, if (excludeNsfw) 1 else 0, DeviceArchitecture.visiblePlatformIds
        ).filter { !excludeNsfw || !isNsfwContent(it.tags) }
    }

    /**
     * An empty id list runs no query and returns an empty list. Here platform visibility is
     * checked in Kotlin after loading, not in the query.
     */
    suspend fun gamesByIds(ids: List<String>): List<GameEntity> {
        // Query in chunks so each statement stays below the bind-parameter limit.
        return ids.distinct().chunked(900).flatMap { chunk ->
            database.gameDao().gamesByIds(chunk)
        }.filter { it.platform in DeviceArchitecture.visiblePlatformIds }
    }

}

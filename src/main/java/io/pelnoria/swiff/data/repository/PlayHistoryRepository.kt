package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.dao.PlayHistoryDao
import io.pelnoria.swiff.data.local.entity.PlayHistoryEntity
import kotlinx.coroutines.flow.Flow

class PlayHistoryRepository(private val dao: PlayHistoryDao) {

    fun observeRecent(limit: Int = 24): Flow<List<PlayHistoryEntity>> = dao.observeRecent(limit)

    fun observe(key: String): Flow<PlayHistoryEntity?> = dao.observe(key)

    /** Marks [key] as played now, adding [activeMillis] to its total play time. */
    suspend fun record(key: String, remote: Boolean, activeMillis: Long) {
        val existing = dao.find(key)
        // A negative activeMillis counts as zero, so the total never drops; a first play starts
        // from zero. Example: 5,000 stored plus -200 stays 5,000.
        val playTimeMillis = (existing?.playTimeMillis ?: 0L) + activeMillis.coerceAtLeast(0)
        dao.upsert(
            PlayHistoryEntity(
                gameId = key,
                isCustom = remote,
                playTimeMillis = playTimeMillis,
                lastPlayedAt = System.currentTimeMillis(),
            )
        )
    }
}

/*
 * Declares medal storage by game: bulk and single upserts, lookup by game or by game and medal,
 * unlocking one medal, and deletion for a game or all games.
 */
package io.pelnoria.swiff.data.local.dao

import io.pelnoria.swiff.data.local.entity.NewgroundsMedalEntity

interface NewgroundsMedalDao {
    suspend fun upsertAll(medals: List<NewgroundsMedalEntity>)

    suspend fun forGame(gameId: String): List<NewgroundsMedalEntity>

    fun find(gameId: String, medalId: String): NewgroundsMedalEntity?

    fun upsert(medal: NewgroundsMedalEntity)

    fun markUnlocked(gameId: String, medalId: String, unlockedAt: Long): Int

    suspend fun delete(gameId: String)

    suspend fun deleteAll()
}

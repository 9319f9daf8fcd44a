/*
 * Serves the DAO's liked games as flows, and turns a liked flag into an upsert with the current
 * time or a delete by game id.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.dao.LikedGameDao
import io.pelnoria.swiff.data.local.entity.LikedGameEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class LikeRepository(private val dao: LikedGameDao) {

    val likedGames: Flow<List<LikedGameEntity>> = dao.observeAll()

    /**
     * The LinkedHashSet keeps the DAO's emitted order and holds each game id once.
     */
    val likedIds: Flow<LinkedHashSet<String>> = likedGames.map { list -> list.mapTo(LinkedHashSet()) { it.gameId } }

    fun observeLiked(gameId: String): Flow<Boolean> = dao.observeLiked(gameId)

    suspend fun setLiked(gameId: String, liked: Boolean) {
        if (liked) {
            dao.upsert(LikedGameEntity(gameId = gameId, likedAt = System.currentTimeMillis()))
        } else {
            dao.delete(gameId)
        }
    }
}

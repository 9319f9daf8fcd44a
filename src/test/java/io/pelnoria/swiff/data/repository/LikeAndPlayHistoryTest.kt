/*
 * Tests the like and play-history repositories that a started container holds. Likes are set per
 * game id and read back by id, as a set of ids and as a list of liked games. Play history adds the
 * active time from each recorded session to the game's total and lists games from the most recent
 * play to the oldest.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.startedContainer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Likes and play history through the repositories the app's AppContainer holds. */
@RunWith(RobolectricTestRunner::class)
class LikeAndPlayHistoryTest {
    private val container = startedContainer()

    @Test
    fun likesAndPlaysAreRecorded() = runBlocking {
        // Liking a game and recording a four-second session makes it show up in every view the
        // repositories offer.
        container.likeRepository.setLiked("game-1", true)
        container.playHistoryRepository.record("game-1", remote = false, activeMillis = 4_000L)

        assertTrue(container.likeRepository.observeLiked("game-1").first())
        assertEquals(setOf("game-1"), container.likeRepository.likedIds.first().toSet())
        val played = container.playHistoryRepository.observe("game-1").first()!!
        assertEquals(4_000L, played.playTimeMillis)
        assertEquals(listOf("game-1"), container.playHistoryRepository.observeRecent().first().map { it.gameId })
    }

    @Test
    fun unlikingRemovesTheGameAndLikingTwiceKeepsOneEntry() = runBlocking {
        container.likeRepository.setLiked("game-1", true)
        // Liking an already liked game adds no second entry, so two distinct games give a size of
        // 2.
        container.likeRepository.setLiked("game-1", true)
        container.likeRepository.setLiked("game-2", true)
        assertEquals(2, container.likeRepository.likedGames.first().size)

        container.likeRepository.setLiked("game-1", false)
        assertFalse(container.likeRepository.observeLiked("game-1").first())
        assertEquals(setOf("game-2"), container.likeRepository.likedIds.first().toSet())
    }

    @Test
    fun playTimeAddsUpAcrossSessionsAndNeverDrops() = runBlocking {
        val history = container.playHistoryRepository
        history.record("game-1", remote = false, activeMillis = 5_000L)
        history.record("game-1", remote = false, activeMillis = 3_000L)
        // The negative session does not lower the total: 5 000 + 3 000 stays 8 000.
        history.record("game-1", remote = false, activeMillis = -200L)
        // The short pause gives game-2's play a later timestamp than game-1's, which the ordering
        // below depends on.
        Thread.sleep(5)
        history.record("game-2", remote = true, activeMillis = 1_000L)

        assertEquals(8_000L, history.observe("game-1").first()!!.playTimeMillis)
        // Newest play first.
        assertEquals(listOf("game-2", "game-1"), history.observeRecent().first().map { it.gameId })
        // A play recorded with remote = true reads back with isCustom set.
        assertTrue(history.observe("game-2").first()!!.isCustom)
    }
}

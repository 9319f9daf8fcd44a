/*
 * Filters each emitted friend list to friends flagged as playing whose game name is not blank,
 * then forwards the result downstream.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.discord.DiscordFriend
import kotlinx.coroutines.flow.FlowCollector

class PlayingFriendsCollector<T>(
    private val downstream: FlowCollector<List<DiscordFriend>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        @Suppress("UNCHECKED_CAST")
        val friends = value as List<DiscordFriend>
        downstream.emit(
            friends.filter { it.playing && it.gameName.isNotBlank() }
        )
    }
}

/*
 * Filters each emitted friend list down to the friends flagged joinable and forwards that filtered
 * list to the wrapped downstream collector.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.discord.DiscordFriend
import kotlinx.coroutines.flow.FlowCollector

class JoinableFriendsCollector<T>(
    private val downstream: FlowCollector<List<DiscordFriend>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        @Suppress("UNCHECKED_CAST")
        val friends = value as List<DiscordFriend>
        downstream.emit(
            friends.filter { it.joinable }
        )
    }
}

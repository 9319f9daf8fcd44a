/*
 * Wraps an upstream friend-list flow so that each collection re-collects upstream through a
 * JoinableFriendsCollector, yielding only joinable friends per emission.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.discord.DiscordFriend
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class JoinableFriendsFlow(
    private val upstream: Flow<List<DiscordFriend>>
) : Flow<List<DiscordFriend>> {
    override suspend fun collect(collector: FlowCollector<List<DiscordFriend>>) {
        upstream.collect(JoinableFriendsCollector(collector))
    }
}

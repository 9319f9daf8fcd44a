/*
 * Wraps an upstream flow and collects it through a PlayingFriendsCollector, so collectors only see
 * friends playing a named game.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.discord.DiscordFriend
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayingFriendsFlow(
    private val upstream: Flow<List<DiscordFriend>>
) : Flow<List<DiscordFriend>> {
    override suspend fun collect(collector: FlowCollector<List<DiscordFriend>>) {
        upstream.collect(PlayingFriendsCollector(collector))
    }
}

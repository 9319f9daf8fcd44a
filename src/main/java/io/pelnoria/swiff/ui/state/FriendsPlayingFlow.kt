/*
 * Wraps a friend-list flow so that each list it emits is first narrowed to friends playing a game
 * whose comparable title matches this title.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.discord.DiscordFriend
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FriendsPlayingFlow(
    private val flow: Flow<List<DiscordFriend>>,
    private val title: String,
) : Flow<List<DiscordFriend>> {
    override suspend fun collect(collector: FlowCollector<List<DiscordFriend>>) {
        flow.collect(FriendsPlayingCollector<List<DiscordFriend>>(collector, title))
    }
}

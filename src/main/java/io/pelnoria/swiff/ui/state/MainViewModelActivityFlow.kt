/*
 * Wraps the friend-list flow so each collect starts a new upstream collection through
 * MainViewModelActivityCollector, which turns every list into friend activities for the given
 * collector.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.discord.DiscordFriend
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MainViewModelActivityFlow(
    private val upstream: Flow<List<DiscordFriend>>,
    private val viewModel: MainViewModel,
) : Flow<List<FriendActivity>> {
    override suspend fun collect(collector: FlowCollector<List<FriendActivity>>) {
        upstream.collect(MainViewModelActivityCollector(collector, viewModel))
    }
}

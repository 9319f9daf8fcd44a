/*
 * Maps each emitted friend list to FriendActivity entries, resolving each friend's game by name
 * through the view model's cache or a repository search, then emits the whole list downstream.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.discord.DiscordFriend
import io.pelnoria.swiff.data.repository.CatalogFilter
import kotlinx.coroutines.flow.FlowCollector

internal class MainViewModelActivityCollector(
    private val collector: FlowCollector<List<FriendActivity>>,
    private val viewModel: MainViewModel,
) : FlowCollector<List<DiscordFriend>> {
    override suspend fun emit(value: List<DiscordFriend>) {
        val activities = value.map { friend ->
            val game = viewModel.resolvedActivityGames.getOrPut(friend.gameName) {
                val comparableName = friend.gameName.comparableTitle()
                // Keeps only a result whose comparableTitle equals the friend's, otherwise the
                // game is null.
                viewModel.container.gameRepository.searchGames(friend.gameName, CatalogFilter(), 12, false)
                    .firstOrNull { it.title.comparableTitle() == comparableName }
            }
            FriendActivity(friend, game)
        }
        collector.emit(activities)
    }
}

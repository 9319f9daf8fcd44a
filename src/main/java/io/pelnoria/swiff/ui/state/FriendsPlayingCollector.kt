package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.discord.DiscordFriend
import kotlinx.coroutines.flow.FlowCollector

class FriendsPlayingCollector<T>(
    private val collector: FlowCollector<List<DiscordFriend>>,
    private val title: String,
) : FlowCollector<List<DiscordFriend>> {
    // Passes on only the friends currently playing a game with a matching title.
    override suspend fun emit(value: List<DiscordFriend>) {
        // Computed once per emitted list, so every friend is compared against the same normalized
        // title.
        val comparableTitle = title.comparableTitle()
        // When nobody matches, an empty list is still emitted.
        collector.emit(
            value.filter { friend ->
                friend.playing && friend.gameName.comparableTitle() == comparableTitle
            },
        )
    }
}

package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.ui.state.FriendActivity

/** Join a friend's party when available, otherwise open the game. */
internal class RemotePlayJoinAction(
    private val entry: FriendActivity,
    private val onJoin: (String) -> Unit,
    private val onGame: (String) -> Unit,
) : () -> Unit {
    /**
     * A joinable friend opens their party. Otherwise the game opens, and nothing happens when
     * there is no game.
     */
    override fun invoke() {
        if (entry.friend.joinable) {
            onJoin(entry.friend.partyId)
        } else {
            entry.game?.id?.let(onGame)
        }
    }
}

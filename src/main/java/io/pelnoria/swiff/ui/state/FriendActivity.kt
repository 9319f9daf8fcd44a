package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.discord.DiscordFriend
import io.pelnoria.swiff.data.local.entity.GameEntity

/** A Discord friend and the matching library game, if any. */
data class FriendActivity(
    val friend: DiscordFriend,
    val game: GameEntity?,
)

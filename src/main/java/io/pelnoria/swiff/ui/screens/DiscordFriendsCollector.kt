package io.pelnoria.swiff.ui.screens

import android.content.res.Resources

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups

import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.discord.DiscordFriend
import io.pelnoria.swiff.data.remoteplay.RemotePlaySession

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector

// Discord friend activity: each fresh list of linked friends detects
// who is playing a game now (outside our own remote-play party) that
// wasn't a moment ago, and pops an in-game notice (animated popup
// only). The first emission only seeds the baseline — otherwise
// opening the player mid-session would announce every current gamer
// at once.
internal class DiscordFriendsCollector(
    private val remotePlay: RemotePlaySession,
    private val seeded: Ref.BooleanRef,
    private val wasPlaying: Ref.ObjectRef<Set<String>>,
    private val inGamePopupEvents: Channel<InGamePopup>,
    private val resources: Resources,
) : FlowCollector<List<DiscordFriend>> {
    override suspend fun emit(friends: List<DiscordFriend>) {
        val partyCode = remotePlay.state.value.code
        val playing =
            friends.filter {
                // A blank party code means no party, so every playing friend counts; otherwise
                // friends in our party are left out.
                it.playing &&
                    it.gameName.isNotBlank() &&
                    (partyCode.isBlank() || it.partyId != partyCode)
            }
        if (seeded.element) {
            // Example: was {a, b}, now {b, c}: only c gets a popup, and a stopping raises nothing.
            val started = playing.filter { it.id !in wasPlaying.element }
            started.forEach { friend ->
                inGamePopupEvents.send(
                    InGamePopup(
                        icon = Icons.Outlined.Groups,
                        title = resources.getString(R.string.discord_friend_started, friend.name),
                        body = friend.gameName,
                        avatarUrl = friend.avatarUrl,
                    ),
                )
            }
        }
        // The baseline is replaced on every emission, so a friend who stops and later starts again
        // is announced again.
        seeded.element = true
        wasPlaying.element = playing.mapTo(mutableSetOf()) { it.id }
    }
}

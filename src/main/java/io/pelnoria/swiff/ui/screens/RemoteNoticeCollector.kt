package io.pelnoria.swiff.ui.screens

import android.content.res.Resources

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cast

import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.remoteplay.RemoteNoticeEvent

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector

// A remote-play notice (e.g. a peer joined or left) → pop an in-game
// notice with the peer's name and avatar. Animated popup only, NOT a
// system notification.
internal class RemoteNoticeCollector(
    private val inGamePopupEvents: Channel<InGamePopup>,
    private val resources: Resources,
) : FlowCollector<RemoteNoticeEvent> {
    override suspend fun emit(event: RemoteNoticeEvent) {
        // send suspends while a bounded channel is full, so notices wait instead of being dropped.
        inGamePopupEvents.send(
            InGamePopup(
                icon = Icons.Outlined.Cast,
                title = resources.getString(R.string.remote_play_title),
                body = remoteNoticeText(resources, event.notice, event.name),
                avatarUrl = event.avatarUrl,
            ),
        )
    }
}

package io.pelnoria.swiff.ui.screens

import android.content.res.Resources

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cast

import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.remoteplay.RemoteNotice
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

/**
 * The line a notice shows. [name] is the guest the notice is about; it is blank when the notice is
 * about this device, as when the host removed us.
 */
private fun remoteNoticeText(resources: Resources, notice: RemoteNotice, name: String): String = when (notice) {
    RemoteNotice.HOST_LEFT -> resources.getString(R.string.remote_play_notice_host_left)
    RemoteNotice.HOST_UNRESPONSIVE -> resources.getString(R.string.remote_play_notice_host_unresponsive)
    RemoteNotice.GUEST_JOINED -> resources.getString(R.string.remote_play_notice_guest_joined, name)
    RemoteNotice.GUEST_LEFT -> resources.getString(R.string.remote_play_notice_guest_left, name)
    RemoteNotice.GUEST_KICKED ->
        if (name.isBlank()) resources.getString(R.string.remote_play_notice_kicked)
        else resources.getString(R.string.remote_play_notice_guest_kicked, name)
    RemoteNotice.PERMISSION_DENIED -> resources.getString(R.string.remote_play_notice_permission_denied)
    RemoteNotice.SESSION_FULL -> resources.getString(R.string.remote_play_code_full)
    RemoteNotice.APPROVAL_PENDING -> resources.getString(R.string.remote_play_notice_approval_pending, name)
    RemoteNotice.APPROVAL_DENIED -> resources.getString(R.string.remote_play_notice_approval_denied)
    RemoteNotice.VERSION_MISMATCH -> resources.getString(R.string.remote_play_notice_version_mismatch)
    RemoteNotice.RATE_LIMITED -> resources.getString(R.string.remote_play_notice_rate_limited)
}

package io.pelnoria.swiff.ui.screens

import android.content.res.Resources

import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.newgrounds.NewgroundsMedal
import io.pelnoria.swiff.data.remoteplay.RemoteMedal
import io.pelnoria.swiff.data.remoteplay.RemotePlaySession
import io.pelnoria.swiff.ui.state.GamePlayerViewModel

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector

// A Newgrounds medal was unlocked: refresh the Newgrounds info, hand
// the medal to remote-play peers, and show the in-game popup (using
// the icon path when set, else the icon URL).
class NewgroundsMedalCollector(
    private val viewModel: GamePlayerViewModel,
    private val remotePlay: RemotePlaySession,
    private val inGamePopupEvents: Channel<InGamePopup>,
    private val resources: Resources,
) : FlowCollector<NewgroundsMedal> {
    override suspend fun emit(value: NewgroundsMedal) {
        viewModel.refreshNewgroundsInfo()
        // Peers get only iconUrl; iconPath is used just for the local popup.
        remotePlay.broadcastMedal(
            RemoteMedal(
                id = value.id,
                name = value.name,
                description = value.description,
                iconUrl = value.iconUrl,
                value = value.value,
            ),
        )
        val popup =
            InGamePopup(
                avatarUrl = value.iconPath.ifBlank { value.iconUrl },
                title = value.name,
                body = value.description,
                badge = resources.getString(R.string.medal_points, value.value.toString()),
                toast = true,
            )
        inGamePopupEvents.send(popup)
    }
}

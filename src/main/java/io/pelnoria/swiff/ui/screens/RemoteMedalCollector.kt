/*
 * Builds a toast-style medal popup from a remote medal's icon URL, name, description and point
 * value, and queues it on the popup channel.
 */
package io.pelnoria.swiff.ui.screens

import android.content.res.Resources

import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.remoteplay.RemoteMedal

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector

// A medal received over remote play. Surfaces as the same in-game
// popup a local unlock shows.
class RemoteMedalCollector(
    private val inGamePopupEvents: Channel<InGamePopup>,
    private val resources: Resources,
) : FlowCollector<RemoteMedal> {
    override suspend fun emit(value: RemoteMedal) {
        // The point value is passed to medal_points as text, so a value of 25 passes "25".
        val popup =
            InGamePopup(
                avatarUrl = value.iconUrl,
                title = value.name,
                body = value.description,
                badge = resources.getString(R.string.medal_points, value.value.toString()),
                toast = true,
            )
        // send suspends while the channel is full, so further medals wait.
        inGamePopupEvents.send(popup)
    }
}

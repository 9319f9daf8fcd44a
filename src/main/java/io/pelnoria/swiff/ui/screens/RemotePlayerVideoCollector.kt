package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState

import io.pelnoria.swiff.ui.player.RemotePlayerBackend

import kotlinx.coroutines.flow.FlowCollector

import org.webrtc.VideoTrack

// Remote-play mode: hand each video track (or null) to the remote
// backend, and mark the player "ready" once a non-null track arrives.
internal class RemotePlayerVideoCollector(
    private val remoteBackend: RemotePlayerBackend,
    private val ruffleReady: MutableState<Boolean>,
) : FlowCollector<VideoTrack?> {
    override suspend fun emit(track: VideoTrack?) {
        // A null track is passed on as well; ready is never set back to false here.
        remoteBackend.attach(track)
        if (track != null) ruffleReady.value = true
    }
}

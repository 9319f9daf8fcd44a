package io.pelnoria.swiff.data.remoteplay

import org.webrtc.IceCandidate
import org.webrtc.VideoTrack

/** Callbacks for the events of a peer connection. */
class PeerCallbacks(
    val onCandidate: (IceCandidate) -> Unit,
    val onConnected: () -> Unit,
    val onDisconnected: () -> Unit,
    val onFailed: () -> Unit,
    val onControl: (String) -> Unit,
    val onInput: (ByteArray) -> Unit,
    val onAudio: (ByteArray) -> Unit = {},
    val onVideoTrack: (VideoTrack) -> Unit = {},
    val onChannelOpen: (Int) -> Unit = {},
)

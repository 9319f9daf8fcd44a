package io.pelnoria.swiff.data.remoteplay

/**
 * Runs the open callback only if the session generation still equals the one captured at connect.
 */
internal class RemotePlaySessionConnectSignalingOpen(private val session: RemotePlaySession, private val currentGeneration: Int, private val onOpen: () -> Unit) {
    operator fun invoke() {
        if (session.generation == currentGeneration) onOpen()
    }
}

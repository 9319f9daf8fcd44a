package io.pelnoria.swiff.data.remoteplay

/**
 * Reports signaling loss only for a connection from the session's current generation that closed
 * unintentionally.
 */
internal class RemotePlaySessionConnectSignalingClose(private val session: RemotePlaySession, private val currentGeneration: Int, private val intentional: Boolean) {
    operator fun invoke() {
        if (session.generation == currentGeneration && !intentional) {
            session.onSignalingLost()
        }
    }
}

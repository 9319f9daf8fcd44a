package io.pelnoria.swiff.data.remoteplay

/**
 * Forwards a signal only while the session generation matches; any handling failure ends the
 * session with a connection error.
 */
internal class RemotePlaySessionConnectSignalingMessage(private val session: RemotePlaySession, private val currentGeneration: Int, private val message: SignalMessage) {
    operator fun invoke() {
        if (session.generation != currentGeneration) return
        runCatching { session.handleSignal(message) }
            .onFailure { session.endWithError("connection") }
    }
}

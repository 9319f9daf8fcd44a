/*
 * Opens one OkHttp WebSocket per room code to the relay, decodes each text frame into a
 * SignalMessage for onMessage, and serializes outgoing messages. Call connect before send; until
 * then and after close, send does nothing. The closing flag set by close tells onClosed whether a
 * shutdown was requested rather than a drop or failure.
 */
package io.pelnoria.swiff.data.remoteplay

import java.util.concurrent.TimeUnit
import kotlinx.serialization.encodeToString
import kotlinx.serialization.decodeFromString
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** Thin OkHttp WebSocket wrapper for the `/rtc/<code>` relay. */
class Signaling(
    client: OkHttpClient,
    private val onMessage: (SignalMessage) -> Unit,
    private val onOpen: () -> Unit,
    private val onClosed: (normal: Boolean) -> Unit,
) {
    /**
     * Pings every 45 seconds, so idle links stay open and dead ones surface as failures.
     */
    private val client = client.newBuilder().pingInterval(45, TimeUnit.SECONDS).build()
    private var socket: WebSocket? = null
    @Volatile private var closing = false

    fun connect(code: String) {
        closing = false
        val req = Request.Builder().url("wss://$RemotePlayHost/rtc/$code").build()
        socket = client.newWebSocket(req, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = onOpen()
            override fun onMessage(webSocket: WebSocket, text: String) {
                // Frames that fail to decode are dropped silently.
                val msg = runCatching { RemotePlayJson.decodeFromString<SignalMessage>(text) }.getOrNull()
                if (msg != null) onMessage(msg)
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answers the server's close with a normal close to finish the handshake.
                webSocket.close(1000, null)
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = onClosed(closing)
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = onClosed(closing)
        })
    }

    fun send(message: SignalMessage) {
        socket?.send(RemotePlayJson.encodeToString(message))
    }

    fun close() {
        closing = true
        runCatching { socket?.close(1000, "bye") }
        socket = null
    }
}

/*
 * Wraps a NativeRuffleView as a PlayerBackend, passing pause, volume, quality, focus and input
 * calls to it and reporting load failures through onFatal. Touch, key, wheel and generic-motion
 * events, plus the calls of the input adapter, all become the view's key, text, mouse and wheel
 * calls: mouse phase 1 on press, 2 on release and 0 on move. start loads the movie at most once
 * successfully, tracked by loaded. Pausing, going inactive or setPaused(true) also flushes
 * savedata. External URLs open only for http or https when redirections are not blocked, and the
 * view's clipboard is backed by the system clipboard.
 */
package io.pelnoria.swiff.ui.player

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import io.pelnoria.rufflenative.ClipboardAccess
import io.pelnoria.rufflenative.NativeRuffleView
import io.pelnoria.swiff.data.remoteplay.AudioSink
import java.nio.ByteBuffer
import java.nio.ByteOrder

class NativeRufflePlayerBackend(
    context: Context,
    private val renderWidth: Int,
    private val renderHeight: Int,
    renderQuality: String,
    private val blockUrlRedirections: Boolean,
    private val onFatal: (String) -> Unit,
    private val onReady: () -> Unit,
) : PlayerBackend {
    private val playerView: NativeRuffleView = NativeRuffleView(
        context = context,
        onReady = onReady,
        onError = onFatal,
        onExternalUrl = { url ->
            val uri = Uri.parse(url)
            val webSchemes = setOf("http", "https")
            val scheme = uri.scheme?.lowercase()
            if (blockUrlRedirections || scheme !in webSchemes) {
                Log.d("Runtime", "Blocked navigation to $url")
            } else {
                runCatching {
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity, and runCatching keeps a missing handler from throwing into the
                    // view.
                    context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }.onFailure { Log.w("Runtime", "Could not open $url: ${it.message}") }
            }
        },
        clipboard = object : ClipboardAccess {
            private val manager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // Returns the first clip item's text, or an empty string when there is no clipboard
            // service, no clip, no items, or the read throws.
            override fun read(): String = runCatching {
                manager
                    ?.primaryClip
                    ?.takeIf { it.itemCount > 0 }
                    ?.getItemAt(0)
                    ?.text
                    ?.toString()
            }.getOrNull().orEmpty()
            override fun write(text: String) {
                // Write failures are swallowed, so the movie gets no signal that the copy failed.
                runCatching { manager?.setPrimaryClip(ClipData.newPlainText("Swiff", text)) }
            }
        },
    )
    /**
     * Kept as the integer level so setQuality can skip values that map to the same level.
     */
    private var renderQuality = renderQuality.toRenderQuality()
    private var loaded = false
    private var downTime = 0L

    override val view: View = playerView
    override val engine: String = "Ruffle Native"
    override val capabilities: PlayerCapabilities = PlayerCapabilities(
        mouse = true,
        pointerIsMouse = true,
        onScreenDispatch = true,
        gamepadDispatch = true,
        softKeyboard = true,
        volume = true,
        ruffleOptions = true,
        flashRuntimeChoice = true,
        savedataBridge = true,
    )
    override val input: PlayerInputAdapter = object : PlayerInputAdapter {
        override fun key(keyCode: Int, pressed: Boolean, modifiers: KeyModifiers) {
            // singleOrNull keeps a character only when the mapping yields exactly one; an empty or
            // longer result sends 0 as the text code.
            val character = jsKeyForCode(keyCode, modifiers.shift).singleOrNull()
            playerView.key(keyCode, character?.code ?: 0, pressed)
        }

        override fun text(text: String) = playerView.text(text)

        // A click is a press immediately followed by a release at the same point.
        override fun click(x: Float, y: Float, button: Int) {
            playerView.mouse(x, y, button, 1)
            playerView.mouse(x, y, button, 2)
        }

        override fun hover(x: Float, y: Float) = playerView.mouse(x, y, 0, 0)

        // Only the vertical delta reaches the view; the position and deltaX are dropped.
        override fun wheel(x: Float, y: Float, deltaX: Float, deltaY: Float) =
            playerView.wheel(deltaY)

        override fun mouseButton(x: Float, y: Float, button: Int, pressed: Boolean, time: Long) {
            downTime = time
            playerView.mouse(x, y, button, if (pressed) 1 else 2)
        }

        override fun focus() = requestRuntimeFocus()
    }

    /**
     * Falls back to the requested render size until the view is laid out, so a width of 0 before
     * layout reports renderWidth.
     */
    override val width: Int
        get() = playerView.width.takeIf { it > 0 } ?: renderWidth
    override val height: Int
        get() = playerView.height.takeIf { it > 0 } ?: renderHeight

    override fun setAudioSink(sink: AudioSink?) {
        // The view's byte array is wrapped without copying and read as little-endian; a null sink
        // detaches the listener.
        playerView.audioListener =
            if (sink == null) null else NativeRuffleView.PcmListener { bytes, sampleRate, channels ->
                sink.write(
                    ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN),
                    2,
                    channels,
                    sampleRate,
                )
            }
    }

    fun start(
        data: ByteArray,
        url: String,
        basePrefix: String,
        platformPrefix: String,
        device: String,
    ) {
        // Calls after a successful load do nothing, while a failed load leaves loaded false, so a
        // later call tries again.
        if (!loaded) {
            loaded = playerView.load(
                movie = data,
                movieUrl = url,
                basePath = basePrefix,
                bridgeBaseUrl = platformPrefix,
                storagePath = device,
                width = renderWidth,
                height = renderHeight,
                quality = renderQuality,
            )
            if (!loaded) onFatal("Ruffle Native could not start this game.")
        }
    }

    fun setQuality(rawQuality: String) {
        val quality = rawQuality.toRenderQuality()
        // Unknown names all map to level 2, so switching between two of them never reaches the
        // view.
        if (quality == renderQuality) return
        renderQuality = quality
        playerView.setQuality(quality)
    }

    fun flushSavedata() = playerView.flushSavedata()

    fun fail(message: String) = onFatal(message)

    override fun requestRuntimeFocus() {
        playerView.requestFocus()
    }

    override fun resume() = playerView.setPaused(false)
    override fun pause() {
        playerView.setPaused(true)
        playerView.flushSavedata()
    }

    /**
     * Going inactive pauses and flushes, while becoming active only unpauses, with no flush.
     */
    override fun setLifecycleActive(active: Boolean) {
        playerView.setPaused(!active)
        if (!active) playerView.flushSavedata()
    }

    override fun stop() = playerView.close()
    /**
     * stop and destroy both close the view, so destroy after stop calls close a second time.
     */
    override fun destroy() = playerView.close()

    override fun setPaused(paused: Boolean) {
        playerView.setPaused(paused)
        if (paused) playerView.flushSavedata()
    }

    override fun setVolume(volume: Float) = playerView.setVolume(volume)

    /**
     * Every key event is consumed, and any action other than ACTION_DOWN is sent as a release.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        playerView.key(
            keyCode = event.keyCode,
            text = event.unicodeChar,
            pressed = event.action == KeyEvent.ACTION_DOWN,
        )
        return true
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // A finger touch has buttonState 0 and is sent as button 1, while a mouse keeps its raw
        // bitmask, so BUTTON_SECONDARY (2) stays 2.
        val button = when (event.buttonState) {
            0 -> 1
            else -> event.buttonState
        }
        // Other actions, such as a second finger going down, are ignored but still reported as
        // consumed.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downTime = event.downTime
                playerView.mouse(event.x, event.y, button, 1)
            }
            MotionEvent.ACTION_MOVE -> playerView.mouse(event.x, event.y, button, 0)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                playerView.mouse(event.x, event.y, button, 2)
            }
        }
        return true
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean =
        when (event.actionMasked) {
            MotionEvent.ACTION_SCROLL -> {
                playerView.wheel(event.getAxisValue(MotionEvent.AXIS_VSCROLL))
                true
            }
            else -> {
                // Every non-scroll generic motion becomes a move with the raw buttonState, which
                // can be 0 here, unlike on the touch path.
                playerView.mouse(event.x, event.y, event.buttonState, 0)
                true
            }
        }

}

/**
 * Maps the quality name to a level: low 0, medium 1, best 3 and any other value 2.
 */
private fun String.toRenderQuality(): Int = when (this) {
    "low" -> 0
    "medium" -> 1
    "best" -> 3
    else -> 2
}

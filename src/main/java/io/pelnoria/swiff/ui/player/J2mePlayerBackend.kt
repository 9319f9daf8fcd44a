/*
 * Runs a MIDlet inside a MicroPlayerView and exposes it through the PlayerBackend contract. start
 * sets ContextHolder's activity, installs an exit listener and launches the view, then reports
 * onReady or onFatal. Pause, resume, stop and the lifecycle toggles all map onto pauseMidlet and
 * resumeMidlet. One destroyed flag is shared with the inner input adapter and silences lifecycle,
 * volume, focus and key calls after destroy. Keys from the adapter or from dispatchKeyEvent go
 * through midpKeyCode before reaching the view, while pointer input is dropped.
 */
package io.pelnoria.swiff.ui.player

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import io.pelnoria.swiff.data.remoteplay.AudioSink
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.microedition.lcdui.Canvas
import javax.microedition.media.MasterVolume
import javax.microedition.media.PcmPlayback
import javax.microedition.shell.MicroPlayerView
import javax.microedition.util.ContextHolder

/**
 * [MicroPlayerView] adapted to the player-engine contract; exiting the MIDlet is reported through onExit.
 */
class J2mePlayerBackend(
    context: Context,
    /** Set as ContextHolder's current activity when a MIDlet starts. */
    private val activity: Activity?,
    private val onFatal: (String) -> Unit,
    private val onReady: () -> Unit,
    private val onExit: () -> Unit,
) : PlayerBackend {
    /**
     * Set only by destroy and never cleared, so a backend cannot be restarted once destroyed.
     */
    private var destroyed = false
    private val playerView = MicroPlayerView(context)
    override val view: View = playerView
    override val engine: String = "j2me-loader"
    // Keys only: on-screen and gamepad layouts send phone keys, and the soft keyboard is numeric.
    override val capabilities = PlayerCapabilities(onScreenDispatch = true, gamepadDispatch = true,
        softKeyboard = true, numericSoftKeyboard = true, volume = true)
    override val input: PlayerInputAdapter = J2meInputAdapter()

    /**
     * Path of the last start that did not throw; calling start again with the same path is
     * ignored, while a different path launches again on the same view.
     */
    private var startedPath: String? = null

    fun start(path: String, arguments: String) {
        if (destroyed || startedPath == path) return
        activity?.let { ContextHolder.setCurrentActivity(it) }
        // The exit callback checks destroyed again, so an exit that arrives after destroy is not
        // reported.
        playerView.setExitListener { if (!destroyed) onExit() }
        try {
            playerView.start(path, arguments)
            // Recorded only after playerView.start returns, so a failed start can be retried with
            // the same path.
            startedPath = path
            Log.d("J2ME", "MIDlet started path=${path}")
            onReady()
        } catch (t: Throwable) {
            Log.e("J2ME", "MIDlet start failed: ${t.message}", t)
            // A throwable with no message is reported as an empty string.
            onFatal(t.message.orEmpty())
        }
    }

    override fun setAudioSink(sink: AudioSink?) {
        // A null sink passes null as the listener.
        PcmPlayback.setPcmListener(sink?.let { s ->
            PcmPlayback.Listener { bytes, offset, count ->
                val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
                // The buffer wraps the emitted array without copying, in little-endian order, and
                // offset and count are forwarded unchanged.
                s.write(buffer, 2, count, offset)
            }
        })
    }

    /**
     * Read from Canvas's static state on each access, not from this view.
     */
    override val contentBounds: Rect get() = Canvas.contentBounds()

    override fun requestRuntimeFocus() {
        if (!destroyed) playerView.requestFocus()
    }

    override val width: Int get() = playerView.width
    override val height: Int get() = playerView.height

    override fun resume() {
        if (!destroyed) playerView.resumeMidlet()
    }

    /** Pauses the MIDlet without destroying it. */
    override fun pause() {
        if (!destroyed) playerView.pauseMidlet()
    }

    override fun setLifecycleActive(active: Boolean) {
        if (destroyed) return
        // Active resumes, and inactive pauses.
        if (active) playerView.resumeMidlet() else playerView.pauseMidlet()
    }

    override fun stop() {
        if (destroyed) return
        // Stop only pauses; the MIDlet stays alive until destroy.
        playerView.pauseMidlet()
    }

    override fun destroy() {
        if (destroyed) return
        // The flag is set before teardown, so the backend counts as destroyed even if
        // destroyMidlet throws.
        destroyed = true
        // Failures while tearing the MIDlet down are ignored.
        try {
            playerView.destroyMidlet()
        } catch (e: Throwable) {
        }
    }

    override fun setPaused(paused: Boolean) {
        if (destroyed) return
        if (paused) playerView.pauseMidlet() else playerView.resumeMidlet()
    }

    override fun setVolume(level: Float) {
        if (!destroyed) MasterVolume.setLevel(level)
    }

    /** Delivers a logical key to the MIDlet after translating it to its MIDP key code. */
    private fun deliver(keyCode: Int, action: Int) {
        if (destroyed) return
        // The new event carries only the action and the translated code; Q pressed becomes
        // ACTION_DOWN with KEYCODE_SOFT_LEFT.
        playerView.deliverKey(KeyEvent(action, midpKeyCode(keyCode)))
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (destroyed) return false
        val midp = midpKeyCode(event.keyCode)
        // Unmapped keys go through as the original event, and the view's own result is returned.
        if (midp == event.keyCode) return playerView.deliverKey(event)
        // The copy keeps timing, repeat count, meta state, device, scan code, flags and source,
        // changing only the code; NUMPAD_7 becomes KEYCODE_1.
        val translated = KeyEvent(event.downTime, event.eventTime, event.action, midp, event.repeatCount,
            event.metaState, event.deviceId, event.scanCode, event.flags, event.source)
        playerView.deliverKey(translated)
        // A remapped key is reported as handled whatever deliverKey returns.
        return true
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean = false
    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean = false

    inner class J2meInputAdapter : PlayerInputAdapter {
        override fun text(text: String) = Unit
        override fun focus() = Unit

        // Opens the MIDlet's command menu on request.
        override fun platformAction(action: String) {
            // Any other action string is ignored.
            if (!destroyed && action == "midlet_menu") playerView.showCommandsMenu()
        }

        // Pointer input is not forwarded to the MIDlet.
        override fun hover(x: Float, y: Float) = Unit
        override fun click(x: Float, y: Float, button: Int) = Unit
        override fun mouseButton(x: Float, y: Float, button: Int, pressed: Boolean, buttons: Long) = Unit
        override fun wheel(x: Float, y: Float, dy: Float, dx: Float) = Unit
        /**
         * Modifiers are not forwarded; only the code and the up/down state reach the MIDlet.
         */
        override fun key(code: Int, down: Boolean, modifiers: KeyModifiers) =
            deliver(code, if (down) KeyEvent.ACTION_DOWN else KeyEvent.ACTION_UP)
    }
}

/*
 * Shows a remote session's video track in a SurfaceViewRenderer and turns player input into
 * InputPacket batches sent through RemotePlaySession. Its capabilities copy what the host reported
 * in its hello, except volume, which is always on and goes to the session's guest volume. The
 * local dispatch methods return false and the lifecycle hooks do nothing, so input reaches the
 * session only through the RemoteInputAdapter exposed as input. That adapter tracks held key
 * codes, adds a KeySync of them to a send at most once per interval, and keeps re-posting a sync
 * while any key stays down. destroy releases held keys before detaching and releasing the
 * renderer.
 */
package io.pelnoria.swiff.ui.player

import android.content.Context
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

import io.pelnoria.swiff.data.remoteplay.ControlMessage
import io.pelnoria.swiff.data.remoteplay.InputPacket
import io.pelnoria.swiff.data.remoteplay.MODIFIER_ALT
import io.pelnoria.swiff.data.remoteplay.MODIFIER_CTRL
import io.pelnoria.swiff.data.remoteplay.MODIFIER_META
import io.pelnoria.swiff.data.remoteplay.MODIFIER_SHIFT
import io.pelnoria.swiff.data.remoteplay.PointerAction
import io.pelnoria.swiff.data.remoteplay.RemotePlaySession

import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

/**
 * Serves both as the minimum gap between KeySyncs added in send and as the delay of the posted
 * sync runnable.
 */
private const val KeySyncIntervalMillis = 500L

/**
 * Player backend that renders a remote session's video track and forwards input to the session.
 */
class RemotePlayerBackend(
    context: Context,
    eglContext: EglBase.Context,
    private val session: RemotePlaySession,
    hello: ControlMessage.Hello,
) : PlayerBackend {

    /**
     * init with the shared EGL context has to happen here, before attach can add the renderer as a
     * track sink.
     */
    private val renderer = SurfaceViewRenderer(context).apply {
        init(eglContext, null)
        setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        setEnableHardwareScaler(true)
    }

    override val view: View = renderer

    override val engine: String = "remote"

    // The guest offers the input the host's backend reported in its hello.
    override val capabilities = PlayerCapabilities(
        mouse = hello.capabilities.mouse,
        pointerIsMouse = hello.capabilities.pointerIsMouse,
        onScreenDispatch = hello.capabilities.onScreenDispatch,
        gamepadDispatch = hello.capabilities.gamepadDispatch,
        softKeyboard = hello.capabilities.softKeyboard,
        numericSoftKeyboard = hello.capabilities.numericSoftKeyboard,
        volume = true,
    )

    /** Track currently rendered into [renderer]. */
    private var track: VideoTrack? = null

    /** Moves the renderer sink from the current track to [newTrack]; errors are ignored. */
    fun attach(newTrack: VideoTrack?) {
        val old = track
        // Identity check skips the remove and re-add when the same track, or null again, is
        // passed.
        if (old === newTrack) return
        // A failing removal is swallowed, so the new track is still stored and attached.
        runCatching { old?.removeSink(renderer) }
        track = newTrack
        runCatching { newTrack?.addSink(renderer) }
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun requestRuntimeFocus() {
    }

    override fun setLifecycleActive(active: Boolean) {
    }

    override fun setPaused(paused: Boolean) {
    }

    override fun stop() {
        // Only the session is stopped here; held keys and the renderer are released in destroy.
        session.stop()
    }

    override fun destroy() {
        // Held keys go first: their key-ups are sent and the sync runnable posted on the renderer
        // is cancelled before the renderer is released.
        inputAdapter.release()
        track?.runCatching { removeSink(renderer) }
        track = null
        renderer.runCatching { release() }
    }

    override fun setVolume(volume: Float) {
        session.setGuestVolume(volume)
    }

    /**
     * Returning false leaves raw events unconsumed; remote input comes only through the adapter.
     */
    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean = false

    override fun dispatchKeyEvent(event: KeyEvent): Boolean = false

    override fun dispatchTouchEvent(event: MotionEvent): Boolean = false

    inner class RemoteInputAdapter : PlayerInputAdapter {

        override fun click(x: Float, y: Float, button: Int) {
            // Positions become fractions of the renderer size, e.g. x = 540 on a 1080 px wide view
            // sends 0.5.
            send(InputPacket.Pointer(normalX(x), normalY(y), button, PointerAction.CLICK))
        }

        override fun hover(x: Float, y: Float) {
            send(InputPacket.Pointer(normalX(x), normalY(y), 0, PointerAction.MOVE))
        }

        override fun mouseButton(x: Float, y: Float, button: Int, down: Boolean, eventTime: Long) {
            send(InputPacket.Pointer(normalX(x), normalY(y), button, if (down) PointerAction.DOWN else PointerAction.UP))
        }

        override fun wheel(x: Float, y: Float, dx: Float, dy: Float) {
            send(InputPacket.Wheel(normalX(x), normalY(y), dx, dy))
        }

        override fun key(keyCode: Int, down: Boolean, modifiers: KeyModifiers) {
            // A set stores a repeated key-down once, and a key-up for a key not held changes
            // nothing.
            if (down) pressed.add(keyCode) else pressed.remove(keyCode)

            // For example, shift and ctrl together give MODIFIER_SHIFT or MODIFIER_CTRL.
            val bitflags = (if (modifiers.shift) MODIFIER_SHIFT else 0) or
                (if (modifiers.ctrl) MODIFIER_CTRL else 0) or
                (if (modifiers.alt) MODIFIER_ALT else 0) or
                (if (modifiers.meta) MODIFIER_META else 0)

            val pkt = InputPacket.Key(keyCode, down, bitflags)
            send(pkt)

            // schedule self-healing keysync.
            renderer.removeCallbacks(sync)
            // Removing first keeps one pending sync, and every key event pushes it another 500 ms
            // out.
            renderer.postDelayed(sync, KeySyncIntervalMillis)
        }

        override fun text(value: String) {
            send(InputPacket.Text(value))
        }

        private var lastSync = 0L
        private val pressed = mutableSetOf<Int>()

        /** Re-sends the set of held keys while any key stays down. */
        private val sync = object : Runnable {
            override fun run() {
                // This also runs when no key is held, so the sync after the last key-up reports an
                // empty set and then stops re-posting.
                session.sendInput(listOf(InputPacket.KeySync(pressed.toList())))
                if (pressed.isNotEmpty()) renderer.postDelayed(this, KeySyncIntervalMillis)
            }
        }

        override fun focus() {
        }

        /** Releases every held key and clears the session's held-key state. */
        fun release() {
            renderer.removeCallbacks(sync)
            // One batch holds a key-up for each held key and then an empty KeySync.
            session.sendInput(pressed.map { InputPacket.Key(it, false) } + InputPacket.KeySync(emptyList()))
            pressed.clear()
        }

        override fun platformAction(action: String) {
        }

        private fun normalX(x: Float): Float {
            // Before layout the width is 0, and 0 is sent instead of an infinite or NaN quotient.
            return if (renderer.width > 0) x / renderer.width else 0f
        }
        private fun normalY(y: Float): Float {
            return if (renderer.height > 0) y / renderer.height else 0f
        }

        private fun send(pkt: InputPacket) {
            val now = SystemClock.uptimeMillis()
            // Starting from 0, sends at uptimes 1000, 1200 and 1600 add a KeySync at 1000 and 1600
            // but not at 1200.
            if (now - lastSync > KeySyncIntervalMillis) {
                lastSync = now
                session.sendInput(listOf(pkt, InputPacket.KeySync(pressed.toList())))
            } else {
                session.sendInput(listOf(pkt))
            }
        }
    }

    private val inputAdapter = RemoteInputAdapter()

    override val input: PlayerInputAdapter = inputAdapter

    override val width get() = renderer.width

    override val height get() = renderer.height
}

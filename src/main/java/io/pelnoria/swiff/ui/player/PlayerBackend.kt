/*
 * Defines the contract every player engine implements, plus two helpers that act through it.
 * focusRuntime gives focus to the Android view and then to the engine itself. kickstart sends a
 * click at the centre of the content through the input adapter. By default contentBounds is null,
 * pointerLocked is false and setAudioSink does nothing, unless a backend overrides them.
 */
package io.pelnoria.swiff.ui.player

import android.graphics.Rect
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import io.pelnoria.swiff.data.remoteplay.AudioSink

interface PlayerBackend {
    val engine: String
    val width: Int
    val height: Int
    val view: View
    /**
     * Null means the backend reports no sub-rectangle for its content.
     */
    val contentBounds: Rect? get() = null
    val capabilities: PlayerCapabilities
    val input: PlayerInputAdapter

    fun dispatchKeyEvent(event: KeyEvent): Boolean
    fun dispatchGenericMotionEvent(event: MotionEvent): Boolean
    fun dispatchTouchEvent(event: MotionEvent): Boolean
    fun setPaused(paused: Boolean)
    fun setLifecycleActive(active: Boolean)
    fun requestRuntimeFocus()
    fun setVolume(volume: Float)
    val pointerLocked: Boolean get() = false
    fun setAudioSink(sink: AudioSink?) = Unit
    fun pause()
    fun resume()
    fun stop()
    fun destroy()
}

fun focusRuntime(backend: PlayerBackend) {
    backend.view.requestFocus()
    backend.requestRuntimeFocus()
}

fun kickstart(backend: PlayerBackend) {
    val input = backend.input
    // Halves are taken as Float, so an 801 by 600 backend is clicked at (400.5, 300.0).
    input.click(backend.width / 2f, backend.height / 2f, 1)
}

const val STORAGE_FLUSH_GRACE_MILLIS = 150L

/*
 * Exposes the ruffle_native JNI entry points through one companion object. Callers must check
 * available before any external call. Every call except create takes the Long handle that create
 * returned, and destroy ends that handle's use.
 */
package io.pelnoria.rufflenative

import android.content.Context
import android.view.Surface

internal class NativeBridge {
    companion object {
        /**
         * runCatching turns a missing or unloadable library into false instead of failing class
         * initialization, so the view can simply refuse to load.
         */
        val available: Boolean = runCatching { System.loadLibrary("ruffle_native") }.isSuccess
        @JvmStatic external fun create(context: Context, host: Any, surface: Surface, movie: ByteArray, basePath: String, storagePath: String, url: String, bridgeBaseUrl: String, width: Int, height: Int, quality: Int): Long
        @JvmStatic external fun resize(handle: Long, width: Int, height: Int)
        @JvmStatic external fun key(handle: Long, keyCode: Int, text: Int, pressed: Boolean)
        @JvmStatic external fun text(handle: Long, text: String)
        @JvmStatic external fun mouse(handle: Long, x: Float, y: Float, mode: Int, buttons: Int)
        @JvmStatic external fun wheel(handle: Long, delta: Float)
        @JvmStatic external fun paused(handle: Long, paused: Boolean)
        @JvmStatic external fun volume(handle: Long, volume: Float)
        @JvmStatic external fun quality(handle: Long, quality: Int)
        @JvmStatic external fun flush(handle: Long)
        /**
         * Returns whether the existing player was rebound to the new surface; the view records
         * this result as its attached state.
         */
        @JvmStatic external fun attachSurface(handle: Long, surface: Surface, width: Int, height: Int): Boolean
        @JvmStatic external fun detachSurface(handle: Long)
        @JvmStatic external fun destroy(handle: Long)
    }
}

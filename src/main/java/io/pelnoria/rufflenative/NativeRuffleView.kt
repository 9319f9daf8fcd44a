/*
 * Hosts a Ruffle player on a SurfaceView. load stores the movie and fixes the buffer size, and the
 * player is created on a background thread only once a surface of exactly that size exists. Later
 * the native handle survives surface loss by detaching and reattaching, and the setters and input
 * methods forward only while the handle is nonzero. A generation counter lets close discard a
 * handle whose creation finished too late.
 */
package io.pelnoria.rufflenative

import android.content.Context
import android.view.PointerIcon
import android.view.SurfaceHolder
import android.view.SurfaceView

/** SurfaceView-backed Ruffle player. Owns one native player handle. */
internal class NativeRuffleView(
    context: Context,
    private val onReady: () -> Unit,
    private val onError: (String) -> Unit,
    private val onExternalUrl: (String) -> Unit,
    private val clipboard: ClipboardAccess,
) : SurfaceView(context), SurfaceHolder.Callback {
    /**
     * Load arguments kept so start can create the player later, once a matching surface appears.
     */
    private var movie = ByteArray(0); private var basePath = ""; private var storagePath = ""; private var movieUrl = ""; private var bridgeBaseUrl = ""
    /**
     * renderWidth and renderHeight are the fixed buffer size a surface must match before start
     * runs; quality goes to create, volume is applied after it.
     */
    private var quality = 2; private var volume = 1f; private var renderWidth = 0; private var renderHeight = 0
    /**
     * A zero nativeHandle means there is no player; every forwarding method reads it into a local
     * and checks it first.
     */
    @Volatile private var nativeHandle = 0L; @Volatile private var surfaceAttached = false; @Volatile private var initializing = false; @Volatile private var cursor = 0; @Volatile private var mouseVisible = true
    /**
     * generation is bumped by each start and by close; a creation result whose token no longer
     * matches is destroyed instead of kept.
     */
    private var paused = false; private var generation = 0; @Volatile var audioListener: PcmListener? = null
    /** Receives the player's 16-bit little-endian PCM output. */
    fun interface PcmListener { fun onPcm(data: ByteArray, sampleRate: Int, channels: Int) }

    init { holder.addCallback(this); isFocusable = true; isFocusableInTouchMode = true }

    /**
     * Returns false without touching state for an empty movie or a missing library. Sizes are
     * clamped to at least 1, so 0 by 0 renders at 1 by 1. A true result means the movie was
     * accepted, not that the player exists.
     */
    fun load(movie: ByteArray, basePath: String, storagePath: String, movieUrl: String, bridgeBaseUrl: String, width: Int, height: Int, quality: Int): Boolean {
        if (movie.isEmpty() || !NativeBridge.available) return false
        this.movie = movie; this.basePath = basePath; this.storagePath = storagePath; this.movieUrl = movieUrl; this.bridgeBaseUrl = bridgeBaseUrl; this.quality = quality
        renderWidth = width.coerceAtLeast(1); renderHeight = height.coerceAtLeast(1)
        holder.setFixedSize(renderWidth, renderHeight)
        // Starts at once only if the current surface is valid and already the fixed size;
        // otherwise surfaceCreated or surfaceChanged starts it after setFixedSize takes effect.
        if (holder.surface.isValid && holder.surfaceFrame.width() == renderWidth && holder.surfaceFrame.height() == renderHeight) start(renderWidth, renderHeight)
        return true
    }

    /**
     * A frame that does not yet match the requested size waits for surfaceChanged.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        val frameWidth = holder.surfaceFrame.width(); val frameHeight = holder.surfaceFrame.height()
        if (frameWidth == renderWidth && frameHeight == renderHeight) start(frameWidth, frameHeight)
    }
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        val handle = nativeHandle
        // With no player yet, this is the second chance to start once the size matches.
        if (handle == 0L) {
            if (width == renderWidth && height == renderHeight) start(width, height)
            return
        }
        // An attached player only resizes; one detached by surfaceDestroyed falls through to be
        // rebound.
        if (surfaceAttached) { NativeBridge.resize(handle, width, height); return }
        // Rebind the existing player to the new surface.
        surfaceAttached = NativeBridge.attachSurface(handle, holder.surface, width, height)
        if (!surfaceAttached) onError("Ruffle Native lost its rendering surface.")
    }
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        val handle = nativeHandle
        // With no player, close bumps generation so an in-flight creation is destroyed when it
        // returns.
        if (handle == 0L) { close(); return }
        // Keep the player alive; it is rebound to the next surface in surfaceChanged.
        surfaceAttached = false
        NativeBridge.flush(handle)
        NativeBridge.detachSurface(handle)
    }

    private fun start(width: Int, height: Int) {
        // An existing handle or an in-flight initializer blocks a second creation, and nonpositive
        // sizes are rejected.
        if (nativeHandle != 0L || initializing || movie.isEmpty() || !NativeBridge.available || width <= 0 || height <= 0) return
        initializing = true
        // Example: start takes token 3, close raises generation to 4, so the returned handle is
        // destroyed on arrival.
        val token = ++generation
        val nativeSurface = holder.surface
        // create blocks, so it runs on its own thread; its result is applied in post on the UI
        // thread.
        Thread {
            val handle = NativeBridge.create(context.applicationContext, this, nativeSurface, movie, basePath, storagePath, movieUrl, bridgeBaseUrl, width, height, quality)
            post {
                initializing = false
                // A stale token or a surface that became invalid during creation means the handle
                // is released here rather than kept.
                if (token != generation || !holder.surface.isValid) { if (handle != 0L) NativeBridge.destroy(handle); return@post }
                if (handle == 0L) { onError("Ruffle Native could not initialize its renderer."); return@post }
                // Pause and volume set before the player existed are applied now.
                nativeHandle = handle; surfaceAttached = true; if (paused) NativeBridge.paused(handle, true); NativeBridge.volume(handle, volume)
                // Focus is requested now and again on a later message-loop pass, then onReady
                // fires.
                requestFocus(); post { requestFocus() }; onReady()
            }
        }.apply { name = "RuffleNativeInit"; start() }
    }

    // Callbacks invoked from native code.
    @Suppress("unused") private fun onNavigate(url: String) { post { onExternalUrl(url) } }
    /**
     * Native cursor changes go through applyPointerIcon, which posts the icon update to the UI
     * thread.
     */
    @Suppress("unused") private fun onCursor(mode: Int) { cursor = mode; applyPointerIcon() }
    @Suppress("unused") private fun onMouseVisible(visible: Boolean) { mouseVisible = visible; applyPointerIcon() }
    /**
     * The read runs on the calling thread and returns synchronously; the write below is posted
     * instead.
     */
    @Suppress("unused") private fun onClipboardRead(): String = clipboard.read()
    @Suppress("unused") private fun onClipboardWrite(text: String) { post { clipboard.write(text) } }

    fun setQuality(value: Int) { quality = value; val handle = nativeHandle; if (handle != 0L) NativeBridge.quality(handle, value) }
    fun flushSavedata() { val handle = nativeHandle; if (handle != 0L) NativeBridge.flush(handle) }
    /**
     * A hidden mouse overrides cursor mode; mode 1 is hand, 2 text, 3 grabbing, anything else
     * arrow.
     */
    private fun applyPointerIcon() { val icon = if (!mouseVisible) PointerIcon.TYPE_NULL else when (cursor) { 1 -> PointerIcon.TYPE_HAND; 2 -> PointerIcon.TYPE_TEXT; 3 -> PointerIcon.TYPE_GRABBING; else -> PointerIcon.TYPE_ARROW }; post { setPointerIcon(PointerIcon.getSystemIcon(context, icon)) } }
    fun key(keyCode: Int, text: Int, pressed: Boolean) { val handle = nativeHandle; if (handle != 0L) NativeBridge.key(handle, keyCode, text, pressed) }
    fun text(value: String) { val handle = nativeHandle; if (handle != 0L) NativeBridge.text(handle, value) }
    /**
     * Scales view coordinates to the render buffer: with renderWidth 800 and a view 1600 pixels
     * wide, x 400 becomes 200. Mode and buttons are reordered to match NativeBridge.mouse.
     */
    fun mouse(x: Float, y: Float, buttons: Int, mode: Int) { val handle = nativeHandle; if (handle != 0L) NativeBridge.mouse(handle, x * renderWidth / width.coerceAtLeast(1), y * renderHeight / height.coerceAtLeast(1), mode, buttons) }
    fun wheel(delta: Float) { val handle = nativeHandle; if (handle != 0L) NativeBridge.wheel(handle, delta) }
    /**
     * paused and volume are stored even without a handle so start can apply them after creation.
     */
    fun setPaused(value: Boolean) { paused = value; val handle = nativeHandle; if (handle != 0L) NativeBridge.paused(handle, value) }
    fun setVolume(value: Float) { volume = value; val handle = nativeHandle; if (handle != 0L) NativeBridge.volume(handle, value) }

    /** Idempotent lifecycle teardown: invalidate any in-flight initializer and release
     *  the native renderer once. */
    fun close() {
        // Clearing nativeHandle before destroy means a repeated close finds zero and destroys
        // nothing.
        generation++
        initializing = false
        surfaceAttached = false
        val handle = nativeHandle; nativeHandle = 0L
        if (handle != 0L) NativeBridge.destroy(handle)
    }
}

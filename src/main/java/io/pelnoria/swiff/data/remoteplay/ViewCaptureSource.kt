package io.pelnoria.swiff.data.remoteplay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.view.Choreographer
import android.view.PixelCopy
import android.view.Surface
import android.view.SurfaceView
import android.view.View

/**
 * Paints a hardware-accelerated [view] (scaled to [width]x[height]) onto a codec [Surface] at a
 * given frame rate.
 */
class ViewCaptureSource(
    private val view: View,
    private val width: Int,
    private val height: Int,
    frameRate: Int,
    /** Section of the view to capture in view px, or null = the full view. */
    private val bounds: () -> Rect? = { null },
) {
    private var current: CaptureRun? = null
    // Frame period in nanoseconds, with the rate clamped to 1..120 so a zero rate can't divide by
    // zero. For example, 30 fps gives 33,333,333 ns.
    private val frameInterval = 1_000_000_000L / frameRate.coerceIn(1, 120)
    private val mainHandler = Handler(Looper.getMainLooper())

    /** One capture session. All per-Surface state lives here, so a stop() followed by the next
     *  start() never shares frames, callbacks or threads with the previous session. */
    inner class CaptureRun(val surface: Surface) : Choreographer.FrameCallback {
        val thread = HandlerThread("remote-play-capture", Process.THREAD_PRIORITY_URGENT_DISPLAY).apply { start() }
        val handler = Handler(thread.looper)
        val lock = Any()
        var bitmap: Bitmap? = null
        @Volatile var copying = false
        var nextFrameAt = 0L
        @Volatile var active = true

        override fun doFrame(frameTimeNanos: Long) {
            if (!active) return
            // Reposted before the deadline check so the callback keeps firing every VSync,
            // including on frames it skips.
            Choreographer.getInstance().postFrameCallback(this)
            // Deadlines advance on a fixed grid of frameInterval; a 1 ms tolerance absorbs
            // VSync jitter.
            val previous = nextFrameAt
            if (frameTimeNanos + 1_000_000L < previous) return
            // Missed deadlines are skipped, not caught up. With a 40 ms interval, previous = 100
            // ms and a frame at 170 ms: 70 / 40 = 1, plus 1 is 2, so the next deadline is 100 + 80
            // = 180 ms.
            nextFrameAt = if (previous == 0L) frameTimeNanos + frameInterval
            else (((frameTimeNanos - previous).coerceAtLeast(0) / frameInterval) + 1) * frameInterval + previous

            // At most one PixelCopy is in flight, because every copy writes into the same bitmap.
            if (copying || view.width <= 0 || view.height <= 0) return
            // Section of the view (null = 1:1 view coordinates). A degenerate section must not
            // divide by zero.
            val b = bounds()?.takeIf { it.width() > 0 && it.height() > 0 }
            val source = findSurfaceView(view)
            if (source == null) {
                // No SurfaceView in the tree: draw the view directly.
                synchronized(lock) {
                    // Rechecked under the lock stop() holds, so no frame is painted after stop()
                    // has returned.
                    if (!active) return
                    paintOn(surface, clear = true) { canvas ->
                        val dx = b?.left ?: 0
                        val dy = b?.top ?: 0
                        val vw = b?.width() ?: view.width
                        val vh = b?.height() ?: view.height
                        // Scale first, then translate in view pixels. A section at (100, 50) sized
                        // 200x100 drawn into 400x200 scales by 2, and view pixel (100, 50) lands
                        // at (0, 0).
                        canvas.scale(width.toFloat() / vw, height.toFloat() / vh)
                        canvas.translate(-dx.toFloat(), -dy.toFloat())
                        view.draw(canvas)
                    }
                }
                return
            }
            // A SurfaceView's content is not drawn by View.draw: copy it with PixelCopy instead.
            if (source.holder.surface?.isValid != true) return
            // Held through the request so stop() either runs first or sees this copy in flight.
            synchronized(lock) {
            if (!active) return
            // The bitmap is created once per session and reused for every copy.
            val target = bitmap
                ?: runCatching { Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565) }
                    .getOrNull()?.also { bitmap = it }
                ?: return
            // Set before the request so the next VSync can't start a second copy into the same
            // bitmap.
            copying = true
            runCatching {
                val onDone = PixelCopy.OnPixelCopyFinishedListener { result ->
                    synchronized(lock) {
                        if (active && result == PixelCopy.SUCCESS) paintOn(surface, clear = false) { canvas ->
                            canvas.drawBitmap(target, null, destination, paint)
                        }
                        copying = false
                        // stop() ran while the copy was in flight: finish the teardown here.
                        if (!active) {
                            // stop() skipped these because the copy was in flight, so they are
                            // released here, after the callback is done with them.
                            target.recycle()
                            thread.quitSafely()
                        }
                    }
                }
                // Without a section the whole surface is copied; otherwise just that section.
                if (b == null) PixelCopy.request(source, target, onDone, handler)
                else PixelCopy.request(source, b, target, onDone, handler)
            }.onFailure { copying = false } // request failed: skip this frame
            }
        }
    }

    fun start(surface: Surface) {
        // A second start() is ignored while a session exists. Call stop() first.
        if (current != null) return
        // The run is active from construction; a stop() before the posted callback runs
        // leaves it inactive, so nothing gets scheduled.
        val run = CaptureRun(surface)
        current = run
        // Choreographer.getInstance() belongs to the calling thread's looper. Posting to the main
        // looper keeps scheduling and removal on the same Choreographer.
        mainHandler.post {
            if (run.active) Choreographer.getInstance().postFrameCallback(run)
        }
    }

    fun stop() {
        val run = current ?: return
        // Cleared before teardown so the next start() always builds a fresh run.
        current = null
        synchronized(run.lock) {
            run.active = false
            // With a copy in flight its listener finishes the teardown (the thread must outlive
            // PixelCopy's callback).
            if (!run.copying) {
                run.bitmap?.recycle()
                run.thread.quitSafely()
            }
        }
        // A callback that fires before this removal sees active == false and returns without
        // reposting.
        mainHandler.post { Choreographer.getInstance().removeFrameCallback(run) }
    }

    private val destination = Rect(0, 0, width, height)
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    /** Draws on [surface] through a hardware canvas; a frame whose canvas can't be locked is
     *  skipped. */
    private fun paintOn(surface: Surface, clear: Boolean, draw: (Canvas) -> Unit) {
        // lockHardwareCanvas throws once the Surface is no longer valid. That frame is dropped.
        val canvas = runCatching { surface.lockHardwareCanvas() }.getOrNull() ?: return
        try {
            if (clear) canvas.drawColor(android.graphics.Color.BLACK, android.graphics.PorterDuff.Mode.SRC)
            runCatching { draw(canvas) }
        } catch (t: Throwable) {
            runCatching { surface.unlockCanvasAndPost(canvas) }
            throw t
        }
        runCatching { surface.unlockCanvasAndPost(canvas) }
    }
}

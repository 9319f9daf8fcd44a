/*
 * Turns the current player view into a bitmap. `findSurfaceView` searches the view tree for a
 * `SurfaceView`. `capturePlayerFrame` copies that surface through `PixelCopy` when it is valid,
 * and otherwise draws the view into the bitmap in software. Any failure recycles the bitmap and
 * yields null.
 */
@file:JvmName("FrameSourceKt")

package io.pelnoria.swiff.data.remoteplay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Depth-first and in child order, returning the first `SurfaceView` found.
 */
fun findSurfaceView(view: View): SurfaceView? = when (view) {
    is SurfaceView -> view
    is ViewGroup -> (0 until view.childCount).asSequence()
        .mapNotNull { findSurfaceView(view.getChildAt(it)) }
        .firstOrNull()
    else -> null
}

/**
 * Grabs the player frame as a bitmap, or null when nothing meaningful can be had.
 * PixelCopy reads a valid SurfaceView surface; without one the view is drawn in software.
 */
@Suppress("DEPRECATION")
suspend fun capturePlayerFrame(view: View): Bitmap? {
    val w = view.width
    val h = view.height
    if (w <= 0 || h <= 0) return null
    // Allocation failure yields null instead of throwing.
    val bitmap = runCatching { Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565) }.getOrNull() ?: return null

    val surfaceView = findSurfaceView(view)
    val surface = surfaceView?.holder?.surface
    val copied = if (surfaceView != null && surface != null && surface.isValid) {
        suspendCancellableCoroutine<Boolean> { cont ->
            try {
                PixelCopy.request(
                    surfaceView,
                    bitmap,
                    { cont.resume(it == PixelCopy.SUCCESS) {} },
                    Handler(Looper.getMainLooper()),
                )
            } catch (_: Throwable) {
                cont.resume(false) {}
            }
        }
    } else {
        // The software path returns directly and never reaches the `copied` check below.
        return runCatching {
            Canvas(bitmap).also { view.draw(it) }
            bitmap
        }.getOrElse {
            bitmap.recycle()
            null
        }
    }
    if (copied) return bitmap

    bitmap.recycle()
    return null
}

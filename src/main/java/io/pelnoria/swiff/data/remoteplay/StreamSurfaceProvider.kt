package io.pelnoria.swiff.data.remoteplay

import android.view.Surface

/** Accepts the [Surface] for the stream, together with its width and height. */
interface StreamSurfaceProvider {
    fun setStreamSurface(surface: Surface, width: Int, height: Int)
}

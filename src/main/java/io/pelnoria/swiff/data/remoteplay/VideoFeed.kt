package io.pelnoria.swiff.data.remoteplay

import android.view.Surface
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * Feeds a Surface into WebRTC: one source, one texture helper, one track. The surface wraps the
 * helper's own SurfaceTexture.
 */
class VideoFeed(
    private val source: VideoSource,
    private val helper: SurfaceTextureHelper,
    val track: VideoTrack,
) {
    /** Producers draw onto this Surface; its frames reach [track] through the helper. */
    val surface: Surface = Surface(helper.surfaceTexture)

    /**
     * The Surface goes first so nothing keeps drawing into the texture the helper disposes next.
     * The track is disposed before the source it was created from.
     */
    fun release() {
        // Individually guarded: one failing release must not skip the remaining members.
        runCatching { surface.release() }
        runCatching { helper.stopListening() }
        runCatching { helper.dispose() }
        runCatching { track.dispose() }
        runCatching { source.dispose() }
    }
}

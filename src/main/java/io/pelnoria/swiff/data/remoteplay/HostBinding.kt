package io.pelnoria.swiff.data.remoteplay

import android.graphics.Rect
import android.view.View

/**
 * Platform-agnostic description of a hostable content view. Platform hosts build one of these
 * rather than the room layer reaching into their internals: the rendered view, the audio hook,
 * the identity used to scope saves, and the input sink are all stated explicitly.
 */
class HostBinding(
    /** The actual rendered output mirrored to the audience. */
    val view: View,
    /** Routes an audio sink into the content engine's audio output. */
    val attachAudio: (AudioSink) -> Unit,
    /**
     * The visible content bounds in [view]'s coordinates, or null to stream the full view.
     * Letter- and pillarboxed engines return their canvas rect here.
     */
    val contentBounds: () -> Rect? = { null },
    /** Namespaces the host's saves made by remote play. */
    val saveNamespace: String,
    /** Stamped on saves this room makes, so a resume point carries its platform. */
    val platform: String,
    val contentType: String,
    /** The game's title. */
    val title: String,
    val creator: String,
    val artworkUrl: String,
    /** Native content dimensions, published to guests for cursor mapping. */
    val movieWidth: Int,
    val movieHeight: Int,
    /** What the content can do. */
    val capabilities: RemoteCapabilities,
    /** The framerate the content's internal clock is tuned for. */
    val gameFramerate: Int,
    /** Injects one guest input packet into the engine. */
    val applyInput: (InputPacket) -> Unit,
)

/*
 * Sets up WebRTC for this instance: the constructor applies global field trials, then builds a
 * factory whose low-latency video encoder and decoder share one EGL context. createVideoFeed
 * connects a SurfaceTextureHelper's frames to a new video source and returns them with a track as
 * a VideoFeed. createPeer builds a connection and hands it to a PeerLink. release disposes the
 * factory before the EGL context.
 */
package io.pelnoria.swiff.data.remoteplay

import android.content.Context
import org.webrtc.EglBase
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.audio.JavaAudioDeviceModule
import org.webrtc.lowLatencyDecoderFactory
import org.webrtc.lowLatencyEncoderFactory

/** Owns the PeerConnectionFactory and the shared EGL context. */
class WebRtcEngine(context: Context) {
    /**
     * Shared by the encoder, the decoder and every texture helper created here.
     */
    val eglBase: EglBase = EglBase.create()
    private val factory: PeerConnectionFactory

    init {
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(context.applicationContext)
                // Zero playout delay on both the receiving and the sending side.
                .setFieldTrials(
                    "WebRTC-ForcePlayoutDelay/min_ms:0,max_ms:0/" +
                        "WebRTC-ForceSendPlayoutDelay/min_ms:0,max_ms:0/",
                )
                .createInitializationOptions(),
        )
        // Built only after initialize has run, which PeerConnectionFactory requires.
        factory = PeerConnectionFactory.builder()
            .setAudioDeviceModule(
                JavaAudioDeviceModule.builder(context.applicationContext)
                    .createAudioDeviceModule(),
            )
            .setVideoEncoderFactory(lowLatencyEncoderFactory(eglBase.eglBaseContext))
            .setVideoDecoderFactory(lowLatencyDecoderFactory(eglBase.eglBaseContext))
            .createPeerConnectionFactory()
    }

    /** Creates a video source fed by a SurfaceTexture, plus the track it feeds. */
    fun createVideoFeed(width: Int, height: Int, fps: Int): VideoFeed {
        val source = factory.createVideoSource(false)
        val helper = SurfaceTextureHelper.create("remote-play-texture", eglBase.eglBaseContext)
        // On failure the already created source is disposed before error throws.
        if (helper == null) {
            source.dispose()
            error("Video capture surface unavailable")
        }
        return try {
            helper.setTextureSize(width, height)
            source.adaptOutputFormat(width, height, fps)
            // Marks the source as started; the listener below then pushes every texture frame into
            // the same observer.
            source.capturerObserver.onCapturerStarted(true)
            helper.startListening { frame -> source.capturerObserver.onFrameCaptured(frame) }
            // The !! throws if no track was created, and the catch below then releases the helper
            // and source.
            VideoFeed(source, helper, factory.createVideoTrack("swiff-video", source)!!)
        } catch (t: Exception) {
            // Release what was created here before rethrowing.
            helper.stopListening()
            helper.dispose()
            source.dispose()
            throw t
        }
    }

    /** Returns null if the factory refused to create a connection. */
    fun createPeer(iceServers: List<PeerConnection.IceServer>, callbacks: PeerCallbacks): PeerLink? {
        // All media share one transport with muxed RTCP, and candidates keep being gathered after
        // the first round.
        val config = PeerConnection.RTCConfiguration(iceServers).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
            rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            keyType = PeerConnection.KeyType.ECDSA
        }
        val link = PeerLink(callbacks)
        val pc = factory.createPeerConnection(config, link.observer) ?: return null
        // The link is closed if attaching fails, then the failure is rethrown.
        try { link.attach(pc) } catch (t: Exception) { link.close(); throw t }
        return link
    }

    fun release() {
        // Individually guarded: a throwing dispose must not skip the EGL release.
        runCatching { factory.dispose() }
        runCatching { eglBase.release() }
    }
}

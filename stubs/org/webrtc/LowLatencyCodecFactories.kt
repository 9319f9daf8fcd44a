// Stand-in for the top-level functions org.webrtc.lowLatencyEncoderFactory /
// lowLatencyDecoderFactory that the app imports with its WebRTC build (the native WebRTC engine
// can't load on this host). They return codec factories that offer no codec.
package org.webrtc

fun lowLatencyEncoderFactory(eglContext: EglBase.Context): VideoEncoderFactory =
    object : VideoEncoderFactory {}

fun lowLatencyDecoderFactory(eglContext: EglBase.Context): VideoDecoderFactory =
    object : VideoDecoderFactory {}

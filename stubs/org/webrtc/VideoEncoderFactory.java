// Stand-in for WebRTC's org.webrtc.VideoEncoderFactory (the native WebRTC engine can't load on this
// host); used only as a type.
package org.webrtc;

public interface VideoEncoderFactory {}

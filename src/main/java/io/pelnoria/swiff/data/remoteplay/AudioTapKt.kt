/*
 * Holds the audio constants shared by `AudioTap` and its callers, and picks the encoder MIME type.
 * `preferredAudioMime` asks the regular codec list for an Opus encoder at 48 kHz stereo and falls
 * back to AAC when none is found.
 */
@file:JvmName("AudioTapKt")

package io.pelnoria.swiff.data.remoteplay

import android.media.MediaCodecList
import android.media.MediaFormat

const val AudioSampleRate = 48_000
const val AudioChannels = 2
internal const val AudioBitrate = 96_000
/** 20 ms at [AudioSampleRate]. */
const val AudioFrameSamples = 960
/**
 * 48,000 / 2 = 24,000 frames.
 */
internal const val RingFrames = AudioSampleRate / 2 // 500 ms of stereo frames

const val AudioPacketConfig = 0
const val AudioPacketFrame = 1

private const val OpusMime = "audio/opus"
internal const val AacMime = MediaFormat.MIMETYPE_AUDIO_AAC

/** Opus where the encoder exists, AAC-LC everywhere else. */
fun preferredAudioMime(): String {
    val codecs = MediaCodecList(MediaCodecList.REGULAR_CODECS)
    val format = MediaFormat.createAudioFormat(OpusMime, AudioSampleRate, AudioChannels)
    // A lookup failure counts the same as no matching encoder.
    val found = runCatching { codecs.findEncoderForFormat(format) }.getOrNull()
    return if (found != null) OpusMime else AacMime
}

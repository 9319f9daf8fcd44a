package io.pelnoria.swiff.data.remoteplay

import android.media.AudioFormat
import java.nio.ByteBuffer

/**
 * Converts PCM audio of any supported format, channel count, and rate to 16-bit stereo at
 * 48 kHz. The current source frame and the phase carry across buffers.
 */
internal class PcmResampler {
    // Source frame we are resampling across, and the fractional read position within it.
    private var left = 0f
    private var right = 0f
    private var phase = 0.0
    private var carried = false

    fun convert(
        buffer: ByteBuffer,
        format: Int,
        channels: Int,
        sampleRate: Int,
        onSample: (Short, Short) -> Unit,
    ) {
        // Only mono or stereo at 8 kHz or more is converted; other input emits nothing.
        if (channels !in 1..2 || sampleRate < 8_000) return
        // duplicate() leaves the caller's position alone but resets the byte order, so the order
        // is copied back.
        val input = buffer.duplicate().order(buffer.order())
        // This is source frames per output frame: 44100 Hz gives 0.91875, so some source frames
        // are emitted twice.
        val step = sampleRate / AudioSampleRate.toDouble()
        while (true) {
            if (!carried) {
                if (!read(input, format, channels)) return
                carried = true
            }
            while (phase < 1.0) {
                onSample(toPcm(left), toPcm(right))
                phase += step
            }
            // Keep the fractional remainder so output spacing stays even across frames and calls.
            phase -= 1.0
            carried = false
        }
    }

    private fun read(buffer: ByteBuffer, format: Int, channels: Int): Boolean {
        val bytes = when (format) {
            AudioFormat.ENCODING_PCM_8BIT -> 1
            AudioFormat.ENCODING_PCM_FLOAT -> 4
            else -> 2
        }
        if (buffer.remaining() < bytes * channels) return false
        fun sample(): Float = when (format) {
            AudioFormat.ENCODING_PCM_FLOAT -> buffer.float
            AudioFormat.ENCODING_PCM_8BIT -> ((buffer.get().toInt() and 0xFF) - 128) / 128f
            else -> buffer.short / 32768f
        }
        left = sample()
        right = if (channels == 2) sample() else left
        return true
    }

    private fun toPcm(value: Float): Short = (value.coerceIn(-1f, 1f) * 32767f).toInt().toShort()
}

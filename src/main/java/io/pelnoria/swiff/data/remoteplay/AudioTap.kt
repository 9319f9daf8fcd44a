/*
 * Encodes live PCM audio into compressed packets. `write` passes incoming buffers through
 * `PcmResampler` as left/right pairs and stores them in a ring of interleaved stereo shorts. A
 * background thread started by `start` takes 960-frame chunks, feeds them to a `MediaCodec`
 * encoder and hands the encoder's codec-specific data and encoded frames to the `onPacket`
 * callback. The ring, its indices and the wait/notify handshake are guarded by `lock`. Writes are
 * dropped until `start` has succeeded. `stop` ends the thread, which then stops and releases the
 * codec.
 */
package io.pelnoria.swiff.data.remoteplay

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Process
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder

class AudioTap(val mime: String = preferredAudioMime()) : AudioSink {

    private val lock = Object()
    /**
     * Holds `RingFrames` stereo frames as L,R pairs, so 24,000 frames take 48,000 shorts.
     */
    private val ring = ShortArray(RingFrames * AudioChannels)
    private val resampler = PcmResampler()
    @Volatile private var running = false
    /**
     * Both indices are running frame counts that only grow and are reduced modulo `RingFrames` on
     * access. Their difference is the number of buffered frames, and both are read and written
     * only under `lock`.
     */
    private var writeIndex = 0L
    private var readIndex = 0L
    @Volatile private var thread: Thread? = null
    /** True while every captured sample so far has been zero. */
    @Volatile
    private var silent: Boolean = true

    /**
     * Returns true at once if already running, and false when no encoder can be created,
     * configured or started. Otherwise it returns true after launching the pump thread.
     */
    fun start(onPacket: (track: Int, index: Int, bytes: ByteArray) -> Unit): Boolean {
        if (running) return true
        val format = MediaFormat.createAudioFormat(mime, AudioSampleRate, AudioChannels).apply {
            setInteger(MediaFormat.KEY_BIT_RATE, AudioBitrate)
            // One frame of s16 stereo: 960 × 2 × 2 = 3,840 bytes.
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, AudioFrameSamples * AudioChannels * 2)
            if (mime == AacMime) {
                setInteger(MediaFormat.KEY_AAC_PROFILE, android.media.MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            }
        }
        // Kept outside the lambda so that an encoder which was created but then failed to
        // configure or start still gets released.
        var created: MediaCodec? = null
        val codec = runCatching {
            val encoder = MediaCodec.createEncoderByType(mime)
            created = encoder
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            encoder.start()
            encoder
        }.getOrElse {
            Log.w("RemotePlay", "Audio encoder unavailable: ${it.javaClass.simpleName}")
            runCatching { created?.release() }
            return false
        }

        // Set before the thread starts so that `pump`'s loop and `write` see an active tap.
        running = true
        thread = Thread({
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)
                pump(codec, onPacket)
            } catch (_: InterruptedException) {
                Thread.currentThread().interrupt()
            } catch (t: Exception) {
                if (running) Log.w("RemotePlay", "Audio encode failed: ${t.javaClass.simpleName}")
            } finally {
                // Only the thread still registered as current clears `running`, so an old thread
                // finishing after `stop` and a new `start` cannot switch off the new session.
                if (thread === Thread.currentThread()) running = false
                runCatching { codec.stop() }
                runCatching { codec.release() }
            }
        }, "remote-play-audio")
        thread?.start()
        return true
    }

    /**
     * Wakes any `take` waiting on `lock` and interrupts the thread. The codec itself is released
     * in the thread's finally block.
     */
    fun stop() {
        running = false
        synchronized(lock) { lock.notifyAll() }
        thread?.interrupt()
        thread = null
    }

    /** Keeps a rolling ~500 ms of stereo s16. */
    override fun write(buffer: ByteBuffer, channels: Int, sampleRate: Int, pcmEncoding: Int) {
        if (!running) return
        synchronized(lock) {
            resampler.convert(buffer, channels, sampleRate, pcmEncoding) { l, r ->
                push(l.toShort(), r.toShort())
            }
            lock.notifyAll()
        }
    }

    private fun push(l: Short, r: Short) {
        // Frame slot wraps modulo the ring; for example, writeIndex 24,001 gives slot 1, which is
        // shorts 2 and 3.
        val offset = ((writeIndex % RingFrames).toInt()) * 2
        ring[offset] = l
        ring[offset + 1] = r
        // Once any non-zero sample arrives, `silent` stays false; nothing in this class sets it
        // back to true.
        if (l.toInt() != 0 || r.toInt() != 0) silent = false
        writeIndex++
        // On overflow the oldest frames are dropped.
        if (writeIndex - readIndex > RingFrames) readIndex = writeIndex - RingFrames
    }

    /** Blocks until a full frame is available, then copies it out. Returns false on stop. */
    private fun take(frame: ShortArray): Boolean = synchronized(lock) {
        // Waits in 20 ms slices so that a cleared `running` is noticed even when no notify
        // arrives.
        while (running && writeIndex - readIndex < AudioFrameSamples) lock.wait(20)
        if (!running || writeIndex - readIndex < AudioFrameSamples) return false
        val start = readIndex
        for (i in 0 until AudioFrameSamples) {
            val src = ((start + i) % RingFrames).toInt() * 2
            frame[i * 2] = ring[src]
            frame[i * 2 + 1] = ring[src + 1]
        }
        // The frame is consumed here, before the encoder is asked for an input buffer.
        readIndex = start + AudioFrameSamples
        true
    }

    private fun pump(codec: MediaCodec, onPacket: (track: Int, index: Int, bytes: ByteArray) -> Unit) {
        val info = MediaCodec.BufferInfo()
        val frame = ShortArray(AudioFrameSamples * AudioChannels)
        var pts = 0L

        while (running) {
            if (take(frame)) {
                // Waits up to 20 ms for an input buffer. If none frees, the frame already taken
                // from the ring is not queued.
                val input = codec.dequeueInputBuffer(20_000)
                if (input >= 0) {
                    checkNotNull(codec.getInputBuffer(input)).run {
                        order(ByteOrder.nativeOrder())
                        clear()
                        asShortBuffer().put(frame)
                    }
                    // Timestamp in microseconds from the frame count; after 50 chunks, pts is
                    // 48,000 samples, giving 1,000,000 µs.
                    codec.queueInputBuffer(input, 0, frame.size * 2, pts * 1_000_000L / AudioSampleRate, 0)
                    pts += AudioFrameSamples
                }
            }
            // Drains without blocking. Any other negative code, such as try-again-later, ends the
            // drain until the next pass.
            var output = codec.dequeueOutputBuffer(info, 0)
            while (output >= 0 || output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    val o = codec.outputFormat
                    // Each present `csd-0`…`csd-2` buffer is sent as a config packet whose index
                    // is its csd number.
                    for (csd in 0..2) {
                        val buf = o.getByteBuffer("csd-$csd") ?: continue
                        val bytes = buf.duplicate().run { ByteArray(remaining()).also { get(it) } }
                        onPacket(AudioPacketConfig, csd, bytes)
                    }
                } else {
                    val buf = codec.getOutputBuffer(output)
                    // Buffers flagged as codec config are skipped, since that data was already
                    // delivered from the output format.
                    if (buf != null && info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                        val bytes = ByteArray(info.size)
                        buf.position(info.offset)
                        buf.get(bytes)
                        onPacket(AudioPacketFrame, 0, bytes)
                    }
                    codec.releaseOutputBuffer(output, false)
                }
                output = codec.dequeueOutputBuffer(info, 0)
            }
        }
    }
}

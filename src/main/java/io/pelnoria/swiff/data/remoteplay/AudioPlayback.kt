package io.pelnoria.swiff.data.remoteplay

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Process
import android.util.Log
import java.nio.ByteBuffer
import java.util.LinkedHashMap
import java.util.TreeMap

/**
 * Compares 16-bit sequence numbers with wraparound. Seq 2 against expected 65534 gives diff 4, so
 * it counts as newer. A diff of 32768 or more counts as older.
 */
fun ahead(seq: Int, expected: Int): Int {
    val diff = (seq - expected) and 0xffff
    return when {
        diff == 0 -> 0 // same as expected
        diff < 32768 -> 1 // sequence number is newer than expected
        else -> -1 // sequence number is older than expected
    }
}


/**
 * 65535 wraps to 0.
 */
fun next(seq: Int) = (seq + 1) and 0xffff // get next sequence number (with wraparound)

private const val TargetFrames = 2
private const val MaxFrames = 8
private const val MaxPacket = 8 * 1024

class AudioPlayback(private val mime: String) {
    private val pending = TreeMap<Int, ByteArray>()
    private val config = LinkedHashMap<Int, ByteArray>()
    private val lock = Object()
    private var thread: Thread? = null
    private var expected = -1
    @Volatile private var stopped = false
    @Volatile private var track: AudioTrack? = null
    @Volatile private var volume = 1f

    @Synchronized fun configure(index: Int, payload: ByteArray) {
        // The index selects the csd-0 to csd-2 key. Entries stored after the playback thread
        // starts are never used, because that thread works from a copy.
        if (stopped || index !in 0..2 || payload.isEmpty() || payload.size > 4096) return
        config[index] = payload
    }

    @Synchronized fun submit(index: Int, payload: ByteArray) {
        if (stopped || payload.isEmpty() || payload.size > MaxPacket) return
        synchronized(lock) {
            // Before the first payload is taken, expected is -1, so every index is accepted.
            if (expected >= 0 && ahead(index, expected) < 0) return // ignore packets that are older than what we expect next
            pending[index] = payload
            // Past 8 buffered frames, the oldest key (from expected on, with wraparound) is dropped
            // and expected moves beyond it. Later packets at or before that key are then ignored.
            while (pending.size > MaxFrames) { // drop the oldest frames beyond the buffer limit
                expected = (if (expected >= 0) pending.ceilingKey(expected) else null) ?: pending.firstKey()
                pending.remove(expected)
                expected = next(expected)
            }
            lock.notifyAll()
        }
        // The thread starts once, and only after csd-0 is present.
        if (thread == null && config[0] != null) {
            val configuration = config.toMap()
            thread = Thread({ play(configuration) }, "remote-play-audio-out").also { it.start() }
        }
    }

    fun setVolume(percent: Float) { // sets the playback volume as a fraction (0.0 to 1.0)
        volume = percent.coerceIn(0f, 1f)
        runCatching { track?.setVolume(volume) }
    }

    @Synchronized fun stop() {
        stopped = true
        synchronized(lock) { pending.clear(); lock.notifyAll() }
        thread?.interrupt()
    }

    private fun nextPayload(): ByteArray? { // blocks until the next payload is ready to be played or the playback is stopped
        synchronized(lock) {
            while (!stopped) {
                val first = (if (expected >= 0) pending.ceilingEntry(expected) else null) ?: pending.firstEntry()
                if (first != null && (expected < 0 || first.key == expected)) {
                    return pending.remove(first.key)!!.also { expected = next(first.key) }
                } else if (first != null && pending.size >= TargetFrames) { // skip the missing frame once enough frames are buffered
                    return pending.remove(first.key)!!.also { expected = next(first.key) }
                } else lock.wait(20) // during the wait we're hoping for the missing packet to come
            }
        }
        return null
    }

    private fun play(config: Map<Int, ByteArray>) {
        var codec: MediaCodec? = null
        var audio: AudioTrack? = null
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)
            val format = MediaFormat.createAudioFormat(mime, AudioSampleRate, AudioChannels)
            config.forEach { (index, value) -> format.setByteBuffer("csd-$index", ByteBuffer.wrap(value)) }
            // The Opus decoder needs csd-1 and csd-2. When they are not supplied, 8-byte
            // zero-filled buffers are used.
            if (mime == "audio/opus") for (index in 1..2) if (index !in config) format.setByteBuffer("csd-$index", ByteBuffer.allocate(8))
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MaxPacket)
            codec = MediaCodec.createDecoderByType(mime)
            codec.configure(format, null, null, 0)
            codec.start()
            val minimum = AudioTrack.getMinBufferSize(AudioSampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
            check(minimum > 0)
            // The buffer holds at least 1920 * 2 * 4 = 15360 bytes, which is 80 ms of 48 kHz
            // stereo 16-bit PCM.
            audio = AudioTrack.Builder()
                .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                .setAudioFormat(AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(AudioSampleRate).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build())
                .setBufferSizeInBytes(maxOf(minimum, 1920 * 2 * 4))
                .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)
                .build()
            check(audio.state == AudioTrack.STATE_INITIALIZED)
            track = audio
            audio.setVolume(volume)
            audio.play()
            val info = MediaCodec.BufferInfo()
            var presentation = 0L
            while (!stopped) {
                val payload = nextPayload() ?: break
                // If no input buffer frees up within 20 ms, this payload is dropped without being
                // decoded.
                val input = codec.dequeueInputBuffer(20_000)
                if (input >= 0) {
                    checkNotNull(codec.getInputBuffer(input)).run { clear(); put(payload) }
                    codec.queueInputBuffer(input, 0, payload.size, presentation, 0)
                    // Each payload is timed as 20 ms, in microseconds.
                    presentation += 20_000
                }
                var output = codec.dequeueOutputBuffer(info, 0) // dequeue without waiting, we check just below
                while (output >= 0) { // drain all available output buffers
                    try {
                        codec.getOutputBuffer(output)?.takeIf { info.size > 0 }?.let { buffer -> // process the buffer only if it contains valid data
                            buffer.position(info.offset)
                            buffer.limit(info.offset + info.size) // ensure we don't read beyond the valid data
                            while (buffer.hasRemaining() && !stopped) // write the PCM data to the AudioTrack for playback
                                if (audio.write(buffer, buffer.remaining(), AudioTrack.WRITE_BLOCKING) < 0) break
                        }
                    } finally { codec.releaseOutputBuffer(output, false) }
                    output = codec.dequeueOutputBuffer(info, 0)
                }
            }
        } catch (error: InterruptedException) { Thread.currentThread().interrupt() }
        catch (error: Exception) { Log.w("RemotePlay", "Audio playback failed: " + error.javaClass.simpleName) }
        finally {
            // Once this runs, configure and submit return early, and no new thread is started.
            stopped = true
            track = null
            synchronized(lock) { pending.clear() }
            // Each step is guarded on its own, so one failure does not skip the rest of the
            // release.
            audio?.run { runCatching { pause() }; runCatching { flush() }; runCatching { release() }}
            runCatching { codec?.stop() }
            runCatching { codec?.release() }
        }
    }
}

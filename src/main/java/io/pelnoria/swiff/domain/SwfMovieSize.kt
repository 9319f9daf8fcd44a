package io.pelnoria.swiff.domain

import java.io.InputStream
import java.util.zip.InflaterInputStream
import org.tukaani.xz.LZMAInputStream

/**
 * The movie's display size from the SWF header (frame rect in twips).
 * null when the stream is not a SWF. FWS/CWS/ZWS (compressed formats
 * carry the header after the common 8-byte prefix) all decode alike.
 */
fun swfMovieSize(stream: InputStream): LinuxScreenSize? = swfMovieHeader(stream)?.size

/** The header - size and framerate - from the same sniffed bytes. */
fun swfMovieHeader(stream: InputStream): SwfHeader? = runCatching {
    stream.use { raw ->
        val input = raw
        val prefix = ByteArray(8)
        // A short read, even of a valid file, is treated as not a SWF.
        if (input.read(prefix) != 8) return@use null
        val format = prefix[0].toInt().toChar()
        if (prefix[1].toInt().toChar() != 'W' || prefix[2].toInt().toChar() != 'S') return@use null

        val body = when (format) {
            'F' -> input
            'C' -> InflaterInputStream(input)
            'Z' -> {
                val lzmaHeader = ByteArray(9)
                if (input.read(lzmaHeader) != lzmaHeader.size) return@use null
                // Bytes 5-8 are read little-endian and passed as the dictionary size; byte 4 is
                // the properties byte.
                val compressed = (lzmaHeader[5].toLong() and 0xFF) or
                    ((lzmaHeader[6].toLong() and 0xFF) shl 8) or
                    ((lzmaHeader[7].toLong() and 0xFF) shl 16) or
                    ((lzmaHeader[8].toLong() and 0xFF) shl 24)
                // Little-endian file length from the prefix; minus the 8 prefix bytes it is the
                // expected decompressed body size.
                val uncompressedSize = (prefix[4].toLong() and 0xFF) or
                    ((prefix[5].toLong() and 0xFF) shl 8) or
                    ((prefix[6].toLong() and 0xFF) shl 16) or
                    ((prefix[7].toLong() and 0xFF) shl 24)
                LZMAInputStream(
                    input,
                    uncompressedSize - 8,
                    lzmaHeader[4],
                    compressed.toInt(),
                )
            }
            else -> return@use null
        }

        body.use { stream ->
            val bytes = ByteArray(32)
            val count = stream.read(bytes)
            if (count <= 0) return@use null
            var bitPosition = 0
            fun readBits(width: Int): Int {
                var value = 0
                repeat(width) {
                    // Reading past the bytes actually read throws, which runCatching turns into
                    // null.
                    if (bitPosition / 8 >= count) {
                        error("Incomplete SWF frame")
                    }
                    value = (value shl 1) or
                        ((bytes[bitPosition / 8].toInt() ushr (7 - bitPosition % 8)) and 1)
                    bitPosition++
                }
                return value
            }

            val bits = readBits(5)
            // The first 5 bits give each rect field's width; 0 leaves no rect to read.
            if (bits !in 1..31) return@use null
            val rect = IntArray(4) {
                val value = readBits(bits)
                // Sign-extend: with bits=5, value 30 (0b11110) becomes -2.
                if (value and (1 shl (bits - 1)) != 0) {
                    value or (-1 shl bits)
                } else {
                    value
                }
            }
            // Twips to pixels, e.g. xMin 0, xMax 11000 gives 550.
            val width = ((rect[1] - rect[0]) / 20.0).toInt()
            val height = ((rect[3] - rect[2]) / 20.0).toInt()
            if (width <= 0 || height <= 0) return@use null
            // After the rect, aligned to a byte: framerate as 8.8 fixed point,
            // fractional byte first.
            val rateOffset = (bitPosition + 7) / 8
            // Both rate bytes must lie within the bytes read; otherwise the rate is unknown.
            val framerate = if (rateOffset + 2 <= count) {
                // E.g. bytes 0x80, 0x18 give 24.5, rounded to 25.
                Math.round(
                    (bytes[rateOffset + 1].toInt() and 0xFF) +
                        (bytes[rateOffset].toInt() and 0xFF) / 256.0,
                ).toInt()
            } else {
                0
            }
            // A garbled rate reads as 0 - "don't know" - not a fast clock.
            SwfHeader(size = LinuxScreenSize(width, height), framerate = framerate.takeIf { it in 1..120 } ?: 0)
        }
    }
}.getOrNull()

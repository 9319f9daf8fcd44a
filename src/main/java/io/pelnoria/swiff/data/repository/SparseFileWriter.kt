/*
 * Copies exactly length bytes from a stream into a file after truncating it. Zero checks run per
 * 4,096-byte chunk of each read, not per aligned file offset, so short reads shift the chunk
 * boundaries. A stream that ends early throws IllegalStateException.
 */
package io.pelnoria.swiff.data.repository

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile

/** Leaves all-zero 4 KiB pages unallocated by seeking over them instead of writing. */
@Throws(IOException::class)
internal fun copySparseTo(stream: InputStream, file: File, length: Long) {
    require(length >= 0L)
    RandomAccessFile(file, "rw").use { output ->
        output.setLength(0L)
        val buffer = ByteArray(65_536)
        var copied = 0L
        while (copied < length) {
            val wanted = minOf(buffer.size.toLong(), length - copied).toInt()
            val read = stream.read(buffer, 0, wanted)
            if (read <= 0) error("Unexpected end of archive entry")
            var offset = 0
            while (offset < read) {
                val pageEnd = minOf(offset + 4_096, read)
                var nonZero = offset
                while (nonZero < pageEnd && buffer[nonZero] == 0.toByte()) nonZero++
                if (nonZero < pageEnd) {
                    output.write(buffer, offset, pageEnd - offset)
                } else {
                    output.seek(output.filePointer + pageEnd - offset)
                }
                offset = pageEnd
            }
            copied += read
        }
        // Needed because a skipped tail only moves the file pointer; without it, a file ending in
        // zero chunks would be shorter than length.
        output.setLength(copied)
    }
}

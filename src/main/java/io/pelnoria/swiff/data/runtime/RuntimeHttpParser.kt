package io.pelnoria.swiff.data.runtime

import java.io.ByteArrayOutputStream
import java.io.InputStream

/** Reads one LF-terminated HTTP line, dropping a trailing CR; fails once it grows past [maxBytes]. */
internal fun readHttpLine(stream: InputStream, maxBytes: Int): String? {
    val output = ByteArrayOutputStream()
    while (true) {
        // Checked before each read, so a line of up to maxBytes bytes (a CR counts) is accepted
        // and the next byte fails.
        check(output.size() <= maxBytes) { "HTTP line is too long" }
        val value = stream.read()
        // End of stream returns the partial line as read, with no CR removed, or null when nothing
        // was read.
        if (value == -1) return if (output.size() > 0) output.toByteArray().toString(Charsets.ISO_8859_1) else null
        if (value == '\n'.code) {
            val bytes = output.toByteArray()
            val end = if (bytes.lastOrNull() == '\r'.code.toByte()) bytes.size - 1 else bytes.size
            return String(bytes, 0, end, Charsets.ISO_8859_1)
        }
        output.write(value)
    }
}

/** Reads exactly [length] request-body bytes, looping over the stream's partial reads. */
internal fun readHttpBody(stream: InputStream, length: Int): ByteArray {
    val output = ByteArray(length)
    var offset = 0
    while (offset < length) {
        val count = stream.read(output, offset, length - offset)
        // A count of 0 is treated as end of stream, just like -1, so a short body fails.
        if (count <= 0) error("Request body ended before Content-Length")
        offset += count
    }
    return output
}

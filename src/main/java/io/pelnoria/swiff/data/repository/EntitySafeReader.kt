package io.pelnoria.swiff.data.repository

import java.io.Reader

/**
 * Reader that rewrites bare `&` characters to `&amp;` while passing valid
 * entity references through unchanged, so an XML parser only ever sees
 * valid entities.
 */
class EntitySafeReader(private val source: Reader) : Reader() {
    private val pending = ArrayDeque<Char>()
    private val pushback = ArrayDeque<Char>()

    override fun read(buf: CharArray, off: Int, len: Int): Int {
        var count = 0
        while (count < len) {
            if (pending.isEmpty()) {
                if (!fill()) break
            }
            buf[off + count] = pending.removeFirst()
            count++
        }
        // Returns -1 only when no character was copied, as the Reader contract requires.
        return if (count == 0) -1 else count
    }

    override fun close() = source.close()

    /**
     * Pushed-back characters are read before new source input, so re-scanned text keeps its place.
     */
    private fun nextChar(): Int =
        if (pushback.isEmpty()) source.read() else pushback.removeFirst().code

    /** Refill `pending` from `source`. Returns false only when the source is exhausted. */
    private fun fill(): Boolean {
        val first = nextChar()
        if (first < 0) return false
        val ch = first.toChar()
        if (ch != '&') {
            pending.addLast(ch)
            return true
        }
        // Read up to 12 lookahead characters, stopping after a `;`.
        val candidate = StringBuilder().apply {
            // The lookahead is capped at 12 characters; for "&amp;" it collects "amp;".
            while (length < EntityLookahead) {
                val n = nextChar()
                if (n < 0) break
                val c = n.toChar()
                append(c)
                if (c == ';') break
            }
        }
        if (EntityPattern.matches(candidate)) {
            pending.addLast('&')
            for (c in candidate) pending.addLast(c)
        } else {
            // Replace bare `&` with `&amp;` and reprocess the lookahead chars
            // so any further `&` in them still gets considered later.
            "&amp;".forEach { pending.addLast(it) }
            // Adding the reversed characters to the front keeps their original order for
            // re-reading.
            for (c in candidate.reversed()) pushback.addFirst(c)
        }
        return true
    }
}

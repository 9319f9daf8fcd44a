/*
 * Builds DER byte encodings from plain values and walks elements that are already encoded. Every
 * builder goes through tlv, which writes one tag byte, a length header and the content; sequence
 * and set join parts that are already encoded. contentStart and skip read a length header at an
 * element's offset to find where its content begins or where the next element starts.
 */
package io.pelnoria.swiff.data.runtime

import java.math.BigInteger

/**
 * Minimal DER encoder, plus helpers to walk encoded TLV elements.
 */
internal object Der {
    val NULL = byteArrayOf(0x05, 0x00)

    fun tlv(tag: Int, content: ByteArray): ByteArray {
        // Lengths under 128 use the one-byte short form. Longer ones use 0x80 plus a byte count,
        // then big-endian bytes: 200 gives BigInteger bytes 00 C8, the zero is dropped, and the
        // header becomes 81 C8.
        val length = if (content.size < 0x80) {
            byteArrayOf(content.size.toByte())
        } else {
            val bytes = java.math.BigInteger.valueOf(content.size.toLong()).toByteArray()
                .dropWhile { it == 0.toByte() }.toByteArray()
            byteArrayOf((0x80 or bytes.size).toByte()) + bytes
        }
        return byteArrayOf(tag.toByte()) + length + content
    }

    fun sequence(vararg parts: ByteArray) = tlv(0x30, parts.fold(ByteArray(0)) { acc, part -> acc + part })

    fun set(vararg parts: ByteArray) = tlv(0x31, parts.fold(ByteArray(0)) { acc, part -> acc + part })

    fun explicit(tag: Int, content: ByteArray) = tlv(0xA0 or tag, content)

    /**
     * BigInteger.toByteArray is minimal two's complement, so 128 encodes as 00 80 and stays
     * positive.
     */
    fun integer(value: java.math.BigInteger) = tlv(0x02, value.toByteArray())

    fun boolean(value: Boolean) = tlv(0x01, byteArrayOf(if (value) 0xFF.toByte() else 0x00))

    fun octetString(content: ByteArray) = tlv(0x04, content)

    fun utf8(value: String) = tlv(0x0C, value.toByteArray(Charsets.UTF_8))

    /**
     * The first content byte holds how many trailing bits of the last byte are unused.
     */
    fun bitString(content: ByteArray, unusedBits: Int = 0) = tlv(0x03, byteArrayOf(unusedBits.toByte()) + content)

    fun contentStart(bytes: ByteArray, offset: Int): Int {
        val first = bytes[offset + 1]
        // Steps over the tag byte, the length byte and any long-form length bytes: a length byte
        // of 0x82 puts content at offset + 4.
        return offset + 2 + if ((first.toInt() and 0xff) < 0x80) 0 else first.toInt() and 0x7f
    }

    fun skip(bytes: ByteArray, offset: Int): Int {
        val first = bytes[offset + 1].toInt() and 0xff
        if (first < 0x80) return offset + 2 + first
        val lengthOfLength = first and 0x7f
        var length = 0
        // Builds the length big-endian from the bytes after the length byte.
        repeat(lengthOfLength) { length = (length shl 8) or (bytes[offset + 2 + it].toInt() and 0xff) }
        return offset + 2 + lengthOfLength + length
    }

    fun oid(dotted: String): ByteArray {
        val numbers = dotted.split('.').map { it.toLong() }
        val out = ArrayList<Byte>()
        // The first two arcs share one byte as 40 × first + second, so "1.2" gives 42.
        out.add((numbers[0] * 40 + numbers[1]).toInt().toByte())
        for (value in numbers.drop(2)) {
            var v = value
            val chunk = ArrayList<Byte>()
            do {
                chunk.add(0, (v and 0x7f).toByte())
                v = v shr 7
            } while (v > 0)
            // Each later arc is split into 7-bit groups, with the high bit set on all but the
            // last: 840 becomes 86 48.
            for (i in 0 until chunk.size - 1) chunk[i] = (chunk[i].toInt() or 0x80).toByte()
            out.addAll(chunk)
        }
        return tlv(0x06, out.toByteArray())
    }
}

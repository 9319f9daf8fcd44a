/*
 * Converts guest input packets to and from a compact little-endian byte stream, and decides which
 * packets need the reliable lane. encode sizes one buffer exactly by summing each packet's size,
 * then writes each packet as a one-byte type tag followed by fixed fields, or by a length or count
 * prefix for text, platform actions and key sync. decode reads tags in turn until the bytes run
 * out or a packet cannot be read whole. The size table, write and read must agree field for field,
 * since any mismatch shifts every later packet. Positions become 16-bit fractions of 0..1, wheel
 * deltas 8.8 fixed point and gamepad axes signed bytes.
 */
package io.pelnoria.swiff.data.remoteplay

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Shared modifier bitmask — identical on every host engine's input wrapper. */
const val MODIFIER_SHIFT = 0x1

const val MODIFIER_CTRL = 0x2

const val MODIFIER_ALT = 0x4

/**
 * All four bits sit below 0x80, so they share one byte with the key's down flag when a Key packet
 * is written.
 */
const val MODIFIER_META = 0x8

/** What rides the reliable lane: discretes must arrive; continuous input must NOT stall behind a lost packet. */
val InputPacket.reliable: Boolean
    get() =
        when (this) {
            is InputPacket.Pointer -> action != PointerAction.MOVE
            else -> this !is InputPacket.Gamepad
        }

/**
 * Binary, little-endian packet format for the guest input channel. One packet is a tightly packed
 * struct (variable-length only for text-like events), so several pack into a single message.
 * Geometry is normalized to 0..1 over the host's native frame.
 */
object InputCodec {

    /**
     * Each packet starts with one of these tags, and read dispatches on it; an unknown tag makes
     * read return null, which ends decoding.
     */
    private const val TypeKey = 1

    private const val TypePointer = 2

    private const val TypeWheel = 3

    private const val TypeText = 4

    private const val TypeGamepad = 5

    private const val TypePlatform = 6

    private const val TypeKeySync = 7

    /** Most keycodes one key-sync packet carries, 2 bytes each. */
    private const val MaxKeySync = 32

    /** Longest UTF-8 payload a one-byte length prefix can describe. */
    private const val MaxTextBytes = 255

    /** Axes per gamepad packet, one signed byte each in -1f..1f. */
    const val GamepadAxisCount = 6

    /**
     * Gives wheel deltas 8 fractional bits: a delta of 1.5 is sent as 384, and the clamp to ±127
     * keeps 127 * 256 = 32512 inside a signed short.
     */
    private const val WheelScale = 256f

    fun encode(packets: List<InputPacket>): ByteArray {
        // The capacity is the exact total, so if size undercounts what write emits, put throws
        // BufferOverflowException.
        val buffer =
            ByteBuffer.allocate(packets.sumOf { it.size })
                .order(ByteOrder.LITTLE_ENDIAN)
        packets.forEach { it.write(buffer) }
        // The whole backing array is returned, which is correct only because capacity equals the
        // bytes written.
        return buffer.array()
    }

    /** Decodes every whole packet; decoding stops at the first unreadable packet. */
    fun decode(bytes: ByteArray): List<InputPacket> {
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        val packets = mutableListOf<InputPacket>()
        while (buffer.remaining() > 0) {
            // A null from read means a truncated, unknown or invalid packet; break drops it and
            // everything after it, but keeps the packets already read.
            packets += read(buffer) ?: break
        }
        return packets
    }

    /**
     * Must match the bytes write emits for each type; Text and Platform go through textBytes so
     * the counted length matches the truncated payload.
     */
    private val InputPacket.size: Int
        get() =
            when (this) {
                is InputPacket.Key -> 4 // type + keyCode(2) + flags
                is InputPacket.Pointer -> 7 // type + x + y + button + kind
                is InputPacket.Wheel -> 9 // type + x + y + dY + dX
                is InputPacket.Text -> 2 + textBytes(value).size // type + len + utf8
                is InputPacket.Gamepad -> 10 // type + pad + buttons + 6 axes
                is InputPacket.Platform -> 2 + textBytes(action).size // type + len + utf8
                is InputPacket.KeySync -> 2 + keyCodes.take(MaxKeySync).size * 2 // type + count + codes
            }

    private fun InputPacket.write(buffer: ByteBuffer) {
        when (this) {
            is InputPacket.Key -> {
                buffer.put(TypeKey.toByte())
                buffer.putShort(keyCode.toShort())
                // Bit 7 is the down flag and bits 0..6 hold modifiers, so a key press with Shift
                // and Alt gives 0x80 | 0x5 = 0x85.
                buffer.put(((if (down) 0x80 else 0) or (modifiers and 0x7F)).toByte())
            }
            is InputPacket.Pointer -> {
                buffer.put(TypePointer.toByte())
                buffer.putShort(quantize(x))
                buffer.putShort(quantize(y))
                buffer.put(button.toByte())
                // Sent as the enum ordinal, so reordering PointerAction changes the wire meaning
                // of older data.
                buffer.put(action.ordinal.toByte())
            }
            is InputPacket.Wheel -> {
                buffer.put(TypeWheel.toByte())
                buffer.putShort(quantize(x))
                buffer.putShort(quantize(y))
                buffer.putShort(scaled(deltaY))
                buffer.putShort(scaled(deltaX))
            }
            is InputPacket.Text -> {
                val utf8 = textBytes(value)
                buffer.put(TypeText.toByte())
                // textBytes caps the payload at 255, so toByte never loses length; read masks it
                // back to 0..255.
                buffer.put(utf8.size.toByte())
                buffer.put(utf8)
            }
            is InputPacket.Gamepad -> {
                buffer.put(TypeGamepad.toByte())
                buffer.put(pad.toByte())
                buffer.putShort(buttons.toShort())
                // Always writes exactly six axes: missing ones become 0 and extras are dropped.
                // For example, 0.5 becomes round(63.5) = 64.
                repeat(GamepadAxisCount) { i ->
                    buffer.put(
                        Math.round(axes.getOrElse(i) { 0f }.coerceIn(-1f, 1f) * 127f)
                            .toByte(),
                    )
                }
            }
            is InputPacket.Platform -> {
                val utf8 = textBytes(action)
                buffer.put(TypePlatform.toByte())
                buffer.put(utf8.size.toByte())
                buffer.put(utf8)
            }
            is InputPacket.KeySync -> {
                // Only the first 32 codes are sent, matching size and keeping the count within one
                // byte.
                val codes = keyCodes.take(MaxKeySync)
                buffer.put(TypeKeySync.toByte())
                buffer.put(codes.size.toByte())
                codes.forEach { buffer.putShort(it.toShort()) }
            }
        }
    }

    private fun read(buffer: ByteBuffer): InputPacket? =
        when (buffer.get().toInt() and 0xFF) {
            TypeKey -> {
                // Each branch checks the remaining bytes before reading fields, returning null
                // instead of letting a short read throw BufferUnderflowException.
                if (buffer.remaining() < 3) {
                    null
                } else {
                    val keyCode = buffer.short.toInt() and 0xFFFF
                    val flags = buffer.get().toInt() and 0xFF
                    InputPacket.Key(
                        keyCode,
                        flags and 0x80 != 0,
                        flags and 0x7F,
                    )
                }
            }
            TypePointer -> {
                if (buffer.remaining() < 6) {
                    null
                } else {
                    val x = dequantize(buffer.short)
                    val y = dequantize(buffer.short)
                    val button = buffer.get().toInt() and 0xFF
                    // An ordinal outside PointerAction makes the whole read return null, not only
                    // this branch.
                    val action = PointerAction.entries.getOrNull(buffer.get().toInt()) ?: return null
                    InputPacket.Pointer(x, y, button, action)
                }
            }
            TypeWheel -> {
                if (buffer.remaining() < 8) {
                    null
                } else {
                    val x = dequantize(buffer.short)
                    val y = dequantize(buffer.short)
                    val deltaY = unscaled(buffer.short)
                    val deltaX = unscaled(buffer.short)
                    InputPacket.Wheel(x, y, deltaY, deltaX)
                }
            }
            TypeText -> {
                if (buffer.remaining() < 1) {
                    null
                } else {
                    val length = buffer.get().toInt() and 0xFF
                    if (buffer.remaining() < length) {
                        null
                    } else {
                        val utf8 = ByteArray(length).also(buffer::get).toString(Charsets.UTF_8)
                        InputPacket.Text(utf8)
                    }
                }
            }
            TypeGamepad -> {
                if (buffer.remaining() < 9) {
                    null
                } else {
                    val pad = buffer.get().toInt() and 0xFF
                    val buttons = buffer.short.toInt() and 0xFFFF
                    // Each signed byte is divided by 127, so 64 reads back as about 0.504; a raw
                    // -128 would give slightly below -1, a value write never produces.
                    val axes = List(GamepadAxisCount) { buffer.get() / 127f }
                    InputPacket.Gamepad(pad, buttons, axes)
                }
            }
            TypePlatform -> {
                if (buffer.remaining() < 1) {
                    null
                } else {
                    val length = buffer.get().toInt() and 0xFF
                    if (buffer.remaining() < length) {
                        null
                    } else {
                        val utf8 = ByteArray(length).also(buffer::get).toString(Charsets.UTF_8)
                        InputPacket.Platform(utf8)
                    }
                }
            }
            TypeKeySync -> {
                if (buffer.remaining() < 1) {
                    null
                } else {
                    val count = buffer.get().toInt() and 0xFF
                    // Each keycode is 2 bytes, so a count of 3 needs 6 more bytes.
                    if (buffer.remaining() < count * 2) {
                        null
                    } else {
                        InputPacket.KeySync(List(count) { buffer.short.toInt() and 0xFFFF })
                    }
                }
            }
            else -> null
        }

    /** Clamps to what a one-byte length prefix can describe. */
    private fun textBytes(value: String): ByteArray {
        val utf8 = value.toByteArray(Charsets.UTF_8)
        if (utf8.size <= MaxTextBytes) return utf8
        // Never split a multi-byte sequence: step back past continuation bytes.
        var end = MaxTextBytes
        // utf8[end] is the first byte cut off; while it is a continuation byte, stepping back
        // drops the partial character. For a 3-byte character at 254..256, end moves from 255 to
        // 254, and 254 bytes are kept.
        while (end > 0 && utf8[end].toInt() and 0xC0 == 0x80) end--
        return utf8.copyOf(end)
    }

    /**
     * Maps 0..1 onto 0..65535, so values above 32767 wrap to a negative short. For example, 0.5
     * gives 32768, which is stored as -32768; dequantize masks it back to 32768, about 0.500008.
     */
    private fun quantize(value: Float): Short =
        Math.round(value.coerceIn(0f, 1f) * 65535f).toShort()

    private fun dequantize(value: Short): Float = (value.toInt() and 0xFFFF) / 65535f

    private fun scaled(value: Float): Short =
        Math.round(value.coerceIn(-127f, 127f) * WheelScale).toShort()

    /**
     * Unlike dequantize, this does not mask, so the sign of the short carries the direction of the
     * delta.
     */
    private fun unscaled(value: Short): Float = value / WheelScale
}

/*
 * Defines the closed set of input events in a remote play session, so a `when` over InputPacket
 * can cover every kind without an else branch.
 */
package io.pelnoria.swiff.data.remoteplay

/** Input events of a remote play session. */
sealed interface InputPacket {
    data class Pointer(val x: Float, val y: Float, val button: Int, val action: PointerAction) : InputPacket
    /**
     * deltaY comes before deltaX, so positional calls must pass the vertical delta first.
     */
    data class Wheel(val x: Float, val y: Float, val deltaY: Float, val deltaX: Float) : InputPacket
    data class Key(val keyCode: Int, val down: Boolean, val modifiers: Int = 0) : InputPacket
    data class Text(val value: String) : InputPacket
    data class Gamepad(
        val pad: Int,
        val buttons: Int,
        val axes: List<Float>,
    ) : InputPacket
    data class KeySync(val keyCodes: List<Int>) : InputPacket
    data class Platform(val action: String) : InputPacket
}

package io.pelnoria.swiff.ui.player

/** One entry of typed text, in emit order: literal text or a single key stroke. */
sealed interface TypedKey {
    /** Text with no key stroke on the local key map. */
    data class Literal(val text: String) : TypedKey

    /** A key-down or key-up of an Android key code. */
    data class Stroke(val keyCode: Int, val down: Boolean) : TypedKey
}

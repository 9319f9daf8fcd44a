package io.pelnoria.swiff.data.input

/**
 * The kind of a layout element, identified by its stored [value].
 */
enum class ElementType(val value: String) {
    /**
     * Stored layouts use value, not the constant name, so keep values stable.
     */
    Button("button"),
    DPad("dpad"),
    Stick("stick"),
}

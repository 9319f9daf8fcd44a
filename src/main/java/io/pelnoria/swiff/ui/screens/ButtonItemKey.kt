/*
 * Supplies lazy-list item keys by passing each index and its button to key.
 */
package io.pelnoria.swiff.ui.screens

class ButtonItemKey(private val key: (Int, GamepadButton) -> Any, private val items: List<GamepadButton>) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, (items[i]))
}

/*
 * Every index gets a null content type, and indexing items still throws when out of range.
 */
package io.pelnoria.swiff.ui.screens

class ButtonItemContentType(private val items: List<GamepadButton>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}

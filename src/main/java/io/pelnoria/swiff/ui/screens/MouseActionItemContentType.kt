/*
 * Wraps a per-action content-type function as a position-based one, looking up items[index] first.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.data.input.InputAction

class MouseActionItemContentType(
    private val contentType: (InputAction) -> Any?,
    private val items: List<InputAction>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

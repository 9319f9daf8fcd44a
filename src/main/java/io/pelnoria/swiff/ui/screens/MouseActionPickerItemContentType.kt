/*
 * Turns a per-action content-type function into an index-based one by looking up items[index].
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.data.input.InputAction

internal class MouseActionPickerItemContentType(
    private val contentType: (InputAction) -> Any?,
    private val items: List<InputAction>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

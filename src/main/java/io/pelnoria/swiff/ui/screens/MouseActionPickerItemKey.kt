/*
 * Turns a per-action key function into an index-based one by looking up items[index].
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.data.input.InputAction

internal class MouseActionPickerItemKey(
    private val key: (InputAction) -> Any,
    private val items: List<InputAction>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

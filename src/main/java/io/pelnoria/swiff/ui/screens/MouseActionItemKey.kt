/*
 * Wraps a per-action key function as a position-based one, looking up items[index] first.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.data.input.InputAction

class MouseActionItemKey(
    private val key: (InputAction) -> Any,
    private val items: List<InputAction>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

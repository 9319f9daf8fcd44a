package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.data.input.InputAction

/**
 * Key lookup for `ActionsPickerScreen`'s action list. Captures the
 * key extractor and the full item list, reads the extractor result
 * by index.
 */
internal class ActionsPickerItemKey(
    private val key: (InputAction) -> String,
    private val items: List<InputAction>,
) : (Int) -> Any {
    /**
     * Index must be within items, and the keys returned must not repeat across entries.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

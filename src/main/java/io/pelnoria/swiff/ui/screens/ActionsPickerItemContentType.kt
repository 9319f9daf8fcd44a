package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.data.input.InputAction

/**
 * Content-type lookup for `ActionsPickerScreen`'s action list.
 * Captures the content-type extractor and the full item list,
 * reads the extractor result by index.
 */
internal class ActionsPickerItemContentType(
    private val contentType: (InputAction) -> Any?,
    private val items: List<InputAction>,
) : (Int) -> Any? {
    /**
     * Index must be within items. The extractor's result, null included, is passed through
     * unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

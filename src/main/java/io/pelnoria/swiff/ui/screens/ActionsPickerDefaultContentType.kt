package io.pelnoria.swiff.ui.screens

/**
 * Default content type for the entries of `ActionsPickerScreen`'s
 * action list: every entry gets the same (null) type.
 */
internal object ActionsPickerDefaultContentType : (Any?) -> Nothing? {
    /**
     * Every entry gets the same null type, so no entry is set apart from the others by type.
     */
    override fun invoke(item: Any?): Nothing? = null
}

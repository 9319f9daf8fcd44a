package io.pelnoria.swiff.ui.screens

/**
 * Per-item lambda for the [ElementIconDialog] grid that yields null for every item.
 */
internal object ElementIconDialogDefaultKey : (Any?) -> Nothing? {
    /**
     * Declared as Nothing?, so the only possible result is null.
     */
    override fun invoke(icon: Any?): Nothing? = null
}

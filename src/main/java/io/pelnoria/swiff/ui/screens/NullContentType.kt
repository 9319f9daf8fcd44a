package io.pelnoria.swiff.ui.screens

/**
 * Content type function that ignores its argument and always returns null.
 */
internal object NullContentType : (Any?) -> Any? {
    override fun invoke(ignored: Any?): Any? = null
}

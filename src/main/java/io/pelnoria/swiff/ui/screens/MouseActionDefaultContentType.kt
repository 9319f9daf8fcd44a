/*
 * Ignores its argument and always yields null as the content type.
 */
package io.pelnoria.swiff.ui.screens

object MouseActionDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}

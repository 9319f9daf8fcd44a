/*
 * Maps any argument to null; the parameter named index is unused.
 */
package io.pelnoria.swiff.ui.screens

object TagsPanelNullType : (Any?) -> Void? {
    override fun invoke(index: Any?): Void? = null
}

/*
 * Key function that returns null for every item it is given.
 */
package io.pelnoria.swiff.ui.screens

object GamepadLayoutListNullKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}

/*
 * Maps an index to contentType(items[index]); the result may be null.
 */
package io.pelnoria.swiff.ui.screens

class GamepadLayoutListTypeLambda(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

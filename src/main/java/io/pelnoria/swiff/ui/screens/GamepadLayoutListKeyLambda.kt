/*
 * Turns an index into key(items[index]); an index outside items throws.
 */
package io.pelnoria.swiff.ui.screens

class GamepadLayoutListKeyLambda(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

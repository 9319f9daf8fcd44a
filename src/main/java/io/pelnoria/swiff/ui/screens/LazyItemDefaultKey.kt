/*
 * A key function that returns null for every item, whatever it is.
 */
package io.pelnoria.swiff.ui.screens

private object LazyItemDefaultKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}

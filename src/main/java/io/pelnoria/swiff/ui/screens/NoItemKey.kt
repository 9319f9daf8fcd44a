/*
 * A key function that returns null for every item it is given.
 */
package io.pelnoria.swiff.ui.screens

private object NoItemKey: (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}

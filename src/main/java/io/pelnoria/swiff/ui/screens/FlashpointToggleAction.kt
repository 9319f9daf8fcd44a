/*
 * Wraps a no-argument toggle as a function object that just calls it.
 */
package io.pelnoria.swiff.ui.screens

private class FlashpointToggleAction(private val toggle: () -> Unit) : () -> Unit {
    override fun invoke() = toggle()
}

/*
 * Wraps a toggle as a Boolean callback that ignores the value and just toggles.
 */
package io.pelnoria.swiff.ui.screens

private class FlashpointToggleChange(private val toggle: () -> Unit) : (Boolean) -> Unit {
    override fun invoke(ignored: Boolean) = toggle()
}

/*
 * Invokes the result callback once with false, meaning no gamepad layout was added.
 */
package io.pelnoria.swiff.ui.state

internal fun notifyGamepadLayoutNotAddedAgain(onResult: (Boolean) -> Unit) {
    onResult(false)
}

/*
 * Reports to the caller that no gamepad layout was added, always passing false.
 */
package io.pelnoria.swiff.ui.state

internal fun notifyGamepadLayoutNotAdded(onResult: (Boolean) -> Unit) {
    onResult(false)
}

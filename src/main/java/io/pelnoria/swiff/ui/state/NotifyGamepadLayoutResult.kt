/*
 * Passes the added flag unchanged to the result callback, once per call.
 */
package io.pelnoria.swiff.ui.state

internal fun notifyGamepadLayoutResult(
    onResult: (Boolean) -> Unit,
    added: Boolean,
) {
    onResult(added)
}

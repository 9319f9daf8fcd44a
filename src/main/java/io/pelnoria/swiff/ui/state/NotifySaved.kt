/*
 * Hands the saved id to the onSaved callback unchanged, once per call.
 */
package io.pelnoria.swiff.ui.state

internal fun notifySaved(
    onSaved: (String) -> Unit,
    savedId: String,
) {
    onSaved(savedId)
}

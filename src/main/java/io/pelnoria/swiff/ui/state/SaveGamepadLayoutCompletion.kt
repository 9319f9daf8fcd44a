/*
 * Calls onSaved with the stored layout id.
 */
package io.pelnoria.swiff.ui.state

internal class SaveGamepadLayoutCompletion(
    private val onSaved: (String) -> Unit,
    private val savedId: String,
) {
    operator fun invoke() {
        onSaved(savedId)
    }
}

package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.data.input.InputAction

/**
 * Click handler for an entry of `ActionsPickerScreen`: passes the
 * captured [action] to [onSelect].
 */
internal class ActionsPickerSelectAction(
    private val onSelect: (InputAction) -> Unit,
    private val action: InputAction,
) : () -> Unit {
    /**
     * Passes the action captured at construction, not one looked up when the click happens.
     */
    override fun invoke() {
        onSelect(action)
    }
}

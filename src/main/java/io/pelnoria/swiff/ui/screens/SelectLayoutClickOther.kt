/*
 * A click handler that calls onSelect with owner, then layout.id, and since both are fixed, every
 * invocation sends the same pair.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity

internal class SelectLayoutClickOther(
    private val onSelect: (String, String) -> Unit,
    private val owner: String,
    private val layout: GamepadLayoutEntity,
) : () -> Unit {
    override fun invoke() {
        onSelect(owner, layout.id)
    }
}

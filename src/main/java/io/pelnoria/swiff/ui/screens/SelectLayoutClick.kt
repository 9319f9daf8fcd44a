/*
 * A click handler that reports the choice by passing owner and the layout's id, not the entity
 * itself, to onSelect.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity

/** Selects [layout] for [owner]. */
internal class SelectLayoutClick(
    private val onSelect: (String, String) -> Unit,
    private val owner: String,
    private val layout: GamepadLayoutEntity,
) : () -> Unit {
    override fun invoke() {
        onSelect(owner, layout.id)
    }
}

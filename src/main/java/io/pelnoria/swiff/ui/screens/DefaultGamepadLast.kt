package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity

/** Default layout sorts first (false orders before true). */
private object DefaultGamepadLast : (GamepadLayoutEntity) -> Boolean {
    /**
     * Every other id returns true, so a stable sort keeps their order.
     */
    override fun invoke(layout: GamepadLayoutEntity) = layout.id != "default_gamepad"
}

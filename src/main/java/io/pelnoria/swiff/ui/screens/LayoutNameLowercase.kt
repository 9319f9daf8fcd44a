/*
 * Maps a layout to its name in lowercase, giving a case-insensitive key.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity

private object LayoutNameLowercase : (GamepadLayoutEntity) -> String {
    override fun invoke(layout: GamepadLayoutEntity) = layout.name.lowercase()
}

/*
 * Icon of a settings entry: a drawable resource id or an ImageVector.
 */
package io.pelnoria.swiff.ui.settings

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.vector.ImageVector

sealed interface SettingsIcon {
    data class Resource(@DrawableRes val id: Int) : SettingsIcon
    data class Vector(val image: ImageVector) : SettingsIcon
}

package io.pelnoria.swiff.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/** A popup: an [icon] + [title] + [description] card. */
internal data class InGamePopup(
    val icon: ImageVector? = null,
    val title: String,
    val description: String,
    val iconPath: String = "",
    val trailing: String = "",
    val playMedalSound: Boolean = false,
    @field:androidx.annotation.DrawableRes val iconRes: Int = 0,
)

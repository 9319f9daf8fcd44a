package io.pelnoria.swiff.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/** A popup: an [icon] + [title] + [body] card. */
data class InGamePopup(
    val icon: ImageVector? = null,
    val title: String,
    val body: String,
    val avatarUrl: String = "",
    val badge: String = "",
    val toast: Boolean = false,
    @field:androidx.annotation.DrawableRes val iconRes: Int = 0,
)

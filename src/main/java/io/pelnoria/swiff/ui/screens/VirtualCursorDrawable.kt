/*
 * Pairs an optional cursor drawable with its hotspot coordinates.
 */
package io.pelnoria.swiff.ui.screens

import android.graphics.drawable.Drawable

internal data class VirtualCursorDrawable(
    val drawable: Drawable?,
    val hotspotX: Float,
    val hotspotY: Float,
)

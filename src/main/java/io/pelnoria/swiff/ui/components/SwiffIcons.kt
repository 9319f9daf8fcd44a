/*
 * Gathers the Material icons the app's bars and menus use, the size of a top-bar navigation icon,
 * and a modifier that sizes an icon and recolours it. Each icon is a getter that returns the
 * library's vector.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The icons the app's top bars and menus show. */
object SwiffIcons {
    /**
     * The auto-mirrored arrow flips in right-to-left layouts.
     */
    val ArrowBack: ImageVector get() = Icons.AutoMirrored.Filled.ArrowBack
    val MoreVert: ImageVector get() = Icons.Filled.MoreVert
    val Close: ImageVector get() = Icons.Filled.Close
    val Delete: ImageVector get() = Icons.Filled.Delete
    val Share: ImageVector get() = Icons.Filled.Share
    val Image: ImageVector get() = Icons.Filled.Image
}

/** The size of a navigation icon in a top bar. */
val NavIconSize: Dp = 24.dp

/** Sizes an icon to [size] and paints it in [tint]. */
fun iconDp(size: Dp, tint: Color): Modifier = Modifier
    .size(size)
    .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
    .drawWithContent {
        // The content is drawn first, so the tint rectangle is composited over the icon's own
        // pixels.
        drawContent()
        // SrcIn keeps the tint only where the icon drew, using the icon's alpha. The offscreen
        // layer makes the blend apply to the icon alone and not to what lies behind it.
        drawRect(tint, blendMode = BlendMode.SrcIn)
    }

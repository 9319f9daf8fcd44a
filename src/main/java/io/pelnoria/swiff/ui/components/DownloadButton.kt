/*
 * Draws a download icon button, optionally tinted, and centres a spinning ring over it while
 * progress is positive.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun DownloadButton(
    onClick: () -> Unit,
    progress: Int,
    contentDescription: String,
    tint: Color? = null,
    modifier: Modifier = Modifier,
) {
    Box(contentAlignment = Alignment.Center) {
        // The caller's modifier goes to the button, not to the outer Box.
        FocusIconButton(onClick, modifier = modifier) {
            // With no tint, Icon keeps its own default colour, since its tint parameter takes a
            // non-null Color.
            if (tint == null) {
                Icon(
                    Icons.Outlined.Download,
                    contentDescription = contentDescription,
                )
            } else {
                Icon(
                    Icons.Outlined.Download,
                    contentDescription = contentDescription,
                    tint = tint,
                )
            }
        }
        // progress only toggles visibility. The indicator gets no progress value, so it spins
        // indeterminately at 44dp, and zero or a negative value hides it.
        if (progress > 0) {
            CircularProgressIndicator(
                modifier = Modifier.size(44.dp),
                strokeWidth = 2.dp,
            )
        }
    }
}

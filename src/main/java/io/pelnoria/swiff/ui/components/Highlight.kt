package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.dp

/**
 * Small circular dot in the theme's primary colour.
 */
@Composable
fun HighlightDot(modifier: Modifier = Modifier, size: Int = 8) {
    Box(
        modifier = modifier
            .size(size.dp)
            .background(MaterialTheme.colorScheme.primary, CircleShape)
    )
}

/**
 * Wraps [content] in a centered box and, while [showDot] is true, overlays a
 * [HighlightDot] at its top-end corner.
 */
@Composable
fun HighlightBadge(showDot: Boolean, content: @Composable BoxScope.() -> Unit) {
    Box(contentAlignment = Alignment.Center) {
        content()
        if (showDot) {
            // Emitted after content so it draws on top, nudged 2dp beyond the top-end corner.
            HighlightDot(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 2.dp, y = (-2).dp)
            )
        }
    }
}

/** A [HighlightDot] with leading padding, shown only while [showDot] is true. */
@Composable
fun HighlightTrailingDot(showDot: Boolean) {
    if (showDot) HighlightDot(modifier = Modifier.padding(start = 8.dp))
}

/**
 * Provides [content] with a [ViewConfiguration] whose long-press timeout is
 * stretched to 1.5 seconds; everything else is taken from the current one.
 */
@Composable
fun SlowLongPress(content: @Composable () -> Unit) {
    val configuration = LocalViewConfiguration.current
    // Keyed on the current configuration so a changed one rebuilds the wrapper instead of
    // delegating to a stale object. Keeping the same instance across recompositions also avoids
    // providing a new value each time.
    val slow = remember(configuration) {
        // Delegation forwards every other member, such as touch slop and double-tap timeout, to
        // the surrounding configuration.
        object : ViewConfiguration by configuration {
            override val longPressTimeoutMillis: Long
                get() = 1500L
        }
    }
    CompositionLocalProvider(LocalViewConfiguration provides slow, content = content)
}

/*
 * Supplies the app's loading visuals in Compose: a pulsing logo with a centered caption, a
 * Material 3 expressive loading indicator at a chosen size, and a shimmering placeholder block.
 * The shared shimmer theme fixes sweep timing and highlight colors, and Skeleton uses the
 * library's shimmer modifier.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.valentinilk.shimmer.defaultShimmerTheme
import com.valentinilk.shimmer.shimmer
import io.pelnoria.swiff.R

/**
 * Each sweep runs 800 ms after a 250 ms delay and restarts rather than reversing; the white
 * highlight peaks at 28% alpha between 8% edges.
 */
val appShimmerTheme = defaultShimmerTheme.copy(
    animationSpec = infiniteRepeatable(tween(800, 250, LinearEasing), RepeatMode.Restart),
    shaderColors = listOf(Color.White.copy(0.08f), Color.White.copy(0.28f), Color.White.copy(0.08f)),
)

@Composable
fun LoadingLogo(text: String, modifier: Modifier = Modifier, large: Boolean = false) {
    val transition = rememberInfiniteTransition("logoScale")
    // Scale runs from 1 to 1.1 over 850 ms and then reverses, so one full pulse takes 1.7 s.
    val scale by transition.animateFloat(1f, 1.1f, infiniteRepeatable(tween(850, easing = FastOutSlowInEasing), RepeatMode.Reverse), "scale")
    Column(modifier, verticalArrangement = Arrangement.spacedBy(if (large) 20.dp else 14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // Scaling through graphicsLayer changes only drawing, not measured size, so the pulse
        // never moves the caption. The null description marks the icon as decorative.
        Icon(painterResource(R.drawable.ic_launcher_monochrome), null, Modifier.size(if (large) 112.dp else 78.dp).graphicsLayer(scaleX = scale, scaleY = scale), tint = MaterialTheme.colorScheme.onBackground)
        Text(text, Modifier.fillMaxWidth(), textAlign = TextAlign.Center, style = if (large) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium)
    }
}

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable fun ExpressiveLoadingIndicator(modifier: Modifier = Modifier, indicatorSize: Dp = 48.dp) = LoadingIndicator(modifier.size(indicatorSize))

@Composable
fun Skeleton(modifier: Modifier = Modifier) {
    // Spacer has no content, so the caller's modifier must give it a size or it measures to zero.
    Spacer(modifier.shimmer().background(MaterialTheme.colorScheme.onSurface.copy(0.12f)))
}

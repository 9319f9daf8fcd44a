/*
 * Draws a 48dp heart toggle that, when switched on, plays a 620 ms burst: the heart pops in with
 * an overshoot, and a fading ring and eight coloured dots expand outward. One Animatable runs from
 * 0 to 1 and drives the scale curve, the ring, the dots and the fade from outline heart to filled
 * heart. Two local flags hold the state: requestedLiked decides what the next tap asks for and
 * which label is read out, and visibleLiked decides which heart is shown. Both flags are reset
 * whenever the caller passes a different liked value.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

val LikeRed = Color(0xFFFFBAAC)

@Composable
fun LikeButton(
    liked: Boolean,
    onLikedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The burst rests at 1. At that value the canvas is not drawn and the heart keeps its normal
    // scale, so nothing moves until a like starts a burst.
    val burst = remember { Animatable(1f) }
    val scope = rememberCoroutineScope()
    val confettiColors = remember {
        listOf(
            Color(0xFFFFD6E0),
            Color(0xFFCDE7FF),
            Color(0xFFD9F7BE),
            Color(0xFFFFF1B8),
            Color(0xFFE7D4FF),
            Color(0xFFFFD9B8),
            Color(0xFFCFF5E7),
            Color(0xFFFBCFE8),
        )
    }
    val visibleLiked = remember { mutableStateOf(liked) }
    // This flips at once on each tap, so quick taps alternate even before the parent sends back a
    // new liked value.
    val requestedLiked = remember { mutableStateOf(liked) }
    val focused = remember { mutableStateOf(false) }
    val primaryColor = MaterialTheme.colorScheme.primary

    // Keyed on liked, so only a change coming from the parent overwrites both flags. A tap the
    // parent never echoes back keeps its local state.
    LaunchedEffect(liked) {
        requestedLiked.value = liked
        visibleLiked.value = liked
    }
    val b = burst.value
    // Pop-in curve: grow, overshoot, then settle back.
    val heartScale =
        when {
            // Worked values: at b = 0 the scale is 0.72. At b = 0.18 it is about 1.0. At b = 0.42
            // it is about 1.19. At b = 1 it is 1.19 - 0.58 × 0.33 ≈ 1.0, so it ends at normal
            // size.
            b < 0.18f -> 0.72f + b * 1.55f
            b < 0.42f -> 1f + (b - 0.18f) * 0.8f
            else -> 1.19f - (b - 0.42f) * 0.33f
        }
    val toggleLike: () -> Unit =
        remember(onLikedChange, scope, burst) {
            {
                val nextLiked = !requestedLiked.value
                requestedLiked.value = nextLiked
                onLikedChange(nextLiked)
                if (nextLiked) {
                    scope.launch {
                        // The snap must come before visibleLiked turns true. Otherwise one frame
                        // would show the filled heart at full alpha while burst is still 1.
                        burst.snapTo(0f)
                        visibleLiked.value = true
                        burst.animateTo(1f, tween(620))
                    }
                } else {
                    // Unliking skips the animation. With fillProgress at 0, the outline shows at
                    // full alpha straight away.
                    visibleLiked.value = false
                }
            }
        }

    // While focused, the colours swap: the background becomes primary and the icons use onPrimary,
    // so focus stays visible.
    Surface(
        onClick = toggleLike,
        modifier =
            modifier
                .size(48.dp)
                .onFocusChanged { focused.value = it.isFocused },
        shape = RoundedCornerShape(12.dp),
        color = if (focused.value) primaryColor else MaterialTheme.colorScheme.surfaceVariant,
        contentColor = if (focused.value) MaterialTheme.colorScheme.onPrimary else primaryColor,
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (burst.value < 1f) {
                Canvas(Modifier.fillMaxSize()) {
                    if (burst.value in 0.12f..0.62f) {
                        // ringT maps burst 0.12..0.62 onto 0..1. The radius grows from 18% to 52%
                        // of the smaller side, while alpha and stroke width fall to zero.
                        val ringT = ((burst.value - 0.12f) / 0.5f).coerceIn(0f, 1f)
                        val alpha = 1f - ringT
                        drawCircle(
                            color = primaryColor.copy(alpha = alpha),
                            radius = size.minDimension * (0.18f + ringT * 0.34f),
                            style = Stroke(width = 3.dp.toPx() * alpha),
                        )
                    }
                    if (burst.value in 0.28f..0.88f) {
                        val dotT = ((burst.value - 0.28f) / 0.6f).coerceIn(0f, 1f)
                        // There are eight dots spaced π/4 (45°) apart. Each one indexes
                        // confettiColors, so that list must keep at least eight entries.
                        repeat(8) { index ->
                            val angle = index * PI.toFloat() / 4f
                            val distance = size.minDimension * (0.2f + dotT * 0.28f)
                            val x = size.width / 2f + cos(angle) * distance
                            val y = size.height / 2f + sin(angle) * distance
                            drawCircle(
                                color = confettiColors[index].copy(alpha = 1f - dotT),
                                radius = 2.4.dp.toPx() * (1f - dotT * 0.55f),
                                center = Offset(x, y),
                            )
                        }
                    }
                }
            }
            // The two icons cross-fade: the outline uses alpha 1 - fillProgress and the filled
            // heart uses fillProgress. For example, at burst 0.5 both are at half alpha.
            val fillProgress = if (visibleLiked.value) burst.value else 0f
            val iconTint = if (focused.value) MaterialTheme.colorScheme.onPrimary else primaryColor
            Icon(
                imageVector = Icons.Outlined.FavoriteBorder,
                contentDescription = stringResource(
                    if (requestedLiked.value) {
                        R.string.unlike_game
                    } else {
                        R.string.like_game
                    },
                ),
                modifier =
                    Modifier
                        .size(26.dp)
                        .scale(if (visibleLiked.value && burst.value < 1f) heartScale else 1f)
                        .graphicsLayer(alpha = 1f - fillProgress),
                tint = iconTint,
            )
            // Its description is null, so only the outline icon is announced to accessibility
            // services.
            Icon(
                imageVector = Icons.Filled.Favorite,
                contentDescription = null,
                modifier =
                    Modifier
                        .size(26.dp)
                        .scale(if (visibleLiked.value && burst.value < 1f) heartScale else 1f)
                        .graphicsLayer(alpha = fillProgress),
                tint = iconTint,
            )
        }
    }
}

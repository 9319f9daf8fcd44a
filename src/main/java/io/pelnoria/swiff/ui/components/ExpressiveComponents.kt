/*
 * Builds three Jetpack Compose pieces: a settings button that shows an avatar or a gear icon,
 * single-line text that scrolls, and a selectable chip. SettingsAvatarButton nests its picture
 * inside HighlightBadge and FocusIconButton, passing `highlighted` through as `showDot` and
 * `onClick` to the button. MarqueeText and TagChip stand alone, and TagChip keeps only the
 * animation state that Compose holds for it.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

@Composable
fun SettingsAvatarButton(
    useImage: Boolean,
    imageUrl: String,
    highlighted: Boolean,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    FocusIconButton(
        modifier = modifier,
        onClick = onClick,
    ) {
        HighlightBadge(showDot = highlighted) {
            // The remote image needs both conditions. For example, `useImage = true` with
            // `imageUrl = "  "` shows the Settings icon, because a blank URL has nothing to load.
            // Both branches get the same `contentDescription`.
            if (useImage && imageUrl.isNotBlank()) {
                // Clipping a 32 dp square to CircleShape with Crop scaling fills the circle
                // without distorting non-square pictures.
                AsyncImage(
                    model = imageUrl,
                    contentDescription = contentDescription,
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Icon(
                    imageVector = Icons.Outlined.Settings,
                    contentDescription = contentDescription,
                )
            }
        }
    }
}

@Composable
fun MarqueeText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyLarge,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
) {
    // `maxLines = 1` with Clip keeps the text on one line without an ellipsis, so an over-wide
    // line scrolls instead of being cut. `Int.MAX_VALUE` iterations keeps the marquee repeating
    // for as long as it is shown.
    Text(
        text = text,
        style = style,
        color = color,
        fontWeight = fontWeight,
        textAlign = textAlign,
        modifier = modifier.basicMarquee(iterations = Int.MAX_VALUE),
        maxLines = 1,
        overflow = TextOverflow.Clip,
    )
}

@Composable
fun TagChip(
    text: String,
    selected: Boolean = false,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A damping ratio of 0.65 is below 1, so moving between 8 dp and 20 dp overshoots slightly
    // before it settles.
    val cornerRadius by animateDpAsState(
        targetValue = if (selected) 20.dp else 8.dp,
        animationSpec = spring(dampingRatio = 0.65f, stiffness = 500f),
        label = "tagRadius"
    )
    
    // The same animated colour is passed as both the selected and unselected container colour
    // below. This makes the fade between surfaceContainerHigh and primaryContainer set the
    // background in both states.
    val containerColor by animateColorAsState(
        targetValue = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerHigh,
        label = "tagColor"
    )

    // With `border = null` the chip has no outline, so the animated fill and shape alone show
    // whether it is selected. Its height is fixed at 35 dp.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(text, maxLines = 1) },
        modifier = modifier.height(35.dp),
        shape = RoundedCornerShape(cornerRadius),
        colors = FilterChipDefaults.filterChipColors(
            containerColor = containerColor,
            selectedContainerColor = containerColor
        ),
        border = null
    )
}

/*
 * Renders an avatar from an image URL, or an icon when the URL is blank, with an optional status
 * dot coloured by discordStatusColor. DiscordAvatar stacks the picture and the dot in one Box so
 * the dot draws on top, and StatusDot needs that BoxScope for its alignment.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import io.pelnoria.swiff.data.discord.DiscordStatusDnd
import io.pelnoria.swiff.data.discord.DiscordStatusIdle
import io.pelnoria.swiff.data.discord.DiscordStatusOnline
import io.pelnoria.swiff.data.discord.DiscordStatusStreaming

private val OnlineColor = Color(0xFF23A55A)
private val IdleColor = Color(0xFFF0B232)
private val DndColor = Color(0xFFF23F43)
private val OfflineColor = Color(0xFF80848E)

val avatarSlotShape = RoundedCornerShape(12.dp)

/**
 * Online and Streaming share one colour, and any other value, including unrecognised codes, falls
 * through to the offline colour.
 */
fun discordStatusColor(status: Int): Color = when (status) {
    DiscordStatusOnline, DiscordStatusStreaming -> OnlineColor
    DiscordStatusIdle -> IdleColor
    DiscordStatusDnd -> DndColor
    else -> OfflineColor
}

@Composable
fun DiscordAvatar(
    url: String,
    modifier: Modifier = Modifier,
    status: Int? = null,
    fallbackIcon: ImageVector = Icons.Outlined.Person,
    size: Dp = 12.dp,
    shape: Shape = CircleShape,
) {
    // The caller's modifier sizes the whole avatar, and the image or icon fills it.
    Box(modifier = modifier) {
        // Blank covers empty and whitespace-only URLs, which show fallbackIcon without clipping it
        // to shape.
        if (url.isNotBlank()) {
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(shape),
                contentScale = ContentScale.Crop,
            )
        } else {
            Icon(
                fallbackIcon,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // The size parameter sets only the dot's diameter, not the avatar's size, and a null
        // status draws no dot.
        if (status != null) {
            StatusDot(status, size)
        }
    }
}

// Status indicator drawn over the bottom-end corner, ringed by the surface colour.
@Composable
private fun BoxScope.StatusDot(status: Int, size: Dp) {
    // The first background fills the whole size with the surface colour, the padding insets by
    // size/6 on each side, and the second background paints the status colour inside, leaving a
    // ring. At the default 12dp, the ring is 2dp and the dot is 8dp.
    Box(
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .size(size)
            .background(MaterialTheme.colorScheme.surfaceContainerHigh, CircleShape)
            .padding(size / 6)
            .background(discordStatusColor(status), CircleShape),
    )
}

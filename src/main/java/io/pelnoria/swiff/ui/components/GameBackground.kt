/*
 * Composables that show and pick a game background, which is stored as a single string value. Each
 * composable resolves the value through GameBackgrounds: if a file is found, the image is drawn;
 * otherwise the value is read as a color Long. The label, icon and layer composables all render
 * the same value, and the two dialogs only report choices back through callbacks.
 * ScreenshotBackdrop is separate: it stacks a remote screenshot or tinted branding art under a
 * veil and a gradient.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.GameBackgrounds
import io.pelnoria.swiff.ui.settings.SettingsIconSlot
import io.pelnoria.swiff.ui.settings.SettingsPanel

/**
 * Image values get one fixed label. Other values are matched by exact Long equality against
 * namedColors pairs. If nothing matches, the label shows the low 24 bits as hex, so 0xFF1A2B3C
 * becomes "#1A2B3C" and alpha is dropped.
 */
@Composable
fun gameBackgroundLabel(value: String): String = when {
    GameBackgrounds.isImage(value) -> stringResource(R.string.game_background_custom_image)
    else -> {
        val color = GameBackgrounds.color(value)
        namedColors.firstOrNull { it.first == color }
            ?.second
            ?.let { stringResource(it) }
            ?: stringResource(R.string.game_background_custom, "#%06X".format(color and 0xFFFFFFL))
    }
}

@Composable
fun GameBackgroundIcon(value: String) {
    val context = LocalContext.current
    // The lookup is keyed only on value, so it reruns when the value changes, not on every
    // recomposition. When it yields no file, the value is drawn as a flat color swatch instead.
    val file = remember(value) { GameBackgrounds.file(context, value) }
    if (file != null) {
        // Clip and border use the same 12dp shape, so the cropped image corners line up with the
        // outline.
        AsyncImage(
            model = file,
            contentDescription = null,
            modifier =
                Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(12.dp))
                    .border(
                        width = 1.dp,
                        color = MaterialTheme.colorScheme.outlineVariant,
                        shape = RoundedCornerShape(12.dp),
                    ),
            contentScale = ContentScale.Crop,
        )
    } else {
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(Color(GameBackgrounds.color(value)), RoundedCornerShape(12.dp))
                    .border(
                        width = 1.dp,
                        color = MaterialTheme.colorScheme.outlineVariant,
                        shape = RoundedCornerShape(12.dp),
                    ),
        )
    }
}

/** Screenshot (or branding artwork when missing or failed) under a dark veil that fades
 *  into [bottomColor] at the bottom. */
@Composable
fun ScreenshotBackdrop(
    imageUrl: String,
    bottomColor: Color,
    modifier: Modifier = Modifier,
) {
    // The layers are drawn in order: a black base, then the screenshot or fallback, then a 50%
    // black veil, then a fade to bottomColor.
    val context = LocalContext.current
    Box(modifier) {
        // The opaque black base keeps the box dark while the image is loading, because no image is
        // drawn in that state.
        Box(Modifier.matchParentSize().background(Color.Black))
        // A blank URL skips the network request and goes straight to the branding art.
        if (imageUrl.isBlank()) {
            FallbackBackdropImage()
        } else {
            // The request is rebuilt only when the context or URL changes. Size 1280 limits the
            // decoded bitmap rather than loading it at full resolution.
            val request = remember(context, imageUrl) {
                ImageRequest.Builder(context).data(imageUrl).size(1280).build()
            }
            val painter = rememberAsyncImagePainter(request, filterQuality = FilterQuality.None)
            // Only Success draws the screenshot, and Error swaps in the branding art. Loading and
            // empty states draw nothing, so the black base shows through.
            when (painter.state) {
                is AsyncImagePainter.State.Success ->
                    Image(painter, null, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
                is AsyncImagePainter.State.Error -> FallbackBackdropImage()
                else -> {}
            }
        }
        // This veil sits over whichever image was drawn, so light screenshots are dimmed as well.
        Box(Modifier.matchParentSize().background(Color.Black.copy(alpha = 0.5f)))
        // The top 60% stays clear. The last 40% fades from transparent to bottomColor, so the
        // backdrop ends in the color of the content below it.
        Box(
            Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.6f to Color.Transparent,
                        1f to bottomColor,
                    ),
                ),
        )
    }
}

/** Game background layer: solid color or custom image. */
@Composable
fun GameBackgroundLayer(value: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Uses the same file-or-color resolution as GameBackgroundIcon. The caller's modifier is
    // extended with fillMaxSize, so the layer fills whatever size the caller gives it.
    val file = remember(value) { GameBackgrounds.file(context, value) }
    if (file != null) {
        AsyncImage(file, null, modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    } else {
        Box(modifier.fillMaxSize().background(Color(GameBackgrounds.color(value))))
    }
}

/**
 * Offers a choice between solid and image. A row click only calls its callback and never
 * onDismiss, so the caller decides whether the dialog closes.
 */
@Composable
fun GameBackgroundTypeDialog(
    onDismiss: () -> Unit,
    onSolidClick: () -> Unit,
    onImageClick: () -> Unit,
) {
    AppDialog(
        title = stringResource(R.string.game_background),
        onDismissRequest = onDismiss,
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = dialogPadding, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            val options = listOf(
                Triple(Icons.Outlined.Palette, stringResource(R.string.game_background_solid), onSolidClick),
                Triple(Icons.Outlined.Image, stringResource(R.string.game_background_image), onImageClick),
            )
            // Each row is wrapped in SettingsPanel along with its index and the total row count.
            options.forEachIndexed { index, (icon, label, onClick) ->
                SettingsPanel(index, options.size) {
                    Row(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .focusHighlight()
                                .clickable(onClick = onClick)
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        SettingsIconSlot {
                            Icon(imageVector = icon, contentDescription = null)
                        }
                        Text(label)
                    }
                }
            }
        }
    }
}

@Composable
fun GameBackgroundColorDialog(
    color: Long,
    onDismiss: () -> Unit,
    onColorSelected: (Long) -> Unit,
) {
    // Whatever alpha the picker returns is replaced with full opacity. For example, 0x801A2B3C is
    // reported as 0xFF1A2B3C, so a stored solid background is never translucent.
    ColorPickerDialog(
        title = stringResource(R.string.game_background_solid),
        initialColor = color,
        onDismiss = onDismiss,
        onColorSelected = { onColorSelected(0xFF000000L or (it and 0xFFFFFFL)) },
    )
}

/**
 * This is a BoxScope extension so it can use matchParentSize inside the backdrop Box.
 * BlendMode.Color keeps the artwork's brightness but takes its hue and saturation from the theme's
 * primary color.
 */
@Composable
private fun BoxScope.FallbackBackdropImage() {
    Image(
        painter = painterResource(R.drawable.branding_background),
        contentDescription = null,
        modifier = Modifier.matchParentSize(),
        contentScale = ContentScale.Crop,
        colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.primary, BlendMode.Color),
    )
}

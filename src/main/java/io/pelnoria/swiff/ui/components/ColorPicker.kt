/*
 * Shows a color picker dialog and helpers that display colors stored as ARGB values in a Long.
 * ColorPickerDialog converts the initial color to hue, saturation and brightness, and keeps those
 * as Compose state. On each recomposition it rebuilds an opaque result from that state. The
 * saturation/brightness square, the hue track and the swatch row all write to the same state, and
 * Save reports the current value. A separate flag marks the transparent choice, which overrides
 * the HSV color, and the other helpers treat a zero alpha byte as transparent.
 */
package io.pelnoria.swiff.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R

/**
 * Its alpha byte is zero, so isTransparent reports true for it.
 */
const val TransparentColor = 0L

/**
 * Also sets the size of the preview swatch, and half of it sets the track's corner radius.
 */
private val HueTrackHeight = 20.dp

/**
 * Each entry pairs an opaque ARGB value with a string resource. These are the default swatches,
 * and colorLabel matches against these values exactly after forcing full alpha.
 */
val namedColors: List<Pair<Long, Int>> = listOf(
    0xFF000000L to R.string.color_black,
    0xFFFFFFFFL to R.string.color_white,
    0xFFB3261EL to R.string.color_red,
    0xFFB91E63L to R.string.color_pink,
    0xFF6F43C0L to R.string.color_purple,
    0xFF3F51B5L to R.string.color_indigo,
    0xFF0B57D0L to R.string.color_blue,
    0xFF006C80L to R.string.color_cyan,
    0xFF006A60L to R.string.color_teal,
    0xFF146C2EL to R.string.color_green,
    0xFF5C6F00L to R.string.color_lime,
    0xFF765A00L to R.string.color_amber,
    0xFF9C4400L to R.string.color_orange,
)

/**
 * Cancel calls onDismiss. Save calls onColorSelected with either an opaque color or
 * TransparentColor, and the transparent option appears only when showTransparent is true.
 */
@Composable
fun ColorPickerDialog(
    title: String,
    initialColor: Long,
    colors: List<Long> = namedColors.map { it.first },
    showTransparent: Boolean = false,
    onDismiss: () -> Unit,
    onColorSelected: (Long) -> Unit,
) {
    // The remember call has no keys, so the conversion runs once and later changes to initialColor
    // do not reset the picker. Only the RGB bytes are read. For example, 0xFFB3261E gives r=179,
    // g=38, b=30, which is hue about 3.2, saturation about 0.83 and brightness about 0.70.
    val hsv = remember {
        val h = FloatArray(3)
        android.graphics.Color.RGBToHSV(
            ((initialColor shr 16) and 0xFF).toInt(),
            ((initialColor shr 8) and 0xFF).toInt(),
            (initialColor and 0xFF).toInt(),
            h
        )
        h
    }
    var hue by remember { mutableStateOf(hsv[0]) }
    var sat by remember { mutableStateOf(hsv[1]) }
    var bri by remember { mutableStateOf(hsv[2]) }
    // A transparent start counts only when the caller allows transparency. Otherwise 0L simply
    // starts as black, because its RGB bytes are all zero.
    var transparentSelected by remember { mutableStateOf(showTransparent && isTransparent(initialColor)) }

    // toArgb returns a signed Int, and toLong sign-extends it, so the mask keeps only the low 32
    // bits. For white, -1 becomes 0xFFFFFFFFL, which equals the white entry in namedColors.
    val custom = opaqueColor(Color.hsv(hue, sat, bri).toArgb().toLong() and 0xFFFFFFFFL)
    // The color Save reports and the color the swatches compare against.
    val current = if (transparentSelected) TransparentColor else custom

    // Moves the picker to the given swatch color
    val selectColor: (Long) -> Unit = { color ->
        val values = FloatArray(3)
        android.graphics.Color.RGBToHSV(
            ((color shr 16) and 0xFF).toInt(),
            ((color shr 8) and 0xFF).toInt(),
            (color and 0xFF).toInt(),
            values
        )
        hue = values[0]
        sat = values[1]
        bri = values[2]
        transparentSelected = false
    }

    // Border colors. Further down, focusForeground marks an active adjust mode or a selected
    // swatch, and selectForeground marks keyboard focus.
    val borderColor = MaterialTheme.colorScheme.outlineVariant
    val focusForeground = MaterialTheme.colorScheme.onSurface
    val selectForeground = MaterialTheme.colorScheme.primary
    // The FixedRing flags are keyboard adjust modes: while one is on, arrow keys change values
    // instead of moving focus.
    var svFocused by remember { mutableStateOf(false) }
    var hueFocused by remember { mutableStateOf(false) }
    var svFixedRing by remember { mutableStateOf(false) }
    var hueFixedRing by remember { mutableStateOf(false) }
    // Enabled only while either adjust mode is on, and it clears both modes.
    BackHandler(svFixedRing || hueFixedRing) { svFixedRing = false; hueFixedRing = false }

    // The Save lambda reads current when clicked, so it reports the state at that moment.
    AppDialog(
        title = title,
        onDismiss = onDismiss,
        buttons = {
            DialogButton(stringResource(R.string.cancel), onDismiss)
            DialogButton(stringResource(R.string.save)) { onColorSelected(current) }
        }
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(dialogPadding, 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // S/V picker
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .border(
                        2.dp,
                        when {
                            // The adjust-mode ring takes precedence over the plain focus ring.
                            svFixedRing -> focusForeground
                            svFocused -> selectForeground
                            else -> Color.Transparent
                        },
                        RoundedCornerShape(12.dp)
                    )
                    .padding(3.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .onFocusChanged {
                        // Losing focus also ends adjust mode, so the square never keeps capturing
                        // arrow keys after focus leaves it.
                        svFocused = it.isFocused
                        if (!it.isFocused) svFixedRing = false
                    }
                    .onPreviewKeyEvent { event ->
                        if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        // Only KeyDown events reach here, so each press toggles or steps once.
                        when (event.key) {
                            // Enter or the center key toggles adjust mode and consumes the event.
                            Key.Enter, Key.DirectionCenter -> {
                                svFixedRing = !svFixedRing
                                true
                            }
                            Key.DirectionLeft, Key.DirectionRight, Key.DirectionUp, Key.DirectionDown -> {
                                // Outside adjust mode the event is not consumed, so normal focus
                                // navigation handles the arrows.
                                if (!svFixedRing) return@onPreviewKeyEvent false
                                when (event.key) {
                                    // Steps are 0.05 and clamped, so 0.98 plus 0.05 stops at 1.
                                    Key.DirectionLeft -> sat = (sat - 0.05f).coerceIn(0f, 1f)
                                    Key.DirectionRight -> sat = (sat + 0.05f).coerceIn(0f, 1f)
                                    Key.DirectionUp -> bri = (bri + 0.05f).coerceIn(0f, 1f)
                                    else -> bri = (bri - 0.05f).coerceIn(0f, 1f)
                                }
                                // Any edit of the color leaves the transparent choice.
                                transparentSelected = false
                                true
                            }
                            else -> false
                        }
                    }
                    .focusable()
                    .pointerInput(Unit) {
                        // x maps to saturation and y to brightness inverted, so the top edge is
                        // full brightness. On a 300 by 160 px box, a tap at (75, 40) gives
                        // saturation 0.25 and brightness 0.75.
                        detectTapGestures { offset ->
                            sat = (offset.x / size.width).coerceIn(0f, 1f)
                            bri = 1f - (offset.y / size.height).coerceIn(0f, 1f)
                            transparentSelected = false
                        }
                    }
                    .pointerInput(Unit) {
                        // Drag positions can fall outside the box, so each value is clamped.
                        detectDragGestures { change, _ ->
                            sat = (change.position.x / size.width).coerceIn(0f, 1f)
                            bri = 1f - (change.position.y / size.height).coerceIn(0f, 1f)
                            transparentSelected = false
                        }
                    }
            ) {
                // White to pure hue across the width is the saturation axis at full brightness.
                Canvas(modifier = Modifier.fillMaxSize()) {
                    drawRect(
                        brush = Brush.horizontalGradient(
                            listOf(Color.White, Color.hsv(hue, 1f, 1f))
                        )
                    )
                    // A transparent-to-black overlay darkens toward the bottom, matching the
                    // inverted brightness mapping.
                    drawRect(
                        brush = Brush.verticalGradient(
                            listOf(Color.Transparent, Color.Black)
                        )
                    )
                    // The marker position uses the inverse of the tap mapping, so it sits where a
                    // tap would produce the current values.
                    val cx = sat * size.width
                    val cy = (1f - bri) * size.height
                    drawCircle(
                        Color.White, 6.dp.toPx(), Offset(cx, cy),
                        style = Stroke(2.dp.toPx())
                    )
                }
            }

            // Hue slider + swatch
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The hue track follows the same focus, adjust-mode and pointer pattern as the
                // square, but on one axis.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .border(
                            2.dp,
                            when {
                                // The adjust-mode ring takes precedence over focus, as on the
                                // square.
                                hueFixedRing -> focusForeground
                                hueFocused -> selectForeground
                                else -> Color.Transparent
                            },
                            RoundedCornerShape(HueTrackHeight / 2 + 3.dp)
                        )
                        .padding(3.dp)
                        .height(HueTrackHeight)
                        .clip(RoundedCornerShape(HueTrackHeight / 2))
                        .onFocusChanged {
                            // Losing focus ends adjust mode here too.
                            hueFocused = it.isFocused
                            if (!it.isFocused) hueFixedRing = false
                        }
                        .onPreviewKeyEvent { event ->
                            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            when (event.key) {
                                Key.Enter, Key.DirectionCenter -> {
                                    hueFixedRing = !hueFixedRing
                                    true
                                }
                                // Up and down are not handled and pass through even in adjust
                                // mode.
                                Key.DirectionLeft, Key.DirectionRight -> {
                                    if (!hueFixedRing) return@onPreviewKeyEvent false
                                    // Hue moves in 5 degree steps and is clamped rather than
                                    // wrapped, so 358 plus 5 becomes 360 and 2 minus 5 becomes 0.
                                    hue = if (event.key == Key.DirectionLeft) {
                                        (hue - 5f).coerceIn(0f, 360f)
                                    } else {
                                        (hue + 5f).coerceIn(0f, 360f)
                                    }
                                    transparentSelected = false
                                    true
                                }
                                else -> false
                            }
                        }
                        .focusable()
                        .pointerInput(Unit) {
                            // The fraction of the width is scaled to degrees. On a 200 px track, a
                            // tap at x=50 gives 90.
                            detectTapGestures { offset ->
                                hue = (offset.x / size.width).coerceIn(0f, 1f) * 360f
                                transparentSelected = false
                            }
                        }
                        .pointerInput(Unit) {
                            detectDragGestures { change, _ ->
                                hue = (change.position.x / size.width).coerceIn(0f, 1f) * 360f
                                transparentSelected = false
                            }
                        }
                ) {
                    // Seven stops at 0, 60, through 360 degrees, so both ends are red.
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        drawRect(
                            brush = Brush.horizontalGradient(
                                (0..6).map { Color.hsv(60f * it, 1f, 1f) }
                            )
                        )
                        // The thumb center is clamped by half its width so the outline stays
                        // inside the track. At hue 0, cx is thumbW/2 and not 0.
                        val thumbW = 5.dp.toPx()
                        val x = (hue / 360f) * size.width
                        val cx = x.coerceIn(thumbW / 2, size.width - thumbW / 2)
                        drawRoundRect(
                            color = Color.White,
                            topLeft = Offset(cx - thumbW / 2, 0f),
                            size = Size(thumbW, size.height),
                            cornerRadius = CornerRadius(thumbW / 2),
                            style = Stroke(2.dp.toPx())
                        )
                    }
                }
                // Preview of the result: a checkerboard when transparent is chosen, otherwise
                // current.
                Box(
                    modifier = Modifier
                        .size(HueTrackHeight)
                        .clip(RoundedCornerShape(6.dp))
                        .border(1.dp, borderColor, RoundedCornerShape(6.dp))
                ) {
                    if (transparentSelected) {
                        Canvas(modifier = Modifier.fillMaxSize()) { drawChecker(this) }
                    } else {
                        Box(modifier = Modifier.fillMaxSize().background(Color(current)))
                    }
                }
            }

            // Swatch row
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Caller colors get full alpha, so they can equal current, which is always opaque.
                // A swatch counts as selected only on exact equality.
                items(colors.size) { index ->
                    val color = opaqueColor(colors[index])
                    val isSelected = !transparentSelected && color == current
                    // The focus flag is remembered per item, so each swatch draws its own focus
                    // ring.
                    var focused by remember { mutableStateOf(false) }
                    // Focus takes precedence over selection when choosing the border color; either
                    // one widens the border to 3 dp.
                    Box(
                        modifier = Modifier
                            .size(38.dp)
                            .clip(CircleShape)
                            .onFocusChanged { focused = it.isFocused }
                            .clickable { selectColor(color) }
                            .border(
                                if (isSelected || focused) 3f.dp else 1f.dp,
                                if (focused) selectForeground
                                else if (isSelected) focusForeground
                                else borderColor,
                                CircleShape
                            )
                            .padding(4.dp)
                            .background(Color(color), CircleShape)
                    )
                }
                // Picking transparent leaves hue, saturation and brightness unchanged, so any
                // later edit brings back the previous custom color.
                if (showTransparent) {
                    item {
                        var focused by remember { mutableStateOf(false) }
                        Box(
                            modifier = Modifier
                                .size(38.dp)
                                .clip(CircleShape)
                                .onFocusChanged { focused = it.isFocused; }
                                .clickable { transparentSelected = true; }
                                .border(
                                    if (transparentSelected || focused) 3f.dp else 1f.dp,
                                    if (focused) selectForeground
                                    else if (transparentSelected) focusForeground
                                    else borderColor,
                                    CircleShape
                                )
                                .padding(4.dp)
                                .clip(CircleShape)
                        ) {
                            Canvas(modifier = Modifier.fillMaxSize()) { drawChecker(this) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A 24 dp circle showing a color, with a checkerboard for transparent values and alpha forced to
 * full otherwise.
 */
@Composable
fun ColorSwatch(color: Long, modifier: Modifier = Modifier) {
    val borderColor = MaterialTheme.colorScheme.outlineVariant
    Box(
        modifier = modifier
            .size(24.dp)
            .clip(CircleShape)
            .border(1.dp, borderColor, CircleShape)
    ) {
        if (isTransparent(color)) {
            Canvas(modifier = Modifier.fillMaxSize()) { drawChecker(this) }
        } else {
            Box(modifier = Modifier.fillMaxSize().background(Color(opaqueColor(color))))
        }
    }
}

/**
 * Returns the transparent label, then a named color's label, and otherwise hex RGB. For example,
 * 0x80123456 has nonzero alpha, is not named, and becomes "#123456".
 */
@Composable
fun colorLabel(color: Long): String {
    if (isTransparent(color)) {
        return stringResource(R.string.color_transparent)
    }
    val normalized = opaqueColor(color)
    return namedColors.find { it.first == normalized }
        ?.let { stringResource(it.second) }
        ?: "#%06X".format(normalized and 0xFFFFFF)
}

/**
 * Cell size is a quarter of the smaller side, so a 24 by 24 px area gets a 4 by 4 grid of 6 px
 * cells. On a non-square area, cells at the far edge can extend past it, and callers clip the
 * result.
 */
private fun drawChecker(scope: DrawScope) {
    // Cells alternate light and dark by the parity of x+y.
    val size = scope.size.minDimension / 4f
    var y = 0
    while (y * size < scope.size.height) {
        var x = 0
        while (x * size < scope.size.width) {
            val isLight = (x + y) % 2 == 0
            val color = if (isLight) Color(0xFFE0E0E0L) else Color(0xFF9E9E9EL)
            scope.drawRect(
                color = color,
                topLeft = Offset(x * size, y * size),
                size = Size(size, size),
            )
            x++
        }
        y++
    }
}

/**
 * True when no bit at position 24 or above is set. So 0x00FF0000 is transparent, while 0xFF000000
 * and any negative Long are not.
 */
fun isTransparent(color: Long): Boolean = (color ushr 24) == 0L

/**
 * Sets the alpha byte to 0xFF and leaves the RGB bytes unchanged.
 */
fun opaqueColor(color: Long): Long = color or 0xFF000000L

/*
 * Reusable Compose rows and containers that settings screens are built from: value rows, sliders,
 * switches, three-way booleans, single-tap rows, section headers, grouped panels and a scaffold
 * with a back button. Most rows are a `ListItem` with a transparent container and
 * `focusHighlight`, and they use `SettingsIconSlot` as leading content so their icons line up.
 * Rows with a `modified` flag show it the same way everywhere: a trailing "*" and italic text.
 * Focus is arranged so each row is one stop for D-pad or keyboard movement, either through
 * explicit `FocusRequester` links or by making inner controls non-focusable. `SettingsValueItem`
 * always embeds `DownloadInlineProgress`, which keeps the last download item so its exit animation
 * still has something to draw.
 */
package io.pelnoria.swiff.ui.settings

import android.os.SystemClock
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.repository.DownloadQueueItem
import io.pelnoria.swiff.data.repository.DownloadStage
import io.pelnoria.swiff.domain.downloadProgress
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.focusHighlight
import io.pelnoria.swiff.ui.components.notFocusable

/**
 * Draws a 40dp rounded tile filled with `tint` at 12% alpha, with the icon centered on it. The
 * tile is drawn even when `icon` is null, so rows with and without icons keep the same indent.
 * When `hasBadge` is set, a 10dp error-colored dot is placed over the tile's top-right corner.
 */
@Composable
fun SettingsIconSlot(
    hasBadge: Boolean = false,
    tint: Color = MaterialTheme.colorScheme.primary,
    icon: @Composable (() -> Unit)?
) {
    // The outer `Box` has the same size as the tile inside its padding, so `TopEnd` alignment puts
    // the badge on the tile's corner rather than on the row's edge.
    Box(
        modifier = Modifier.padding(vertical = 4.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(
                    color = tint.copy(alpha = 0.12f),
                    shape = RoundedCornerShape(12.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            // `Icon` calls that keep their default tint read `LocalContentColor`, so they are
            // drawn in `tint`. An icon given an explicit tint keeps its own colour.
            CompositionLocalProvider(LocalContentColor provides tint) {
                icon?.invoke()
            }
        }
        if (hasBadge) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(10.dp)
                    .background(MaterialTheme.colorScheme.error, CircleShape)
            )
        }
    }
}

/**
 * Shows a title with its current value, plus optional supporting text, disabled text and download
 * progress. Click and long-click handlers are attached only while `enabled` is true. When
 * `onIconClick` is given, a trailing icon button is added and focus is linked between the row and
 * that button.
 */
@Composable
fun SettingsValueItem(
    title: String,
    value: String,
    icon: @Composable (() -> Unit)? = null,
    enabled: Boolean = true,
    modified: Boolean = false,
    disabledText: String = "",
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    supportingText: String = "",
    downloadItem: DownloadQueueItem? = null,
    // Optional trailing action shown at the right edge of the row.
    onIconClick: (() -> Unit)? = null,
    trailingIcon: ImageVector = Icons.Outlined.MoreVert,
    trailingIconContentDescription: String = stringResource(R.string.more)
) {
    // Disabled rows draw their title and value in `onSurface` at 38% alpha instead of full
    // opacity.
    val contentColor = MaterialTheme.colorScheme.onSurface.copy(alpha = if (enabled) 1f else 0.38f)
    // Links the row and its trailing action for horizontal focus moves.
    val thisIconRequester = remember { FocusRequester() }
    // Despite its name, `nextIconRequester` is attached to the `ListItem` itself, while
    // `thisIconRequester` is attached to the trailing button. The row's right move and the
    // button's left and up moves use these requesters.
    val nextIconRequester = remember { FocusRequester() }
    // The row is built once as a lambda so both branches at the end can render the same tree,
    // either on its own or wrapped in a focus group.
    val content = @Composable {
        // When `onIconClick` is null this is null, so the `ListItem` gets no trailing slot at all.
        val trailingContent: (@Composable () -> Unit)? = onIconClick?.let {
            @Composable {
                FocusIconButton(
                    onClick = it,
                    enabled = enabled,
                    modifier = Modifier.focusRequester(thisIconRequester)
                        .focusProperties {
                            // Left and up both send focus from the button back to its own row.
                            // Without this, pressing up from the button could move focus into the
                            // row above.
                            left = nextIconRequester
                            up = nextIconRequester
                        }
                ) {
                    Icon(
                        imageVector = trailingIcon,
                        contentDescription = trailingIconContentDescription
                    )
                }
            }
        }
        ListItem(
            headlineContent = { Text(title, color = contentColor) },
            modifier = Modifier
                .focusRequester(nextIconRequester)
                .then(
                    if (onIconClick != null && enabled) {
                        Modifier.focusProperties { right = thisIconRequester }
                    } else {
                        Modifier
                    }
                )
                .focusHighlight()
                .then(
                    if (enabled) {
                        if (onLongClick != null) {
                            Modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick)
                        } else {
                            Modifier.clickable(onClick = onClick)
                        }
                    } else {
                        Modifier
                    }
                ),
            supportingContent = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A modified value is suffixed and italicised. For example, "Auto" is shown as
                    // "Auto*".
                    Text(
                        if (modified) "$value*" else value,
                        color = contentColor,
                        fontStyle = if (modified) FontStyle.Italic else FontStyle.Normal
                    )
                    if (supportingText.isNotBlank()) {
                        Text(
                            supportingText,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // `disabledText` appears only when the row is disabled and the text is not
                    // blank. The value is still shown above it.
                    if (!enabled && disabledText.isNotBlank()) {
                        Text(disabledText, color = contentColor)
                    }
                    // This is composed on every row. With a null item it stays hidden and animates
                    // in or out by itself when the item changes.
                    DownloadInlineProgress(downloadItem)
                }
            },
            leadingContent = {
                SettingsIconSlot(icon = icon)
            },
            trailingContent = trailingContent,
            colors = ListItemDefaults.colors(containerColor = Color.Transparent)
        )
    }
    // `focusGroup` makes the row and its button one unit for focus movement. `focusRestorer`
    // returns focus to whichever of the two was last focused when the group is re-entered. With no
    // button there is only one focus target, so no group is needed.
    if (onIconClick != null) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .focusRestorer()
                .focusGroup(),
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    } else {
        content()
    }
}

/**
 * Wraps screen content in a `Scaffold` whose top bar shows `title` and a back button that calls
 * `onBack`. `content` receives the `Scaffold`'s inner padding and must apply it, or it will be
 * drawn under the top bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScaffold(
    title: String,
    onBack: () -> Unit,
    content: @Composable (PaddingValues) -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    FocusIconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Default.ArrowBack, null) }
                }
            )
        },
        content = content
    )
}

/**
 * A group title drawn in the primary colour and semi-bold `labelLarge`. If an icon is given, it
 * comes first with an 8dp gap.
 */
@Composable
fun SettingsSectionHeader(title: String, icon: (@Composable () -> Unit)? = null) {
    Row(
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        icon?.invoke()
        Text(
            text = title,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

/**
 * A labelled `Slider` showing `valueText`, with an optional reset button. Left and right key
 * presses change the value by one step.
 */
@Composable
fun SettingsSliderItem(
    title: String,
    value: Float,
    valueText: String,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
    icon: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
    modified: Boolean = false,
    disabledText: String = "",
    onValueChange: (Float) -> Unit,
    onResetClick: (() -> Unit)? = null
) {
    // Material's `steps` counts the stops between the two ends, so there are `steps + 1`
    // intervals. A continuous slider (`steps` 0) falls back to 20 intervals for key presses. For
    // example, range 0..10 with steps 4 gives 5 intervals of 2, and a continuous range of 0..1
    // gives 0.05.
    val totalSteps = if (steps > 0) steps + 1 else 20
    // The step is never below 0.001, so a zero-width range still yields a non-zero step instead of
    // dividing the range into zero-sized moves.
    val stepSize = ((valueRange.endInclusive - valueRange.start) / totalSteps)
        .coerceAtLeast(0.001f)
    // Left/Right keys move the slider by one step while it is enabled.
    val keyHandler = remember(onValueChange, enabled, value, stepSize, valueRange) {
        { event: KeyEvent ->
            if (!enabled || event.type != KeyEventType.KeyDown) {
                // Key-up events and all events on a disabled slider return false, so they are not
                // consumed and normal handling and focus movement continue.
                false
            } else {
                when (event.key) {
                    Key.DirectionLeft -> {
                        // The new value is clamped to the range. For example, value 9.5 with step
                        // 2 in 0..10 becomes 11.5 and is clamped to 10. Returning true consumes
                        // the key, so it does not also move focus or reach the `Slider`'s own key
                        // handling.
                        onValueChange((value - stepSize).coerceIn(valueRange.start, valueRange.endInclusive))
                        true
                    }
                    Key.DirectionRight -> {
                        onValueChange((value + stepSize).coerceIn(valueRange.start, valueRange.endInclusive))
                        true
                    }
                    else -> false
                }
            }
        }
    }

    // Layout: the icon slot, then a weighted column holding the title, value text and optional
    // reset button in one row, with the slider below them.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        SettingsIconSlot(icon = icon)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(title, style = MaterialTheme.typography.titleMedium)
                    Text(
                        if (modified) "$valueText*" else valueText,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontStyle = if (modified) FontStyle.Italic else FontStyle.Normal,
                        style = MaterialTheme.typography.bodyMedium
                    )

                    // The disabled explanation is shown only while the slider is disabled and the
                    // text is not blank.
                    if (!enabled && disabledText.isNotBlank()) {
                        Text(
                            disabledText,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                // The reset button appears only when a reset callback is supplied. It gets its own
                // `focusHighlight`, separate from the slider's.
                if (onResetClick != null) {
                    TextButton(
                        onClick = onResetClick,
                        modifier = Modifier.focusHighlight(),
                    ) {
                        Text(stringResource(R.string.reset))
                    }
                }
            }
            // `onPreviewKeyEvent` sees key events before the `Slider` does, so left and right are
            // handled by `keyHandler` first.
            Slider(
                value = value,
                onValueChange = onValueChange,
                valueRange = valueRange,
                steps = steps,
                enabled = enabled,
                modifier = Modifier.focusHighlight(shape = RoundedCornerShape(8.dp))
                    .onPreviewKeyEvent(keyHandler)
            )
        }
    }
}

/**
 * A tappable row with an optional description and an optional badge on its icon slot. Repeated
 * taps are debounced before `onClick` is called.
 */
@Composable
fun SettingsNavItem(
    title: String,
    description: String = "",
    icon: @Composable () -> Unit,
    onClick: () -> Unit,
    badge: Boolean = false
) {
    // Ignores clicks that arrive within 700 ms of the last handled one.
    val lastClickUptimeMs = remember { mutableStateOf(0L) }
    ListItem(
        headlineContent = { Text(title) },
        modifier = Modifier.focusHighlight()
            .clickable {
                // `uptimeMillis` is monotonic and does not change when the wall clock is set. The
                // comparison is strict, so a tap exactly 700 ms later is also dropped. For
                // example, with taps at 10000, 10500 and 10800, the second is ignored and the
                // third passes, because it is 800 ms after the last handled tap.
                val now = SystemClock.uptimeMillis()
                if (now - lastClickUptimeMs.value > 700L) {
                    lastClickUptimeMs.value = now
                    onClick()
                }
            }
            .padding(vertical = 8.dp),
        supportingContent = if (description.isNotBlank()) {
            { Text(description) }
        } else null,
        leadingContent = { SettingsIconSlot(hasBadge = badge, icon = icon) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent)
    )
}

/**
 * Wraps one item of a stacked group in a tinted `Surface`, choosing corner radii from its
 * position. With `count` 3: index 0 has large top corners and small bottom corners, index 1 has
 * all small corners, and index 2 has small top corners and large bottom corners. A `count` of 1 or
 * less gives all large corners.
 */
@Composable
fun SettingsPanel(
    index: Int,
    count: Int,
    content: @Composable () -> Unit
) {
    val largeRadius = 24.dp
    val smallRadius = 6.dp

    val shape = when {
        count <= 1 -> RoundedCornerShape(largeRadius)
        index == 0 -> RoundedCornerShape(topStart = largeRadius, topEnd = largeRadius, bottomEnd = smallRadius, bottomStart = smallRadius)
        // Any `index` that is neither first nor last falls to the `else` branch, including
        // out-of-range values, and gets small corners all round.
        index == count - 1 -> RoundedCornerShape(topStart = smallRadius, topEnd = smallRadius, bottomEnd = largeRadius, bottomStart = largeRadius)
        else -> RoundedCornerShape(smallRadius)
    }

    // The panel colour is `surfaceVariant` at 30% alpha, so the background behind it shows
    // through.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
        content = content
    )
}

/**
 * Turns a `SettingsIcon` into the optional composable lambda that the row functions accept. A null
 * input gives a null lambda, so rows show an empty icon tile.
 */
@Composable
fun settingsIcon(icon: SettingsIcon?): (@Composable () -> Unit)? = when (icon) {
    null -> null
    is SettingsIcon.Vector -> {
        { Icon(imageVector = icon.image, contentDescription = null) }
    }
    is SettingsIcon.Resource -> {
        {
            // Resource icons are sized to 24dp explicitly, so drawables of any intrinsic size fill
            // the same area. Vector icons use the default `Icon` size.
            Icon(
                painter = painterResource(icon.id),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        }
    }
}

/**
 * A row whose whole surface toggles the switch. The `Switch` is not focusable, so focus and key
 * selection go to the row's click handler.
 */
@Composable
fun SettingsSwitchItem(
    title: String,
    subtitle: String,
    checked: Boolean,
    icon: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
    modified: Boolean = false,
    onDisabledClick: (() -> Unit)? = null,
    titleTrailing: (@Composable () -> Unit)? = null,
    onCheckedChange: (Boolean) -> Unit,
    onLongClick: (() -> Unit)? = null
) {
    ListItem(
        headlineContent = {
            if (titleTrailing == null) {
                Text(title)
            } else {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(title)
                    titleTrailing()
                }
            }
        },
        modifier = Modifier.focusHighlight()
            .then(
                if (!enabled && onDisabledClick != null) {
                    Modifier.clickable { onDisabledClick() }
                } else if (!enabled) {
                    Modifier
                } else if (onLongClick != null) {
                    Modifier.combinedClickable(
                        onClick = { onCheckedChange(!checked) },
                        onLongClick = onLongClick
                    )
                } else {
                    Modifier.clickable { onCheckedChange(!checked) }
                }
            ),
        supportingContent = {
            if (subtitle.isNotBlank()) {
                // The subtitle, and with it the modified marker, is only drawn when the subtitle
                // is not blank.
                Text(
                    if (modified) "$subtitle*" else subtitle,
                    fontStyle = if (modified) FontStyle.Italic else FontStyle.Normal
                )
            }
        },
        leadingContent = { SettingsIconSlot(icon = icon) },
        trailingContent = {
            Switch(
                checked = checked,
                onCheckedChange = { if (enabled) onCheckedChange(it) },
                modifier = Modifier.notFocusable(),
                enabled = enabled,
            )
        },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent)
    )
}

/**
 * A row for a three-way setting (No, Ask, Yes) stored as `false`, `null` and `true`. Tapping the
 * row cycles through the states, and tapping a segment selects that state directly.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NullableBooleanItem(
    title: String,
    description: String,
    value: Boolean?,
    icon: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
    modified: Boolean = false,
    onValueChange: (Boolean?) -> Unit,
    onLongClick: (() -> Unit)? = null
) {
    // The cycle follows the segments left to right and wraps around: false becomes null, null
    // becomes true, and true becomes false. For example, a row showing Ask moves to Yes on a tap.
    fun cycleTriState(current: Boolean?): Boolean? = when (current) {
        false -> null
        null -> true
        true -> false
    }

    ListItem(
        headlineContent = { Text(title) },
        modifier = Modifier.focusHighlight()
            .then(
                if (!enabled) {
                    Modifier
                } else if (onLongClick != null) {
                    Modifier.combinedClickable(
                        onClick = { onValueChange(cycleTriState(value)) },
                        onLongClick = onLongClick
                    )
                } else {
                    Modifier.clickable { onValueChange(cycleTriState(value)) }
                }
            ),
        supportingContent = {
            if (description.isNotBlank()) {
                Text(
                    if (modified) "$description*" else description,
                    fontStyle = if (modified) FontStyle.Italic else FontStyle.Normal
                )
            }
        },
        leadingContent = { SettingsIconSlot(icon = icon) },
        trailingContent = {
            SingleChoiceSegmentedButtonRow(
                modifier = Modifier.width(156.dp)
                    .focusProperties { canFocus = false }
            ) {
                // `itemShape(index, 3)` rounds only the outer corners of the first and last of the
                // three segments.
                SegmentedButton(
                    selected = value == false,
                    onClick = { if (enabled) onValueChange(false) },
                    shape = SegmentedButtonDefaults.itemShape(0, 3),
                    modifier = Modifier.focusProperties { canFocus = false },
                    enabled = enabled,
                    icon = {},
                    label = { Text(stringResource(R.string.no)) }
                )
                SegmentedButton(
                    selected = value == null,
                    onClick = { if (enabled) onValueChange(null) },
                    shape = SegmentedButtonDefaults.itemShape(1, 3),
                    modifier = Modifier.focusProperties { canFocus = false },
                    enabled = enabled,
                    icon = {},
                    label = { Text(stringResource(R.string.yn_ask)) }
                )
                SegmentedButton(
                    selected = value == true,
                    onClick = { if (enabled) onValueChange(true) },
                    shape = SegmentedButtonDefaults.itemShape(2, 3),
                    modifier = Modifier.focusProperties { canFocus = false },
                    enabled = enabled,
                    icon = {},
                    label = { Text(stringResource(R.string.yes)) }
                )
            }
        },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent)
    )
}

/**
 * Shows download progress under a setting. It is a bar with a percentage when the size is known,
 * and an indeterminate bar with a stage label otherwise.
 */
@Composable
fun DownloadInlineProgress(downloadItem: DownloadQueueItem?) {
    val activeDownload = remember { mutableStateOf<DownloadQueueItem?>(null) }
    // The last non-null item is kept. When `downloadItem` becomes null, the exit animation can
    // still draw the final progress instead of collapsing an empty column.
    if (downloadItem != null) activeDownload.value = downloadItem
    AnimatedVisibility(
        visible = downloadItem != null,
        enter = fadeIn(animationSpec = tween(220)) + expandVertically(animationSpec = tween(220)),
        exit = fadeOut(animationSpec = tween(180)) + shrinkVertically(animationSpec = tween(220))
    ) {
        // When nothing has ever been remembered, this returns and renders nothing.
        val item = downloadItem ?: activeDownload.value ?: return@AnimatedVisibility
        // Progress is only shown as a fraction when the total is positive and the byte count is
        // not negative. An unknown total of 0 takes the indeterminate branch.
        val determinate = item.totalBytes > 0L && item.bytes >= 0L
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            if (determinate) {
                val progress = downloadProgress(item.bytes, item.totalBytes)
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth()
                )
                // `toInt` truncates, so a progress of 0.996 is shown as "99%", not "100%".
                Text(
                    "${(progress * 100f).toInt()}%",
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                // This `when` is an expression with no `else` branch, so every `DownloadStage`
                // needs its own label. A new stage must be added here with a matching string
                // resource.
                val stageRes = when (item.stage) {
                    DownloadStage.QUEUED -> R.string.download_stage_queued
                    DownloadStage.DOWNLOADING -> R.string.download_stage_downloading
                    DownloadStage.FETCHING_FILES -> R.string.download_stage_fetching_files
                    DownloadStage.EXTRACTING -> R.string.download_stage_extracting
                    DownloadStage.COPYING -> R.string.download_stage_copying
                    DownloadStage.FINALIZING -> R.string.download_stage_finalizing
                }
                Text(
                    stringResource(stageRes),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

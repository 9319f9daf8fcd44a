/*
 * Renders an inline row with an optional clock and an optional battery readout, both drawn in one
 * caller-supplied colour. rememberClock keeps a formatted time string in state and refreshes it on
 * each minute boundary while it stays in composition. rememberBatteryStatus seeds its state from
 * the sticky battery broadcast, updates it from a receiver and unregisters that receiver when it
 * leaves composition. The private Intent extension turns broadcast extras into a BatteryStatus,
 * and batteryIcon maps that status to an icon.
 */
package io.pelnoria.swiff.ui.components

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTimeFilled
import androidx.compose.material.icons.filled.Battery0Bar
import androidx.compose.material.icons.filled.Battery1Bar
import androidx.compose.material.icons.filled.Battery2Bar
import androidx.compose.material.icons.filled.Battery3Bar
import androidx.compose.material.icons.filled.Battery4Bar
import androidx.compose.material.icons.filled.Battery5Bar
import androidx.compose.material.icons.filled.Battery6Bar
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.BatteryFull
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import java.time.LocalTime
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.delay

/**
 * Inline clock / battery status indicators.
 * Battery state comes from the sticky BATTERY_CHANGED broadcast, the clock from the system.
 * Call sites decide what to show and the colour to draw it in; nothing is drawn when both are hidden.
 */
@Composable
fun StatusIndicators(
    modifier: Modifier = Modifier,
    showClock: Boolean = true,
    clockFormat: String = "24",
    showBattery: Boolean = true,
    showPercent: Boolean = true,
    color: Color = MaterialTheme.colorScheme.onSurfaceVariant
) {
    // Returning before the Row means no empty container is laid out, and neither the clock loop
    // nor the battery receiver is started.
    if (!showClock && !showBattery) return
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        if (showClock) {
            Icon(Icons.Filled.AccessTimeFilled, contentDescription = null, tint = color, modifier = Modifier.size(16.dp))
            Text(
                text = rememberClock(clockFormat),
                style = MaterialTheme.typography.labelLarge,
                color = color
            )
        }
        if (showBattery) {
            // Called only inside this branch, so setting showBattery to false removes it from
            // composition, and its DisposableEffect then unregisters the receiver.
            val battery = rememberBatteryStatus()
            // Rotated so the bar icon lies horizontally.
            Icon(
                imageVector = batteryIcon(battery),
                contentDescription = null,
                tint = color,
                modifier = Modifier.size(20.dp).rotate(90f)
            )
            if (showPercent) {
                Text("${battery.percent}%", style = MaterialTheme.typography.labelLarge, color = color)
            }
        }
    }
}

/**
 * Charging takes priority over level, and the remaining checks run from highest to lowest, so the
 * first match wins. For example, 60% while not charging gives Battery4Bar, and 9% falls through to
 * Battery0Bar.
 */
fun batteryIcon(battery: BatteryStatus): ImageVector = when {
    battery.charging -> Icons.Filled.BatteryChargingFull
    battery.percent >= 95 -> Icons.Filled.BatteryFull
    battery.percent >= 85 -> Icons.Filled.Battery6Bar
    battery.percent >= 70 -> Icons.Filled.Battery5Bar
    battery.percent >= 55 -> Icons.Filled.Battery4Bar
    battery.percent >= 40 -> Icons.Filled.Battery3Bar
    battery.percent >= 25 -> Icons.Filled.Battery2Bar
    battery.percent >= 10 -> Icons.Filled.Battery1Bar
    else -> Icons.Filled.Battery0Bar
}

/** Current battery level + charging state, kept live via the sticky BATTERY_CHANGED broadcast. */
@Composable
fun rememberBatteryStatus(): BatteryStatus {
    val context = LocalContext.current
    // Registering a null receiver only returns the current sticky intent. If that call throws,
    // returns nothing or has unusable extras, the default BatteryStatus is shown until a broadcast
    // arrives.
    val state = remember {
        mutableStateOf(
            runCatching { context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) }
                .getOrNull()
                ?.batteryStatus() ?: BatteryStatus()
        )
    }
    // Keyed on context, so a new context unregisters the old receiver and registers a fresh one.
    DisposableEffect(context) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent) {
                // Broadcasts with invalid level or scale return null and leave the last good value
                // in place.
                intent.batteryStatus()?.let { state.value = it }
            }
        }
        androidx.core.content.ContextCompat.registerReceiver(
            context, receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED),
            androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // runCatching keeps a failed unregister from throwing during disposal.
        onDispose { runCatching { context.unregisterReceiver(receiver) } }
    }
    return state.value
}

/** Formatted wall-clock time that ticks on the minute. */
@Composable
fun rememberClock(clockFormat: String): String {
    val formatter = remember(clockFormat) {
        // Any value other than "12", such as "24" or an empty string, selects the 24-hour pattern.
        DateTimeFormatter.ofPattern(if (clockFormat == "12") "h:mm a" else "HH:mm")
    }
    // Keyed on the formatter, so changing the format replaces the state with the time in the new
    // format right away.
    val time = remember(formatter) { mutableStateOf(LocalTime.now().format(formatter)) }
    androidx.compose.runtime.LaunchedEffect(formatter) {
        while (true) {
            time.value = LocalTime.now().format(formatter)
            // The wait runs to the next whole minute rather than a flat 60 s. For example, 12,345
            // ms into a minute gives a delay of 47,655 ms. The loop stops when the effect is
            // cancelled.
            delay(60_000L - System.currentTimeMillis() % 60_000L)
        }
    }
    return time.value
}

private fun Intent.batteryStatus(): BatteryStatus? {
    val level = getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
    val scale = getIntExtra(BatteryManager.EXTRA_SCALE, -1)
    // Returns null when an extra is missing or the scale is zero or less, which also prevents
    // dividing by zero below.
    if (level < 0 || scale <= 0) return null
    val status = getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
    val charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
        status == BatteryManager.BATTERY_STATUS_FULL
    // Integer division truncates the result. For example, level 57 with scale 200 gives 28%.
    return BatteryStatus(percent = (level * 100 / scale), charging = charging)
}

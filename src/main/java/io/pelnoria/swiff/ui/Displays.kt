/*
 * Finds attached presentation-category displays that are still valid and keeps that list live for
 * Compose. preferred matches a display by its id rendered as a string and otherwise falls back to
 * the first entry. rememberSecondaryDisplays stores the list in Compose state and re-queries every
 * display on each add, remove or change callback, so readers recompose.
 */
package io.pelnoria.swiff.ui

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.view.Display
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/** Attached presentation-capable displays (secondary screens), valid only. */
fun secondaryDisplays(context: Context): List<Display> {
    // Returns an empty list when the display service is unavailable, rather than failing.
    val dm = context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        ?: return emptyList()
    return dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).filter { it.isValid }
}

/** The display with the given id, or the first available one (auto-pick). */
internal fun preferred(displays: List<Display>, id: String): Display? =
    displays.firstOrNull { it.displayId.toString() == id } ?: displays.firstOrNull()

/** Live list of attached secondary displays; updates on connect/disconnect/change. */
@Composable
internal fun rememberSecondaryDisplays(): List<Display> {
    val context = LocalContext.current
    val displays = remember { mutableStateOf(secondaryDisplays(context)) }
    DisposableEffect(context) {
        val dm = context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        val listener = object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {
                displays.value = secondaryDisplays(context)
            }
            override fun onDisplayRemoved(displayId: Int) {
                displays.value = secondaryDisplays(context)
            }
            override fun onDisplayChanged(displayId: Int) {
                displays.value = secondaryDisplays(context)
            }
        }
        // The handler delivers callbacks on the main looper, so state writes happen on the main
        // thread.
        dm?.registerDisplayListener(listener, Handler(Looper.getMainLooper()))
        // This runs when the composable leaves or the context key changes, so the listener never
        // outlives its effect.
        onDispose { dm?.unregisterDisplayListener(listener) }
    }
    return displays.value
}

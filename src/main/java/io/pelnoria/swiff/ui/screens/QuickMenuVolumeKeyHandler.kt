/*
 * Key handler that moves the quick menu volume by 0.01 on each key-down of D-pad right or left,
 * clamped to 0..1. It returns true only for those key-downs.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.ui.input.key.KeyEvent
import android.view.KeyEvent as NativeKeyEvent

internal fun QuickMenuVolumeKeyHandler(menu: QuickMenu): (KeyEvent) -> Boolean {
    return { keyEvent ->
        val native = keyEvent.nativeKeyEvent
        if (native.action != NativeKeyEvent.ACTION_DOWN) false else when (native.keyCode) {
            NativeKeyEvent.KEYCODE_DPAD_RIGHT -> {
                // At volume 0.995 this gives 1.005, which coerceIn clamps to 1.
                menu.onVolumeChange((menu.volume + 0.01f).coerceIn(0f, 1f))
                true
            }
            NativeKeyEvent.KEYCODE_DPAD_LEFT -> {
                menu.onVolumeChange((menu.volume - 0.01f).coerceIn(0f, 1f))
                true
            }
            else -> false
        }
    }
}

/*
 * Holds the timing limits used by the Linux backend's startup and fullscreen handling, and turns
 * KeyModifiers into an Android meta-state mask.
 */
@file:JvmName("LinuxPlayerBackendKt")

package io.pelnoria.swiff.ui.player

import android.view.KeyEvent

private const val TAG = "Linux"

// Startup watcher limits.
internal const val STARTUP_IDLE_TIMEOUT_MS = 30_000L
internal const val STARTUP_CEILING_MS = 180_000L
/**
 * Four times the general idle timeout: 120 000 ms against 30 000 ms.
 */
internal const val NAVIGATOR_STARTUP_IDLE_TIMEOUT_MS = 120_000L
internal const val SOLID_PAINT_GRACE_MS = 8_000L
internal const val SOLID_PAINT_UPDATES = 30
internal const val FULLSCREEN_RETRY_MILLIS = 350L
internal const val FULLSCREEN_TIMEOUT_MILLIS = 900L
internal const val STARTUP_POLL_MS = 2_000L

internal const val UNICODE_KEYCODE: Byte = 0x7f

/** The engine's Android meta mask from the shell's modifier vocabulary, using the left-hand modifier keys. */
fun metaState(m: KeyModifiers): Int {
    // Each flag adds both the generic and the left-hand bit; shift plus ctrl gives META_SHIFT_ON,
    // META_SHIFT_LEFT_ON, META_CTRL_ON and META_CTRL_LEFT_ON together.
    var s = 0
    if (m.shift) s = s or KeyEvent.META_SHIFT_ON or KeyEvent.META_SHIFT_LEFT_ON
    if (m.ctrl) s = s or KeyEvent.META_CTRL_ON or KeyEvent.META_CTRL_LEFT_ON
    if (m.alt) s = s or KeyEvent.META_ALT_ON or KeyEvent.META_ALT_LEFT_ON
    if (m.meta) s = s or KeyEvent.META_META_ON or KeyEvent.META_META_LEFT_ON
    // With no modifiers set, the mask is 0.
    return s
}

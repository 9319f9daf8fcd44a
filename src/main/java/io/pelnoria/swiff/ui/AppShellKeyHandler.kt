/*
 * Filters gamepad keys through GamepadNavigation before normal focus handling, and returning true
 * consumes the event. While the player is active, it only resets the owner and passes the key on.
 * Gamepad keys that acceptKey rejects are swallowed. An accepted A press outside capture is
 * re-sent to the root view as a keyboard DPAD center press.
 */
package io.pelnoria.swiff.ui

import android.view.View
import androidx.compose.ui.input.key.KeyEvent

internal class AppShellKeyHandler(
    private val rootView: View
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = handleKeyEvent(event.nativeKeyEvent)

    private fun handleKeyEvent(event: android.view.KeyEvent): Boolean {
        var handled = false

        if (GamepadNavigation.playerActive) {
            GamepadNavigation.resetOwner()
        } else if (isGamepadSource(event.source)) {
            // Any gamepad-sourced key turns gamepad mode on, including keys that are then dropped.
            GamepadNavigation.active = true
            if (!GamepadNavigation.acceptKey(event)) {
                handled = true
            } else if (!GamepadNavigation.captureActive && event.keyCode == android.view.KeyEvent.KEYCODE_BUTTON_A) {
                // Re-dispatch the A button as a keyboard DPAD center press so it activates the focused element
                rootView.dispatchKeyEvent(
                    android.view.KeyEvent(
                        event.downTime,
                        event.eventTime,
                        event.action,
                        android.view.KeyEvent.KEYCODE_DPAD_CENTER,
                        event.repeatCount,
                        event.metaState,
                        event.deviceId,
                        event.scanCode,
                        event.flags,
                        android.view.InputDevice.SOURCE_KEYBOARD
                    )
                )
                // Consuming the original A keeps it from being handled as well as the re-sent
                // center press.
                handled = true
            }
        }
        // False leaves the event unconsumed.
        return handled
    }
}

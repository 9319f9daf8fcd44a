/*
 * Disposable-effect result that sets the window's status bar colour back to previousColor when the
 * effect is disposed.
 */
package io.pelnoria.swiff.ui.screens

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

class StatusBarRestoreEffect(
    private val window: Window?,
    private val previousColor: Int?,
) : DisposableEffectResult {
    override fun dispose() {
        val dialogWindow = window ?: return
        // With no window or no saved colour, the current colour stays.
        if (previousColor != null) dialogWindow.statusBarColor = previousColor
    }
}

/*
 * When its Compose effect is disposed, sets the window's status bar color back to prev, unless
 * either is null.
 */
package io.pelnoria.swiff.ui.screens

import android.view.Window

import androidx.compose.runtime.DisposableEffectResult

private class StatusBarColorRestore(
    private val window: Window?,
    private val prev: Int?,
) : DisposableEffectResult {
    override fun dispose() {
        if (window != null && prev != null) {
            window.statusBarColor = prev
        }
    }
}

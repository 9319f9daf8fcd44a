/*
 * Restores window state when the effect is disposed: the saved orientation, soft-input mode and
 * cutout mode come back, keep-screen-on is cleared and the system bars are shown.
 */
package io.pelnoria.swiff.ui.screens

import android.app.Activity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

internal class WindowRestoreDisposeEffect(
    private val activity: Activity?,
    private val previousOrientation: Int,
    private val window: Window?,
    private val previousSoftInputMode: Int?,
    private val cutoutSupported: Boolean,
    private val previousCutoutMode: Int?,
    private val view: View,
) : DisposableEffectResult {
    override fun dispose() {
        activity?.requestedOrientation = previousOrientation
        window?.let { targetWindow ->
            previousSoftInputMode?.let { targetWindow.setSoftInputMode(it) }
            targetWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // The cutout mode is restored only when cutouts are supported and a previous mode was
            // saved; the attributes are assigned back so the window applies the change.
            if (cutoutSupported && previousCutoutMode != null) {
                targetWindow.attributes = targetWindow.attributes.apply {
                    layoutInDisplayCutoutMode = previousCutoutMode
                }
            }
            // The system bars are shown whatever their state was before the effect began.
            WindowCompat.getInsetsController(targetWindow, view).show(WindowInsetsCompat.Type.systemBars())
        }
    }
}

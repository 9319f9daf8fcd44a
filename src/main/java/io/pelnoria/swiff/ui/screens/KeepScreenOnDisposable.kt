/*
 * A disposable effect result that clears the window's keep-screen-on flag when disposed.
 */
package io.pelnoria.swiff.ui.screens

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

internal class KeepScreenOnDisposable(
    private val activity: Activity?,
) : DisposableEffectResult {
    override fun dispose() {
        // If the activity or its window is null, disposal does nothing.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

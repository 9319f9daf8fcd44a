/*
 * On dispose, sets the activity's requested orientation back to the saved previous value. A null
 * activity makes it a no-op.
 */
package io.pelnoria.swiff.ui.screens

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

internal class OnScreenLayoutEditorDispose(
    private val activity: Activity?,
    private val previous: Int,
) : DisposableEffectResult {
    override fun dispose() {
        activity?.requestedOrientation = previous
    }
}

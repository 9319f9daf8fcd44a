/*
 * On dispose, removes the observer from the owner's lifecycle, so it receives no further lifecycle
 * events once the effect leaves composition.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class LifecycleObserverDisposeEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

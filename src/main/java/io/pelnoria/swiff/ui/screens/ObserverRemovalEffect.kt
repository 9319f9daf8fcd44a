/*
 * Removes a lifecycle observer from its owner's lifecycle when the enclosing DisposableEffect is
 * disposed, for example when it leaves composition or its keys change.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class ObserverRemovalEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

/*
 * Serves as a Compose disposable effect result that unregisters the given observer from the
 * owner's lifecycle when Compose disposes the effect.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
  private val lifecycleOwner: LifecycleOwner,
  private val observer: LifecycleEventObserver
) : DisposableEffectResult {
  override fun dispose() {
    lifecycleOwner.lifecycle.removeObserver(observer)
  }
}

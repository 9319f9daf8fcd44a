/*
 * Destroys both login runtimes held in Compose state when the disposable effect leaves
 * composition.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import io.pelnoria.swiff.ui.player.NewgroundsLegacyLoginRuntime
import io.pelnoria.swiff.ui.player.NewgroundsLoginRuntime

internal class AchievementsDisposeResult(
    private val loginRuntime: MutableState<NewgroundsLoginRuntime?>,
    private val legacyLoginRuntime: MutableState<NewgroundsLegacyLoginRuntime?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Each slot is destroyed before it is cleared, so a later dispose finds null and skips the
        // destroy.
        loginRuntime.value?.destroy()
        loginRuntime.value = null
        legacyLoginRuntime.value?.destroy()
        legacyLoginRuntime.value = null
    }
}

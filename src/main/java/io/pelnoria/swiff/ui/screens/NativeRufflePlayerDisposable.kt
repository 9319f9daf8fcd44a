/*
 * Cleanup for a Compose effect: when the effect leaves composition or restarts, it stops the
 * backend first and then the savedata.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import io.pelnoria.swiff.ui.player.NativeRufflePlayerBackend
import io.pelnoria.swiff.ui.player.NativeRuffleSavedata

fun DisposableEffectScope.NativeRufflePlayerDisposable(backend: NativeRufflePlayerBackend, savedata: NativeRuffleSavedata): DisposableEffectResult {
    return onDispose {
        backend.stop()
        savedata.stop()
    }
}

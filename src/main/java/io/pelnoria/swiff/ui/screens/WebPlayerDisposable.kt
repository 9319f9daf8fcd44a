/*
 * Cleanup for a Compose effect: on disposal, it calls the server's clearSavedataBridge with the
 * bridge it was given.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import io.pelnoria.swiff.data.runtime.RuntimeServer
import io.pelnoria.swiff.data.runtime.SavedataBridge

fun DisposableEffectScope.WebPlayerDisposable(server: RuntimeServer, bridge: SavedataBridge): DisposableEffectResult {
    return onDispose { server.clearSavedataBridge(bridge) }
}

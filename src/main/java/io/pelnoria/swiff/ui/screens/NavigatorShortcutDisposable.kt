/*
 * Cleanup for a Compose effect: on disposal, it clears the server's browse proxy by setting it to
 * null.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import io.pelnoria.swiff.data.runtime.RuntimeServer

fun DisposableEffectScope.NavigatorShortcutDisposable(server: RuntimeServer): DisposableEffectResult {
    return onDispose { server.setBrowseProxy(null) }
}

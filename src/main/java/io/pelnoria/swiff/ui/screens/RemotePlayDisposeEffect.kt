/*
 * On dispose, ends a remote-play session this side is hosting by stopping both the session and its
 * service.
 */
package io.pelnoria.swiff.ui.screens

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import io.pelnoria.swiff.data.remoteplay.RemotePlayService
import io.pelnoria.swiff.data.remoteplay.RemotePlaySession

internal class RemotePlayDisposeEffect(
    private val remoteGuest: Boolean,
    private val remotePlay: RemotePlaySession,
    private val context: Context,
) : DisposableEffectResult {
    override fun dispose() {
        // Guests and sessions that are not hosting are left running, so only a session hosted here
        // is stopped.
        if (!remoteGuest && remotePlay.hosting) {
            remotePlay.stop()
            RemotePlayService.stop(context)
        }
    }
}

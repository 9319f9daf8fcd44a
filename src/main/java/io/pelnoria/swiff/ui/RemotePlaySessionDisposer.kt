package io.pelnoria.swiff.ui

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import io.pelnoria.swiff.data.remoteplay.RemotePlaySession

/**
 * The [DisposableEffectResult] for the remote play join screen. The session is kept alive while the
 * [Activity] is being recreated for a configuration change ([Activity.isChangingConfigurations]);
 * every other disposal stops it.
 */
internal class RemotePlaySessionDisposer(
    private val activity: Activity?,
    private val session: RemotePlaySession,
) : DisposableEffectResult {
    override fun dispose() {
        // A null activity counts as not changing configurations, so the session is stopped.
        if (activity?.isChangingConfigurations == true) return
        session.stop()
    }
}

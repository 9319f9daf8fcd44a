/*
 * Releases the medal sound's SoundPool on dispose, skipping silently when the pair or pool is
 * null.
 */
package io.pelnoria.swiff.ui.screens

import android.media.SoundPool

import androidx.compose.runtime.DisposableEffectResult

internal class MedalSoundDisposable(private val medalSound: Pair<SoundPool?, *>?) : DisposableEffectResult {
    override fun dispose() {
        medalSound?.first?.release()
    }
}

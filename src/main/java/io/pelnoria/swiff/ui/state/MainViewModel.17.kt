package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.repository.CustomDrive
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Every setter here launches on viewModelScope and returns at once, so callers never wait for the
 * write, and an unfinished write is cancelled when the ViewModel is cleared.
 */
class MainViewModel(
    private val container: AppContainer,
) : ViewModel() {



    /** Set the Games catalogue layout. */
    fun setGamesLayout(layout: String) {
        viewModelScope.launch { container.settingsRepository.setGamesLayout(layout) }
    }

    /** Set the in-game resolution preset. */
    fun setGameResolution(value: String) {
        viewModelScope.launch { container.settingsRepository.setGameResolution(value) }
    }

    /** Persist the "Stretch resolution" toggle. */
    fun setStretchResolution(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setStretchResolution(enabled) }
    }

    /** Set the in-game framerate cap. */
    fun setGameFramerate(value: String) {
        viewModelScope.launch { container.settingsRepository.setGameFramerate(value) }
    }

    fun addCustomDrive(drive: CustomDrive) {
        viewModelScope.launch {
            // Suspends until settings emits a non-null value, then works from that single
            // snapshot.
            val current = settings.filterNotNull().first().customDrives
            // Replace any drive with the same letter — that's an "update" semantic.
            val next = current.filter { it.letter != drive.letter } + drive
            // A replaced drive moves to the end: [D, E] plus a new D gives [E, D].
            container.settingsRepository.setCustomDrives(next)
        }
    }

    fun removeCustomDrive(letter: Char) {
        viewModelScope.launch {
            val current = settings.filterNotNull().first().customDrives
            // An unknown letter leaves the list unchanged, but it is still written back.
            val next = current.filter { it.letter != letter }
            container.settingsRepository.setCustomDrives(next)
        }
    }

    /** Set the SWF/Flash runtime preference. */
    fun setFlashRuntime(runtime: FlashRuntime) {
        viewModelScope.launch { container.settingsRepository.setFlashRuntime(runtime) }
    }

    /** Set the non-SWF web player preference. */
    fun setWebPlayer(player: WebPlayer) {
        viewModelScope.launch { container.settingsRepository.setWebPlayer(player) }
    }

    /** Set the Shockwave runtime preference. */
    fun setShockwaveRuntime(runtime: ShockwaveRuntime) {
        viewModelScope.launch { container.settingsRepository.setShockwaveRuntime(runtime) }
    }

    /** Mark the Flash runtime warning banner as dismissed. */
    fun dismissFlashRuntimeWarning() {
        viewModelScope.launch { container.settingsRepository.dismissFlashRuntimeWarning() }
    }


}

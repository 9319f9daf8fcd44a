package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.linux.wine.RuntimePerformanceProfile
import kotlinx.coroutines.launch

// Setters that forward user settings changes to the settings repository.
// Each setter launches a coroutine on the view model scope and saves one value.
class MainViewModel(
    private val container: AppContainer,
) : ViewModel() {
    fun setRuffleQuality(quality: String) {
        // The caller does not wait for the save. If the view model is cleared before the write
        // finishes, viewModelScope cancels it.
        viewModelScope.launch {
            container.settingsRepository.setRuffleQuality(quality)
        }
    }

    fun setRuffleRenderer(renderer: String) {
        viewModelScope.launch {
            container.settingsRepository.setRuffleRenderer(renderer)
        }
    }

    fun setMouseMode(mode: String) {
        viewModelScope.launch {
            container.settingsRepository.setMouseMode(mode)
        }
    }

    fun setWebViewUserAgent(id: String) {
        viewModelScope.launch {
            container.settingsRepository.setWebViewUserAgent(id)
        }
    }

    fun setPerformanceProfile(value: String) {
        viewModelScope.launch {
            // The id is converted to a RuntimePerformanceProfile before saving, so the repository
            // receives the profile rather than the raw string.
            val profile = RuntimePerformanceProfile.fromId(value)
            container.settingsRepository.setPerformanceProfile(profile)
        }
    }

    fun setRuntimeVariant(runtimeId: String, variantId: String) {
        viewModelScope.launch {
            // The variant is saved together with its runtime id in one call, so each variant is
            // recorded against a specific runtime.
            container.settingsRepository.setRuntimeVariant(runtimeId, variantId)
        }
    }

    fun setBlockAds(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setBlockAds(enabled)
        }
    }

    fun setBlockUrlRedirections(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setBlockUrlRedirections(enabled)
        }
    }

    fun setAllowNetworkConnections(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setAllowNetworkConnections(enabled)
        }
    }

    fun setInjectFlashRuntime(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setInjectFlashRuntime(enabled)
        }
    }

    fun setInjectShockwaveRuntime(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setInjectShockwaveRuntime(enabled)
        }
    }
}

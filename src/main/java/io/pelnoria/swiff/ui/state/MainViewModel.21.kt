package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.normalizeSearchText
import kotlinx.coroutines.launch

/**
 * Each setter launches its write in viewModelScope and returns at once; a write still pending when
 * the ViewModel is cleared is cancelled with that scope.
 */
class MainViewModel(private val container: AppContainer) : ViewModel() {

    fun setRemotePlayAllowAudio(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setRemotePlayAllowAudio(enabled) }
    }

    fun setMouseSensitivity(sensitivity: Float) {
        viewModelScope.launch { container.settingsRepository.setMouseSensitivity(sensitivity) }
    }

    fun setShowVirtualMouse(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setShowVirtualMouse(enabled) }
    }

    fun setVirtualMouseSize(size: Float) {
        viewModelScope.launch { container.settingsRepository.setVirtualMouseSize(size) }
    }

    fun setOnScreenLayoutOpacity(value: Float) {
        viewModelScope.launch { container.settingsRepository.setOnScreenLayoutOpacity(value) }
    }

    fun setShowOnScreenLayout(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setShowOnScreenLayout(enabled) }
    }

    fun setShowOnScreenLayoutWithGamepad(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setShowOnScreenLayoutWithGamepad(enabled) }
    }

    fun setAutoHideOnScreenLayout(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setAutoHideOnScreenLayout(enabled) }
    }

    fun setDirectGamepadInput(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setDirectGamepadInput(enabled) }
    }

    fun setEnableDiagonalInputMapping(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setEnableDiagonalInputMapping(enabled) }
    }

    // True when every requested tag is among the entity's normalized tags.
    private fun GameEntity.containsAllTags(tags: Set<String>): Boolean {
        // An empty request matches every game, and returning early skips normalizing the entity's
        // tags.
        if (tags.isEmpty()) return true
        // Only the entity's tags are normalized; requested tags are compared as given, so callers
        // must pass them already normalized or they may never match.
        val entityTags = this.tags.mapTo(mutableSetOf()) { it.normalizeSearchText() }
        return tags.all { it in entityTags }
    }

}

package io.pelnoria.swiff.ui.state

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Pushes the per-game override settings and the newgrounds refresh to the repositories,
// running each one in the view model scope.
class GameOverrideSettingsViewModel(
    private val gameId: String,
    private val app: Application,
) : ViewModel() {
    private val container = AppContainer.from(app)

    // Does nothing when the game can't be found.
    fun refreshNewgroundsApplication() {
        // Unlike the setters below, this runs on the IO dispatcher. A refresh still running when
        // the view model is cleared is cancelled with the scope.
        viewModelScope.launch(Dispatchers.IO) {
            val game = container.gameRepository.findGame(gameId) ?: return@launch
            container.gameRepository.refreshNewgroundsApplication(game)
        }
    }

    /**
     * Each setter starts its own coroutine and returns at once, so callers can't tell when the
     * write lands. A null argument is passed to the repository unchanged.
     */
    fun setMouseMode(mode: String?) { viewModelScope.launch { container.gameSettingsRepository.setMouseMode(gameId, mode) } }
    fun setMouseSensitivity(sensitivity: Float?) { viewModelScope.launch { container.gameSettingsRepository.setMouseSensitivity(gameId, sensitivity) } }
    fun setShowVirtualMouse(show: Boolean?) { viewModelScope.launch { container.gameSettingsRepository.setShowVirtualMouse(gameId, show) } }
    fun setVirtualMouseSize(size: Float?) { viewModelScope.launch { container.gameSettingsRepository.setVirtualMouseSize(gameId, size) } }
    fun setOnScreenLayoutOpacity(opacity: Float?) { viewModelScope.launch { container.gameSettingsRepository.setOnScreenLayoutOpacity(gameId, opacity) } }
    fun setWebViewUserAgent(userAgent: String?) { viewModelScope.launch { container.gameSettingsRepository.setWebViewUserAgent(gameId, userAgent) } }
    fun setPerformanceProfile(profile: String?) { viewModelScope.launch { container.gameSettingsRepository.setPerformanceProfile(gameId, profile) } }
    /**
     * Only the variant may be null; the runtime id is always given.
     */
    fun setRuntimeVariant(runtimeId: String, variantId: String?) { viewModelScope.launch { container.gameSettingsRepository.setRuntimeVariant(gameId, runtimeId, variantId) } }
    fun setBlockAds(blockAds: Boolean?) { viewModelScope.launch { container.gameSettingsRepository.setBlockAds(gameId, blockAds) } }

}

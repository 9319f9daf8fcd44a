package io.pelnoria.swiff.ui.state

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.domain.CatalogPlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every setter launches in viewModelScope and returns at once without reporting a result, so a
 * write still pending when the ViewModel is cleared is cancelled.
 */
class MainViewModel(internal val container: AppContainer) : ViewModel() {

    fun setDualScreenClockFormat(value: String) {
        viewModelScope.launch {
            container.settingsRepository.setDualScreenClockFormat(value)
        }
    }

    fun setDualScreenShowBattery(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setDualScreenShowBattery(enabled)
        }
    }

    fun setDualScreenShowBatteryPercentage(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setDualScreenShowBatteryPercentage(enabled)
        }
    }

    fun setDualScreenDim(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setDualScreenDim(enabled)
        }
    }

    fun setDualScreenQuickMenuOnSecondary(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setDualScreenQuickMenuOnSecondary(enabled)
        }
    }

    fun setDualScreenShowQuickMenuButton(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setDualScreenShowQuickMenuButton(enabled)
        }
    }

    fun setDualScreenShowInputButton(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setDualScreenShowInputButton(enabled)
        }
    }

    fun setConfirmExit(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setConfirmExit(enabled)
        }
    }

    fun setOnlyShowGameContent(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setOnlyShowGameContent(enabled)
        }
    }

    /**
     * onComplete is called once with a success flag and a user-facing message, unless the scope is
     * cancelled first; the default callback ignores both.
     */
    fun setFrontendSyncFolder(
        platform: CatalogPlatform,
        uri: Uri?,
        onComplete: (success: Boolean, message: String) -> Unit = { _, _ -> }
    ) {
        // setFolder runs on the IO dispatcher so its work stays off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.frontendSyncRepository.setFolder(platform, uri)
            // Report the outcome on the main thread
            withContext(Dispatchers.Main) {
                // A failure whose exception carries no message is reported as "Unknown error".
                result.fold(
                    onSuccess = {
                        onComplete(true, "Saved. Auto sync will run when ROMs change.")
                    },
                    onFailure = { error ->
                        onComplete(false, "Failed to register folder: ${error.message ?: "Unknown error"}")
                    }
                )
            }
        }
    }

}

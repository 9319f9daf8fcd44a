package io.pelnoria.swiff.ui.state

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.GameBackgrounds
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.data.repository.ImportedLayout
import io.pelnoria.swiff.domain.CatalogPlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("TooManyFunctions")
class MainViewModel(private val container: AppContainer) : ViewModel() {

    /**
     * Readers see default AppSettings until the repository's first emission.
     */
    val settings: StateFlow<AppSettings> = container.settingsRepository.settings
        .stateIn(viewModelScope, SharingStarted.Eagerly, AppSettings())

    // Imports on the IO dispatcher and reports the outcome back on the main thread.
    fun importLayout(
        layout: ImportedLayout,
        gameId: String,
        platform: CatalogPlatform?,
        onComplete: (Boolean, String) -> Unit,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.layoutTransferRepository.import(layout, gameId, platform)
            withContext(Dispatchers.Main) {
                // Success, and a failure without a message, both report an empty string.
                onComplete(result.isSuccess, result.exceptionOrNull()?.message.orEmpty())
            }
        }
    }

    fun setAllowedOrientations(value: String) {
        viewModelScope.launch { container.settingsRepository.setAllowedOrientations(value) }
    }

    fun setGameAlignment(value: String) {
        viewModelScope.launch { container.settingsRepository.setGameAlignment(value) }
    }

    fun setAvoidDisplayCutout(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setAvoidDisplayCutout(enabled) }
    }

    // Deletes the previously chosen background file when the background changes.
    fun setGameBackground(value: String) {
        viewModelScope.launch {
            // The old value must be read before the write, or it would already be the new one and
            // no file would be deleted. The delete runs only after the new value is stored, so
            // settings never name a removed file.
            val old = container.settingsRepository.settings.first().gameBackground
            container.settingsRepository.setGameBackground(value)
            // Choosing the same background again keeps its file.
            if (old != value) GameBackgrounds.delete(container.appContext, old)
        }
    }

    fun importGameBackground(uri: Uri) {
        viewModelScope.launch {
            // A failed import leaves the current background and its file untouched. Success goes
            // through setGameBackground so the previous file is removed.
            GameBackgrounds.import(container.appContext, uri)
                .onSuccess { setGameBackground(it) }
        }
    }

    fun setQuickPanelPausesContent(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setQuickPanelPausesContent(enabled) }
    }

    fun setDualScreenIntegration(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setDualScreenIntegration(enabled) }
    }

    fun setDualScreenDisplay(value: String) {
        viewModelScope.launch { container.settingsRepository.setDualScreenDisplay(value) }
    }

    fun setDualScreenShowClock(enabled: Boolean) {
        viewModelScope.launch { container.settingsRepository.setDualScreenShowClock(enabled) }
    }

}

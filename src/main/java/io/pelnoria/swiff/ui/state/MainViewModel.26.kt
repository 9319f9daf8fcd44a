package io.pelnoria.swiff.ui.state

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class MainViewModel(private val container: AppContainer) : ViewModel() {

    val savedataError = MutableStateFlow("")

    /** Clears the frontend sync folders in the background and reports the outcome on the main thread. */
    fun clearFrontendSyncFolders(onComplete: (Boolean, String) -> Unit = { _, _ -> }) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.frontendSyncRepository.clearFolders()
            withContext(Dispatchers.Main) {
                // The message is empty on success or when the exception has none.
                onComplete(result.isSuccess, result.exceptionOrNull()?.message ?: "")
            }
        }
    }

    /** Scans the games folder into the library manifest and reports how many entries were found. */
    fun scanGamesFolder(uri: Uri, onResult: (Int) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val imported = container.libraryManifestRepository.scan(uri).size
            withContext(Dispatchers.Main) { onResult(imported) }
        }
    }

    /**
     * Set (or reset, with null) the games location. Optionally moves already-installed
     * games across first, then stores the folder as the games location. With [reimport]
     * the library is restored from a scan of the folder. Reports through [onComplete].
     */
    fun setGamesLocationFolder(
        uri: Uri?,
        copyInstalled: Boolean = false,
        reimport: Boolean = false,
        onComplete: (Boolean, String) -> Unit = { _, _ -> },
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The moving flag is raised only when installed games are actually moved.
            gamesMoving.value = copyInstalled
            val result = runCatching {
                // getOrThrow turns a failed move into an exception, so the new location is never
                // stored and the manifest is not touched when the move fails.
                if (copyInstalled) container.downloadRepository.moveInstalledGames(uri).getOrThrow()
                // A null uri is stored as an empty string, which resets the location.
                container.settingsRepository.setGamesLocationUri(uri?.toString() ?: "")
                // Restore from a scan only when asked and a folder is set; the manifest is
                // rebuilt in every case.
                if (reimport && uri != null) {
                    container.libraryManifestRepository.restore(
                        container.libraryManifestRepository.scan(uri),
                    )
                }
                container.libraryManifestRepository.rebuild()
                // Makes the block yield Unit whatever rebuild returns.
                Unit
            }
            // Runs after runCatching, so the flag is cleared whether the steps succeeded or threw.
            gamesMoving.value = false
            withContext(Dispatchers.Main) {
                onComplete(result.isSuccess, result.exceptionOrNull()?.message ?: "")
            }
        }
    }

    /**
     * Move save data to a new location chosen by the user, recording any failure message
     * in [savedataError]. Reports through [onComplete].
     */
    fun setSavedataLocation(uri: Uri?, onComplete: (Boolean, String) -> Unit = { _, _ -> }) {
        viewModelScope.launch(Dispatchers.IO) {
            savedataMoving.value = true
            // Clears any earlier message so a stale error isn't shown during a new attempt.
            savedataError.value = ""
            val result = container.savedataRepository.changeLocation(uri)
            result.exceptionOrNull()?.let { savedataError.value = it.message ?: "" }
            savedataMoving.value = false
            withContext(Dispatchers.Main) {
                onComplete(result.isSuccess, result.exceptionOrNull()?.message ?: "")
            }
        }
    }

}

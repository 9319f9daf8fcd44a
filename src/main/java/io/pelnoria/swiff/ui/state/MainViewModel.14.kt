package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.repository.AppRelease
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainViewModel(private val container: AppContainer) : ViewModel() {

    fun setDynamicColor(value: Boolean) { viewModelScope.launch { container.settingsRepository.setDynamicColor(value) } }
    fun setDownloadNotifications(value: Boolean) { viewModelScope.launch { container.settingsRepository.setDownloadNotifications(value) } }
    fun setCheckForUpdates(value: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setCheckForUpdates(value)
            if (value) checkAppUpdate()
        }
    }

    fun checkAppUpdate() {
        // A check starts only from Idle, so it never interrupts a check, a shown update, a
        // download or an install already in progress.
        if (appUpdateState.value != AppUpdateState.Idle) return
        viewModelScope.launch(Dispatchers.IO) {
            appUpdateState.value = AppUpdateState.Checking
            // Suspends until settings has emitted a non-null value, so the ignored tag is read
            // from loaded settings.
            val ignoredVersion = settings.filterNotNull().first().ignoredUpdateVersion
            // Any failure from latestRelease becomes null and leaves the state Idle, with no error
            // shown.
            val release = container.updateRepository.latestRelease().getOrNull()
            // A release the user chose to ignore is treated as no update.
            appUpdateState.value = if (release == null || release.tag == ignoredVersion) AppUpdateState.Idle else AppUpdateState.Available(release)
        }
    }

    fun dismissAppUpdate() {
        if (appUpdateState.value is AppUpdateState.Available) appUpdateState.value = AppUpdateState.Idle
    }

    fun ignoreAppUpdate(release: AppRelease) {
        viewModelScope.launch {
            container.settingsRepository.setIgnoredUpdateVersion(release.tag)
            // Idle is set only after the ignored tag is saved, so a later check already skips this
            // release.
            appUpdateState.value = AppUpdateState.Idle
        }
    }

    fun downloadAppUpdate(release: AppRelease) {
        if (appUpdateState.value is AppUpdateState.Downloading) return
        viewModelScope.launch(Dispatchers.IO) {
            // Shows 0 of release.apkSize until the first progress callback reports real numbers.
            appUpdateState.value = AppUpdateState.Downloading(release, 0L, release.apkSize)
            // On failure the release is offered again with the error message, or an empty string
            // if there is none, so it can be retried.
            container.updateRepository.download(release) { downloaded, size ->
                appUpdateState.value = AppUpdateState.Downloading(release, downloaded, size)
            }.fold(
                onSuccess = { file -> appUpdateState.value = AppUpdateState.Downloaded(release, file, true) },
                onFailure = { error -> appUpdateState.value = AppUpdateState.Available(release, error.message.orEmpty()) }
            )
        }
    }

    fun consumeAutomaticUpdateInstall() {
        val current = appUpdateState.value
        if (current is AppUpdateState.Downloaded && current.automaticInstall) {
            appUpdateState.value = current.copy(automaticInstall = false)
        }
    }

    fun markUpdateInstalling() {
        val current = appUpdateState.value as? AppUpdateState.Downloaded ?: return
        appUpdateState.value = AppUpdateState.Installing(current.release, current.file)
    }

    fun updateInstallationReturned() {
        val current = appUpdateState.value as? AppUpdateState.Installing ?: return
        // Returning from the installer keeps the file but clears automaticInstall, so the install
        // is not launched again on its own.
        appUpdateState.value = AppUpdateState.Downloaded(current.release, current.file, false)
    }

    fun cancelDownloadedUpdate() {
        val current = appUpdateState.value
        val file = (current as? AppUpdateState.Downloaded)?.file
            ?: (current as? AppUpdateState.Installing)?.file
        container.updateRepository.deleteDownloaded(file)
        appUpdateState.value = AppUpdateState.Idle
    }

    fun setAutoUpdateDatabases(value: Boolean) { viewModelScope.launch(Dispatchers.IO) { container.settingsRepository.setAutoUpdateDatabases(value) } }
    fun setNotifyDatabaseUpdates(value: Boolean) { viewModelScope.launch { container.settingsRepository.setNotifyDatabaseUpdates(value) } }

    val appUpdateState = MutableStateFlow<AppUpdateState>(AppUpdateState.Idle)
}

package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.runtime.BrowseProxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(private val container: AppContainer) : ViewModel() {

    fun setAskForTipOnStartup(enabled: Boolean) {
        // Fire-and-forget: returns before the setting is stored.
        viewModelScope.launch {
            container.settingsRepository.setAskForTipOnStartup(enabled)
        }
    }

    fun setShowGameOfTheDay(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setShowGameOfTheDay(enabled)
        }
    }

    fun setHideNsfwContent(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setHideNsfwContent(enabled)
        }
    }

    fun setHomeCategories(order: List<String>, hidden: Set<String>) {
        viewModelScope.launch {
            container.settingsRepository.setHomeCategories(order, hidden)
        }
    }

    fun signInDiscord() {
        container.discordAccount.signIn()
    }

    fun signOutDiscord() {
        container.discordAccount.signOut()
    }

    fun dismissDiscordError() {
        container.discordAccount.dismissError()
    }

    fun refreshNewgroundsLogin() {
        newgroundsLoggedIn.value = container.newgroundsRepository.hasLogin()
        newgroundsAccountName.value = container.newgroundsRepository.accountName()
        // No cached profile yields an empty icon path rather than null.
        newgroundsProfileIconPath.value = container.newgroundsRepository.cachedProfile()?.iconPath
            .orEmpty()
    }

    fun refreshNewgroundsAccount() {
        // Runs on IO. Login state is read only after refreshProfile returns, so it reflects
        // whatever that call left in the repository.
        viewModelScope.launch(Dispatchers.IO) {
            val profile = container.newgroundsRepository.refreshProfile()
            newgroundsLoggedIn.value = container.newgroundsRepository.hasLogin()
            // Fall back to the stored account name / cached icon when the fresh profile lacks them.
            newgroundsAccountName.value = profile?.name?.takeIf { it.isNotBlank() }
                ?: container.newgroundsRepository.accountName()
            // A null or blank fresh icon falls back to the cached profile's icon, and to an empty
            // string when there is no cached profile.
            newgroundsProfileIconPath.value = profile?.iconPath.orEmpty().ifBlank {
                container.newgroundsRepository.cachedProfile()?.iconPath.orEmpty()
            }
        }
    }

    fun setNewgroundsAccountName(name: String) {
        container.newgroundsRepository.setAccountName(name)
        // Re-read so the exposed name, flag and icon match what the repository now holds.
        refreshNewgroundsLogin()
    }

    fun markNewgroundsLogin() {
        container.newgroundsRepository.markLogin()
        refreshNewgroundsLogin()
    }

    suspend fun completeNewgroundsV2Login(cookies: String): Boolean {
        val profile = withContext(Dispatchers.IO) {
            container.newgroundsRepository.completeV2Login(cookies)
        }
        // A null profile means the login failed: state is left untouched and the caller gets
        // false.
        if (profile == null) return false
        newgroundsLoggedIn.value = true
        newgroundsAccountName.value = profile.name
        newgroundsProfileIconPath.value = profile.iconPath
        return true
    }

    suspend fun completeNewgroundsLegacyLogin(cookies: String): Boolean {
        val profile = withContext(Dispatchers.IO) {
            container.newgroundsRepository.completeLegacyLogin(cookies)
        }
        if (profile == null) return false
        newgroundsLoggedIn.value = true
        newgroundsAccountName.value = profile.name
        newgroundsProfileIconPath.value = profile.iconPath
        return true
    }

    /**
     * Builds a new proxy on every call, with null as its second argument.
     */
    fun newgroundsLoginProxy(): BrowseProxy = BrowseProxy(
        container.httpClient,
        null,
        container.newgroundsRepository,
    )

}

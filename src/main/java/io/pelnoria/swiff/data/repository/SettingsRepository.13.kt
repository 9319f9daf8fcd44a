package io.pelnoria.swiff.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import io.pelnoria.swiff.data.logging.AppLogLevel

// The suspend setters of the SettingsRepository class, which write individual preference
// values (Newgrounds options, in-game popups, saving indicator, home categories,
// developer settings, logs folder and log level) to the settings store.
// Members used here but declared elsewhere:
// val Context.settingsStore: DataStore<Preferences>
// the preference keys newgroundsGamesIntegrationKey, newgroundsOfficialGamepadLayoutKey,
// newgroundsUpdateGameInformationKey, inGamePopupsKey, inGamePopupPositionKey,
// savingIndicatorKey, homeCategoryOrderKey, hiddenHomeCategoriesKey, developerSettingsKey,
// logsFolderUriKey and logLevelKey
class SettingsRepository(private val context: Context) {

    private companion object {
        // Unit separator placed between the stored category names
        private const val separator = "\u001F"
    }

    /**
     * Each edit suspends until the store has written the change and touches only its own key,
     * leaving other settings unchanged.
     */
    suspend fun setNewgroundsGamesIntegration(enabled: Boolean) {
        context.settingsStore.edit { it[newgroundsGamesIntegrationKey] = enabled }
    }

    suspend fun setNewgroundsOfficialGamepadLayout(enabled: Boolean) {
        context.settingsStore.edit { it[newgroundsOfficialGamepadLayoutKey] = enabled }
    }

    suspend fun setNewgroundsUpdateGameInformation(enabled: Boolean) {
        context.settingsStore.edit { it[newgroundsUpdateGameInformationKey] = enabled }
    }

    suspend fun setInGamePopups(enabled: Boolean) {
        context.settingsStore.edit { it[inGamePopupsKey] = enabled }
    }

    suspend fun setInGamePopupPosition(position: String) {
        context.settingsStore.edit { it[inGamePopupPositionKey] = position }
    }

    suspend fun setSavingIndicator(enabled: Boolean) {
        context.settingsStore.edit { it[savingIndicatorKey] = enabled }
    }

    suspend fun setHomeCategories(order: List<String>, hidden: Set<String>) {
        // Both keys change in one edit, so the order and the hidden set are committed together and
        // no reader sees one updated without the other.
        context.settingsStore.edit {
            it[homeCategoryOrderKey] = order.joinToString(separator)
            it[hiddenHomeCategoriesKey] = hidden.joinToString(separator)
        }
    }

    suspend fun setDeveloperSettings(enabled: Boolean) {
        context.settingsStore.edit { it[developerSettingsKey] = enabled }
    }

    suspend fun setLogsFolderUri(uri: String) {
        context.settingsStore.edit { it[logsFolderUriKey] = uri }
    }

    /**
     * The level is stored by its id.
     */
    suspend fun setLogLevel(level: AppLogLevel) {
        context.settingsStore.edit { it[logLevelKey] = level.id }
    }
}

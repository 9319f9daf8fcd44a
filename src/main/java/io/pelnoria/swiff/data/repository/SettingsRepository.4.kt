package io.pelnoria.swiff.data.repository

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Writes user settings to settingsStore, one key per call.
 */
class SettingsRepository(private val context: Context) {

    /**
     * These key names are persisted. Renaming one leaves earlier values stored under the old name
     * and unread.
     */
    private val notifyDatabaseUpdatesKey = booleanPreferencesKey("notify_database_updates")
    private val autoUpdateDatabasesKey = booleanPreferencesKey("auto_update_databases")
    /**
     * The stored name "ask_tip_on_startup" does not match the property name, and only the string
     * is saved on disk. Aligning the two would lose every user's saved value.
     */
    private val askForTipOnStartupKey = booleanPreferencesKey("ask_tip_on_startup")
    private val showGameOfTheDayKey = booleanPreferencesKey("show_game_of_the_day")
    private val hideNsfwContentKey = booleanPreferencesKey("hide_nsfw_content")
    
    /**
     * Key for whether the database refresh notice has been dismissed.
     */
    private val databaseRefreshDismissedKey = booleanPreferencesKey("database_refresh_dismissed")
    private val hidePlaylistGamesFromLibraryKey = booleanPreferencesKey("hide_playlist_games_from_library")
    private val saveMyLikesOnLibraryKey = booleanPreferencesKey("save_my_likes_on_library")
    /**
     * Theme mode and accent color are saved exactly as passed, with no check here, so readers must
     * cope with unexpected strings.
     */
    private val themeModeKey = stringPreferencesKey("theme_mode")
    private val accentColorKey = stringPreferencesKey("accent_color")

    /**
     * Stores whether the database refresh notice has been dismissed.
     */
    suspend fun setDatabaseRefreshDismissed(dismissed: Boolean) {
        // Each setter runs its own edit, which suspends until the write completes. Two settings
        // changed one after another are therefore not applied together as one change.
        context.settingsStore.edit { preferences ->
            preferences[databaseRefreshDismissedKey] = dismissed
        }
    }

    /**
     * Stores whether to notify about database updates.
     */
    suspend fun setNotifyDatabaseUpdates(enabled: Boolean) {
        context.settingsStore.edit { preferences ->
            preferences[notifyDatabaseUpdatesKey] = enabled
        }
    }

    /**
     * Stores whether databases are updated automatically.
     */
    suspend fun setAutoUpdateDatabases(enabled: Boolean) {
        context.settingsStore.edit { preferences ->
            preferences[autoUpdateDatabasesKey] = enabled
        }
    }

    /**
     * Stores whether to ask for a tip on startup.
     */
    suspend fun setAskForTipOnStartup(enabled: Boolean) {
        context.settingsStore.edit { preferences ->
            preferences[askForTipOnStartupKey] = enabled
        }
    }

    /**
     * Stores whether the Game of the Day is shown.
     */
    suspend fun setShowGameOfTheDay(enabled: Boolean) {
        context.settingsStore.edit { preferences ->
            preferences[showGameOfTheDayKey] = enabled
        }
    }

    /**
     * Stores whether NSFW content is hidden.
     */
    suspend fun setHideNsfwContent(enabled: Boolean) {
        context.settingsStore.edit { preferences ->
            preferences[hideNsfwContentKey] = enabled
        }
    }
    /**
     * Stores whether playlist games are hidden from the library.
     */
    suspend fun setHidePlaylistGamesFromLibrary(enabled: Boolean) {
        context.settingsStore.edit { preferences ->
            preferences[hidePlaylistGamesFromLibraryKey] = enabled
        }
    }
    /**
     * Stores whether likes are saved on the library.
     */
    suspend fun setSaveMyLikesOnLibrary(enabled: Boolean) {
        context.settingsStore.edit { preferences ->
            preferences[saveMyLikesOnLibraryKey] = enabled
        }
    }

    /**
     * Stores the preferred theme mode.
     */
    suspend fun setThemeMode(mode: String) {
        context.settingsStore.edit { preferences ->
            preferences[themeModeKey] = mode
        }
    }

    /**
     * Stores the selected accent color.
     */
    suspend fun setAccentColor(color: String) {
        context.settingsStore.edit { preferences ->
            preferences[accentColorKey] = color
        }
    }

}

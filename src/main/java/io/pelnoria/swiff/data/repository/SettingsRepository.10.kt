package io.pelnoria.swiff.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

// Suspend setters that write single boolean and string preference values to the settings store.
class SettingsRepository(private val context: Context) {

    /**
     * These key names are what is persisted on disk, so renaming one makes any previously stored
     * value unreachable under the new name.
     */
    private val onlyShowGameContentKey: Preferences.Key<Boolean> = booleanPreferencesKey("only_show_game_content")
    private val trackPlayingTimeKey: Preferences.Key<Boolean> = booleanPreferencesKey("track_playing_time")
    private val enableRichPresenceKey: Preferences.Key<Boolean> = booleanPreferencesKey("enable_rich_presence")
    private val notifyFriendUpdatesKey: Preferences.Key<Boolean> = booleanPreferencesKey("notify_friend_updates")
    private val allowNetworkConnectionsKey: Preferences.Key<Boolean> = booleanPreferencesKey("allow_network_connections")
    private val injectFlashRuntimeKey: Preferences.Key<Boolean> = booleanPreferencesKey("inject_flash_runtime")
    private val injectShockwaveRuntimeKey: Preferences.Key<Boolean> = booleanPreferencesKey("inject_shockwave_runtime")
    private val injectUnityRuntimeKey: Preferences.Key<Boolean> = booleanPreferencesKey("inject_unity_runtime")
    /**
     * The "injected_" string keys differ from the "inject_" boolean keys, so each runtime has its
     * own stored value for each type.
     */
    private val injectedFlashPlayerKey: Preferences.Key<String> = stringPreferencesKey("injected_flash_player")
    private val injectedShockwaveRuntimeKey: Preferences.Key<String> = stringPreferencesKey("injected_shockwave_runtime")

    /**
     * Each setter runs its own DataStore edit, which returns once the write is committed and
     * throws if it fails. Calling two setters therefore gives two separate commits, not one atomic
     * change.
     */
    suspend fun setOnlyShowGameContent(enabled: Boolean) {
        context.settingsStore.edit { it[onlyShowGameContentKey] = enabled }
    }

    suspend fun setTrackPlayingTime(enabled: Boolean) {
        context.settingsStore.edit { it[trackPlayingTimeKey] = enabled }
    }

    suspend fun setEnableRichPresence(enabled: Boolean) {
        context.settingsStore.edit { it[enableRichPresenceKey] = enabled }
    }

    suspend fun setNotifyFriendUpdates(enabled: Boolean) {
        context.settingsStore.edit { it[notifyFriendUpdatesKey] = enabled }
    }

    suspend fun setAllowNetworkConnections(enabled: Boolean) {
        context.settingsStore.edit { it[allowNetworkConnectionsKey] = enabled }
    }

    suspend fun setInjectFlashRuntime(enabled: Boolean) {
        context.settingsStore.edit { it[injectFlashRuntimeKey] = enabled }
    }

    suspend fun setInjectShockwaveRuntime(enabled: Boolean) {
        context.settingsStore.edit { it[injectShockwaveRuntimeKey] = enabled }
    }

    suspend fun setInjectUnityRuntime(enabled: Boolean) {
        context.settingsStore.edit { it[injectUnityRuntimeKey] = enabled }
    }

    /**
     * The value is stored exactly as passed, including an empty string.
     */
    suspend fun setInjectedFlashPlayer(value: String) {
        context.settingsStore.edit { it[injectedFlashPlayerKey] = value }
    }

    suspend fun setInjectedShockwaveRuntime(value: String) {
        context.settingsStore.edit { it[injectedShockwaveRuntimeKey] = value }
    }

}

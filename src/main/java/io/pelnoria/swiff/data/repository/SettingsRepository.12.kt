package io.pelnoria.swiff.data.repository

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import io.pelnoria.swiff.domain.CatalogPlatform

// Stores user settings in the preferences settings store.
class SettingsRepository(private val context: Context) {

    /**
     * These key strings are what is stored on disk, so renaming one makes previously saved values
     * unreadable under the new name.
     */
    private val remotePlayAllowVideoKey = booleanPreferencesKey("remote_play_allow_video")
    private val remotePlayAllowMouseKey = booleanPreferencesKey("remote_play_allow_mouse")
    private val remotePlayAllowKeyboardKey = booleanPreferencesKey("remote_play_allow_keyboard")
    private val remotePlayAllowAudioKey = booleanPreferencesKey("remote_play_allow_audio")
    private val lastDbSyncKey = longPreferencesKey("last_db_sync")
    private val frontendSyncUriKey = stringPreferencesKey("frontend_sync_uri")
    /**
     * Keys are built from the enum entry name, so a platform named FOO maps to "last_db_sync_FOO".
     * Renaming or removing an entry orphans its stored value.
     */
    private val lastDbSyncKeys =
        CatalogPlatform.entries.associateWith { longPreferencesKey("last_db_sync_${it.name}") }
    private val frontendSyncUriKeys =
        CatalogPlatform.entries.associateWith { stringPreferencesKey("frontend_sync_uri_${it.name}") }
    private val j2meCatalogSignatureKey = stringPreferencesKey("j2me_catalog_signature")
    private val gamesLocationUriKey = stringPreferencesKey("games_location_uri")
    private val savedataLocationUriKey = stringPreferencesKey("savedata_location_uri")

    /**
     * Each edit suspends until the change is written, so callers can rely on it being persisted
     * once this returns.
     */
    suspend fun setRemotePlayAllowVideo(enabled: Boolean) {
        context.settingsStore.edit { it[remotePlayAllowVideoKey] = enabled }
    }

    suspend fun setRemotePlayAllowMouse(enabled: Boolean) {
        context.settingsStore.edit { it[remotePlayAllowMouseKey] = enabled }
    }

    suspend fun setRemotePlayAllowKeyboard(enabled: Boolean) {
        context.settingsStore.edit { it[remotePlayAllowKeyboardKey] = enabled }
    }

    suspend fun setRemotePlayAllowAudio(enabled: Boolean) {
        context.settingsStore.edit { it[remotePlayAllowAudioKey] = enabled }
    }

    suspend fun setLastDbSync(platform: CatalogPlatform, time: Long) {
        context.settingsStore.edit {
            it.setForPlatform(lastDbSyncKeys, lastDbSyncKey, platform, time)
        }
    }

    suspend fun setFrontendSyncUri(platform: CatalogPlatform, uri: String) {
        context.settingsStore.edit {
            it.setForPlatform(frontendSyncUriKeys, frontendSyncUriKey, platform, uri)
        }
    }

    suspend fun clearFrontendSyncUris() {
        // Every platform is rewritten inside one edit, so the store never holds a mix of cleared
        // and uncleared sync URIs.
        context.settingsStore.edit { preferences ->
            CatalogPlatform.entries.forEach { platform ->
                preferences.setForPlatform(frontendSyncUriKeys, frontendSyncUriKey, platform, "")
            }
        }
    }

    suspend fun setJ2meCatalogSignature(signature: String) {
        context.settingsStore.edit { it[j2meCatalogSignatureKey] = signature }
    }

    suspend fun setGamesLocationUri(uri: String) {
        context.settingsStore.edit { it[gamesLocationUriKey] = uri }
    }

    suspend fun setSavedataLocationUri(uri: String) {
        context.settingsStore.edit { it[savedataLocationUriKey] = uri }
    }
}

package io.pelnoria.swiff.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

/**
 * Each setter writes one key in its own edit call, so every change commits separately; updating
 * two settings means two transactions.
 */
class SettingsRepository(private val context: Context) {
    val lockMouseToGameKey: Preferences.Key<Boolean>
    val allowRemotePlayJoinKey: Preferences.Key<Boolean>
    val remotePlayEnabledKey: Preferences.Key<Boolean>
    val remotePlayJoinModeKey: Preferences.Key<String>
    val remotePlayGuestLimitKey: Preferences.Key<String>
    val remotePlayMaxFramerateKey: Preferences.Key<String>
    val remotePlayQualityKey: Preferences.Key<String>
    val remotePlayDisplayNameKey: Preferences.Key<String>
    /**
     * Private, unlike the other keys, so this value is reached only through gotdCheckedDate and
     * setGotdCheckedDate.
     */
    private val gotdCheckedDateKey: Preferences.Key<String>

    suspend fun setLockMouseToGame(enabled: Boolean) {
        context.settingsStore.edit { it[lockMouseToGameKey] = enabled }
    }

    suspend fun setAllowRemotePlayJoin(enabled: Boolean) {
        context.settingsStore.edit { it[allowRemotePlayJoinKey] = enabled }
    }

    suspend fun setRemotePlayEnabled(enabled: Boolean) {
        context.settingsStore.edit { it[remotePlayEnabledKey] = enabled }
    }

    /**
     * Stored exactly as passed; no check on the value happens here.
     */
    suspend fun setRemotePlayJoinMode(value: String) {
        context.settingsStore.edit { it[remotePlayJoinModeKey] = value }
    }

    suspend fun setRemotePlayGuestLimit(value: String) {
        context.settingsStore.edit { it[remotePlayGuestLimitKey] = value }
    }

    suspend fun setRemotePlayMaxFramerate(value: String) {
        context.settingsStore.edit { it[remotePlayMaxFramerateKey] = value }
    }

    suspend fun setRemotePlayQuality(value: String) {
        context.settingsStore.edit { it[remotePlayQualityKey] = value }
    }

    // Returns an empty string when no date has been stored yet.
    suspend fun gotdCheckedDate(): String {
        // first() reads one snapshot and stops collecting, so the result reflects the stored value
        // at call time only, not later writes.
        return context.settingsStore.data.first()[gotdCheckedDateKey] ?: ""
    }

    suspend fun setGotdCheckedDate(value: String) {
        context.settingsStore.edit { it[gotdCheckedDateKey] = value }
    }

    suspend fun setRemotePlayDisplayName(value: String) {
        context.settingsStore.edit { it[remotePlayDisplayNameKey] = value }
    }
}

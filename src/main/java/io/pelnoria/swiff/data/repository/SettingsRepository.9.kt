package io.pelnoria.swiff.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

// Suspend setters that write the dual-screen and exit-confirmation preferences into the
// settings store.
class SettingsRepository(
    private val context: Context,
    private val confirmExitKey: Preferences.Key<Boolean>,
    private val dualScreenDisplayKey: Preferences.Key<String>,
    private val dualScreenShowClockKey: Preferences.Key<Boolean>,
    private val dualScreenClockFormatKey: Preferences.Key<String>,
    private val dualScreenShowBatteryKey: Preferences.Key<Boolean>,
    private val dualScreenShowBatteryPercentageKey: Preferences.Key<Boolean>,
    private val dualScreenDimKey: Preferences.Key<Boolean>,
    private val dualScreenQuickMenuOnSecondaryKey: Preferences.Key<Boolean>,
    private val dualScreenShowQuickMenuButtonKey: Preferences.Key<Boolean>,
    private val dualScreenShowInputButtonKey: Preferences.Key<Boolean>,
) {
    /**
     * The string is stored exactly as given, with no check against known displays, so readers must
     * cope with any value.
     */
    suspend fun setDualScreenDisplay(value: String) {
        // edit runs one read-modify-write transaction and suspends until the change is on disk. A
        // failed write throws to the caller and leaves the stored value as it was. Only this key
        // changes, so concurrent setters for other keys don't overwrite each other.
        context.settingsStore.edit { it[dualScreenDisplayKey] = value }
    }

    suspend fun setDualScreenShowClock(enabled: Boolean) {
        context.settingsStore.edit { it[dualScreenShowClockKey] = enabled }
    }

    /**
     * The format string is likewise stored unvalidated.
     */
    suspend fun setDualScreenClockFormat(value: String) {
        context.settingsStore.edit { it[dualScreenClockFormatKey] = value }
    }

    suspend fun setDualScreenShowBattery(enabled: Boolean) {
        context.settingsStore.edit { it[dualScreenShowBatteryKey] = enabled }
    }

    suspend fun setDualScreenShowBatteryPercentage(enabled: Boolean) {
        context.settingsStore.edit { it[dualScreenShowBatteryPercentageKey] = enabled }
    }

    suspend fun setDualScreenDim(enabled: Boolean) {
        context.settingsStore.edit { it[dualScreenDimKey] = enabled }
    }

    suspend fun setDualScreenQuickMenuOnSecondary(enabled: Boolean) {
        context.settingsStore.edit { it[dualScreenQuickMenuOnSecondaryKey] = enabled }
    }

    suspend fun setDualScreenShowQuickMenuButton(enabled: Boolean) {
        context.settingsStore.edit { it[dualScreenShowQuickMenuButtonKey] = enabled }
    }

    suspend fun setDualScreenShowInputButton(enabled: Boolean) {
        context.settingsStore.edit { it[dualScreenShowInputButtonKey] = enabled }
    }

    suspend fun setConfirmExit(enabled: Boolean) {
        context.settingsStore.edit { it[confirmExitKey] = enabled }
    }
}

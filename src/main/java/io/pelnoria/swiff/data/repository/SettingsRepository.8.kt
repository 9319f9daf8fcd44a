package io.pelnoria.swiff.data.repository

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import org.json.JSONObject

/**
 * Stored as a device's layout when it has no compatible layout, so an explicit "none" stays
 * distinct from a device with no entry at all.
 */
private const val NO_COMPATIBLE_GAMEPAD_LAYOUT_SELECTION = "__none_input_layout__"

class SettingsRepository(private val context: Context) {

    private val onboardingAcceptedKey = booleanPreferencesKey("onboardingAccepted")
    private val defaultOnScreenLayoutIdKey = stringPreferencesKey("defaultOnScreenLayoutId")
    private val defaultGamepadLayoutIdKey = stringPreferencesKey("defaultGamepadLayoutId")
    private val gamepadDeviceLayoutIdsKey = stringPreferencesKey("gamepadDeviceLayoutIds")
    private val allowedOrientationsKey = stringPreferencesKey("allowedOrientations")
    private val gameAlignmentKey = stringPreferencesKey("gameAlignment")
    private val avoidDisplayCutoutKey = booleanPreferencesKey("avoidDisplayCutout")
    private val gameBackgroundKey = stringPreferencesKey("gameBackground")
    private val quickPanelPausesContentKey = booleanPreferencesKey("quickPanelPausesContent")
    private val dualScreenIntegrationKey = booleanPreferencesKey("dualScreenIntegration")

    suspend fun setDefaultOnScreenLayoutId(id: String) {
        context.settingsStore.edit { preferences ->
            preferences[defaultOnScreenLayoutIdKey] = id
        }
    }

    suspend fun setDefaultGamepadLayoutId(id: String) {
        context.settingsStore.edit { preferences ->
            preferences[defaultGamepadLayoutIdKey] = id
        }
    }

    /**
     * All devices share one preference holding a JSON object keyed by descriptor; a repeated
     * descriptor overwrites its earlier entry.
     */
    suspend fun setGamepadDeviceLayoutId(descriptor: String, id: String?) {
        context.settingsStore.edit { preferences ->
            val map = JSONObject(preferences[gamepadDeviceLayoutIdsKey].orEmpty().ifBlank { "{}" })
            // A null or blank id records the "none" marker instead of removing the descriptor.
            map.put(descriptor, id?.takeIf { it.isNotBlank() } ?: NO_COMPATIBLE_GAMEPAD_LAYOUT_SELECTION)
            preferences[gamepadDeviceLayoutIdsKey] = map.toString()
        }
    }

    /**
     * Fills only missing defaults, in one edit, so a layout the user already chose is never
     * overwritten.
     */
    suspend fun selectDefaultInputLayoutsForFreshInstall() {
        context.settingsStore.edit { preferences ->
            // A store that has seen onboarding is not a fresh install.
            if (preferences.contains(onboardingAcceptedKey)) return@edit
            if (defaultOnScreenLayoutIdKey !in preferences) {
                preferences[defaultOnScreenLayoutIdKey] = "default_on_screen"
            }
            if (defaultGamepadLayoutIdKey !in preferences) {
                preferences[defaultGamepadLayoutIdKey] = "default_gamepad"
            }
        }
    }

    suspend fun setAllowedOrientations(value: String) {
        context.settingsStore.edit { preferences ->
            preferences[allowedOrientationsKey] = value
        }
    }

    suspend fun setGameAlignment(value: String) {
        context.settingsStore.edit { preferences ->
            preferences[gameAlignmentKey] = value
        }
    }

    suspend fun setAvoidDisplayCutout(enabled: Boolean) {
        context.settingsStore.edit { preferences ->
            preferences[avoidDisplayCutoutKey] = enabled
        }
    }

    suspend fun setGameBackground(value: String) {
        context.settingsStore.edit { preferences ->
            preferences[gameBackgroundKey] = value
        }
    }

    suspend fun setQuickPanelPausesContent(enabled: Boolean) {
        context.settingsStore.edit { preferences ->
            preferences[quickPanelPausesContentKey] = enabled
        }
    }

    suspend fun setDualScreenIntegration(enabled: Boolean) {
        context.settingsStore.edit { preferences ->
            preferences[dualScreenIntegrationKey] = enabled
        }
    }
}

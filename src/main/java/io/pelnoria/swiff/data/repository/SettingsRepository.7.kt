package io.pelnoria.swiff.data.repository

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Each setter writes one key in its own edit call, so two settings changed together are saved as
 * two separate writes.
 */
class SettingsRepository(private val context: Context) {

    /**
     * These key strings are the names already stored on the device; renaming one leaves the old
     * stored value unread.
     */
    private val mouseModeKey = stringPreferencesKey("mouse_mode")
    private val mouseSensitivityKey = floatPreferencesKey("mouse_sensitivity")
    private val showVirtualMouseKey = booleanPreferencesKey("show_virtual_mouse")
    private val virtualMouseSizeKey = floatPreferencesKey("virtual_mouse_size")
    private val showOnScreenLayoutKey = booleanPreferencesKey("show_on_screen_layout")
    private val showOnScreenLayoutWithGamepadKey = booleanPreferencesKey("show_on_screen_layout_with_gamepad")
    private val onScreenLayoutOpacityKey = floatPreferencesKey("on_screen_layout_opacity")
    private val autoHideOnScreenLayoutKey = booleanPreferencesKey("auto_hide_on_screen_layout")
    private val directGamepadInputKey = booleanPreferencesKey("direct_gamepad_input")
    private val enableDiagonalInputMappingKey = booleanPreferencesKey("enable_diagonal_input_mapping")

    /**
     * The mode string is stored as given, with no check against a fixed set.
     */
    suspend fun setMouseMode(mode: String) {
        context.getSettingsStore().edit { it[mouseModeKey] = mode }
    }

    suspend fun setMouseSensitivity(sensitivity: Float) {
        // Out-of-range input is clamped, not rejected: 7.0 is stored as 5.0 and 0.2 as 0.5.
        context.getSettingsStore().edit { it[mouseSensitivityKey] = sensitivity.coerceIn(0.5f, 5.0f) }
    }

    suspend fun setShowVirtualMouse(enabled: Boolean) {
        context.getSettingsStore().edit { it[showVirtualMouseKey] = enabled }
    }

    suspend fun setVirtualMouseSize(size: Float) {
        // Clamped to 0.75–2.0, so 3.0 is stored as 2.0.
        context.getSettingsStore().edit { it[virtualMouseSizeKey] = size.coerceIn(0.75f, 2.0f) }
    }

    suspend fun setShowOnScreenLayout(enabled: Boolean) {
        context.getSettingsStore().edit { it[showOnScreenLayoutKey] = enabled }
    }

    suspend fun setShowOnScreenLayoutWithGamepad(enabled: Boolean) {
        context.getSettingsStore().edit { it[showOnScreenLayoutWithGamepadKey] = enabled }
    }

    suspend fun setOnScreenLayoutOpacity(value: Float) {
        // The floor is 0.01, so a request for 0 is stored as 0.01, never 0.
        context.getSettingsStore().edit { it[onScreenLayoutOpacityKey] = value.coerceIn(0.01f, 1.0f) }
    }

    suspend fun setAutoHideOnScreenLayout(enabled: Boolean) {
        context.getSettingsStore().edit { it[autoHideOnScreenLayoutKey] = enabled }
    }

    suspend fun setDirectGamepadInput(enabled: Boolean) {
        context.getSettingsStore().edit { it[directGamepadInputKey] = enabled }
    }

    suspend fun setEnableDiagonalInputMapping(enabled: Boolean) {
        context.getSettingsStore().edit { it[enableDiagonalInputMappingKey] = enabled }
    }

}

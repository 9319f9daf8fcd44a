package io.pelnoria.swiff.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import io.pelnoria.swiff.domain.CatalogPlatform

private val Context.settingsStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

private val legacyPlatformKeyOwners = listOf(CatalogPlatform.FLASH, CatalogPlatform.HTML5)

/**
 * A per-platform key wins. Without one, only FLASH and HTML5 fall back to the shared legacy key;
 * other platforms get default.
 */
private fun <T : Any> Preferences.byPlatform(
    map: Map<CatalogPlatform, Preferences.Key<T>>,
    legacy: Preferences.Key<T>,
    default: T,
): Map<CatalogPlatform, T> = CatalogPlatform.entries.associateWith { platform ->
    map[platform]?.let { this[it] } ?: (this[legacy].takeIf { platform in legacyPlatformKeyOwners } ?: default)
}

private fun <T : Any> MutablePreferences.setForPlatform(
    map: Map<CatalogPlatform, Preferences.Key<T>>,
    legacy: Preferences.Key<T>,
    platform: CatalogPlatform,
    value: T,
) {
    // Read once up front, since the loop below writes only per-platform keys.
    val previousLegacy = this[legacy]
    // Platforms other than the target keep their value: a legacy owner with no own key gets the
    // legacy value copied into its key.
    for ((storedPlatform, key) in map) {
        if (storedPlatform == platform) {
            this[key] = value
        } else {
            (this[key] ?: previousLegacy.takeIf { storedPlatform in legacyPlatformKeyOwners })?.let { this[key] = it }
        }
    }
}

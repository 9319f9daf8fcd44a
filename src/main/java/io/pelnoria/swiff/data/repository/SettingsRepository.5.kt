package io.pelnoria.swiff.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import io.pelnoria.swiff.domain.decodeRuntimeVariants
import io.pelnoria.swiff.domain.encodeRuntimeVariants
import io.pelnoria.swiff.domain.webUserAgent
import io.pelnoria.swiff.linux.wine.RuntimePerformanceProfile

// Preferences store that holds the user settings.
val Context.settingsStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * Each setter writes its key in its own suspending DataStore edit and returns nothing.
 */
class SettingsRepository(private val context: Context) {

    suspend fun setPureBlack(enabled: Boolean) {
        context.settingsStore.edit { prefs ->
            prefs[pureBlackKey] = enabled
        }
    }

    suspend fun setUseSystemFont(enabled: Boolean) {
        context.settingsStore.edit { prefs ->
            prefs[useSystemFontKey] = enabled
        }
    }

    suspend fun setGamesLayout(layout: String) {
        context.settingsStore.edit { prefs ->
            // Unknown layouts fall back to "card".
            prefs[gamesLayoutKey] = layout.takeIf { it == "card" || it == "list" || it == "capsule" } ?: "card"
        }
    }

    suspend fun setBlockAds(enabled: Boolean) {
        context.settingsStore.edit { prefs ->
            prefs[blockAdsKey] = enabled
        }
    }

    suspend fun setBlockUrlRedirections(enabled: Boolean) {
        context.settingsStore.edit { prefs ->
            prefs[blockUrlRedirectionsKey] = enabled
        }
    }

    // Stores the id that webUserAgent resolves, not the raw argument, so the saved value is
    // whatever that lookup maps id to.
    suspend fun setWebViewUserAgent(id: String) {
        context.settingsStore.edit { prefs ->
            prefs[webViewUserAgentKey] = webUserAgent(id).id
        }
    }

    suspend fun setPerformanceProfile(profile: RuntimePerformanceProfile) {
        context.settingsStore.edit { prefs ->
            prefs[performanceProfileKey] = profile.id
        }
    }

    // The decode, change and re-encode happen inside one edit transaction, and DataStore runs
    // edits one at a time, so two concurrent calls for different runtimes both keep their entries.
    suspend fun setRuntimeVariant(runtimeId: String, variantId: String) {
        context.settingsStore.edit { prefs ->
            val current = decodeRuntimeVariants(prefs[runtimeVariantsKey])
            // A blank variant id removes the runtime's entry.
            val updated = if (variantId.isBlank()) current - runtimeId else current + (runtimeId to variantId)
            prefs[runtimeVariantsKey] = encodeRuntimeVariants(updated)
        }
    }

    // Stored as given, with no validation, unlike the layout setting.
    suspend fun setGameResolution(resolution: String) {
        context.settingsStore.edit { prefs ->
            prefs[gameResolutionKey] = resolution
        }
    }

    suspend fun setStretchResolution(enabled: Boolean) {
        context.settingsStore.edit { prefs ->
            prefs[stretchResolutionKey] = enabled
        }
    }
}

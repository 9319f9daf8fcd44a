package io.pelnoria.swiff.data.repository

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import io.pelnoria.swiff.domain.CatalogPlatform

/**
 * Keeps app settings and catalog database sync state in the settings store.
 */
class SettingsRepository(private val context: Context) {

    // ── Keys ──────────────────────────────────────────────────────────────────

    private val onboardingAcceptedKey = booleanPreferencesKey("onboarding_accepted")
    private val dynamicColorKey       = booleanPreferencesKey("dynamic_color")
    private val downloadNotificationsKey = booleanPreferencesKey("download_notifications_enabled")
    private val checkForUpdatesKey = booleanPreferencesKey("check_for_updates")
    private val ignoredUpdateVersionKey = stringPreferencesKey("ignored_update_version")
    private val lastDbSyncKey         = longPreferencesKey("last_db_sync")
    private val databaseReadyKey      = booleanPreferencesKey("database_ready")
    /**
     * Per-platform keys are built from storageKey, for example "last_db_sync_" plus it. Renaming a
     * storageKey leaves the old stored values unread.
     */
    private val lastDbSyncKeys = CatalogPlatform.values().associateWith {
        longPreferencesKey("last_db_sync_${it.storageKey}")
    }
    private val databaseReadyKeys = CatalogPlatform.values().associateWith {
        booleanPreferencesKey("database_ready_${it.storageKey}")
    }
    private val j2meCatalogSignatureKey = stringPreferencesKey("j2me_catalog_signature")
    private val dbSyncCheckpointAfterIdKey    = stringPreferencesKey("db_sync_checkpoint_after_id")
    private val dbSyncCheckpointCursorsKey    = stringPreferencesKey("db_sync_checkpoint_cursors")
    private val dbSyncCheckpointModulesKey    = stringPreferencesKey("db_sync_checkpoint_modules")
    private val dbSyncCheckpointBeforeKey     = longPreferencesKey("db_sync_checkpoint_before")
    private val dbSyncCheckpointAfterKey      = longPreferencesKey("db_sync_checkpoint_after")

    // ── Writes ────────────────────────────────────────────────────────────────

    suspend fun markDatabaseReady(platform: CatalogPlatform) {
        context.settingsStore.edit { prefs ->
            prefs.setForPlatform(databaseReadyKeys, databaseReadyKey, platform, true)
        }
    }

    suspend fun clearDatabaseState(platform: CatalogPlatform) {
        // The ready flag and the last-sync time are reset in one edit, so the store never holds
        // one reset without the other.
        context.settingsStore.edit { prefs ->
            prefs.setForPlatform(databaseReadyKeys, databaseReadyKey, platform, false)
            prefs.setForPlatform(lastDbSyncKeys, lastDbSyncKey, platform, 0L)
            // Only a J2ME reset drops the J2ME catalog signature. Other platforms leave it in
            // place.
            if (platform == CatalogPlatform.J2ME) prefs.remove(j2meCatalogSignatureKey)
        }
    }

    /**
     * The lists are stored as comma-joined strings, so an element that itself contains a comma
     * cannot be told apart from two elements.
     */
    suspend fun saveDbSyncCheckpoint(checkpoint: DbSyncCheckpoint) {
        // All checkpoint fields are written in a single edit, so a checkpoint is stored whole or
        // not at all.
        context.settingsStore.edit { prefs ->
            prefs[dbSyncCheckpointCursorsKey] = checkpoint.cursors
                .joinToString(",")
            prefs[dbSyncCheckpointBeforeKey] = checkpoint.before
            prefs[dbSyncCheckpointAfterKey]  = checkpoint.after
            prefs[dbSyncCheckpointModulesKey] = checkpoint.modules
                .joinToString(",")
        }
    }

    /**
     * Removes every checkpoint entry, after-id included, in one edit.
     */
    suspend fun clearDbSyncCheckpoint() {
        context.settingsStore.edit { prefs ->
            prefs.remove(dbSyncCheckpointAfterIdKey)
            prefs.remove(dbSyncCheckpointCursorsKey)
            prefs.remove(dbSyncCheckpointBeforeKey)
            prefs.remove(dbSyncCheckpointAfterKey)
            prefs.remove(dbSyncCheckpointModulesKey)
        }
    }

    /**
     * This class only ever sets the flag to true. Nothing here sets it back.
     */
    suspend fun setOnboardingAccepted() {
        context.settingsStore.edit { prefs -> prefs[onboardingAcceptedKey] = true }
    }

    suspend fun setDynamicColor(enabled: Boolean) {
        context.settingsStore.edit { prefs -> prefs[dynamicColorKey] = enabled }
    }

    suspend fun setDownloadNotifications(enabled: Boolean) {
        context.settingsStore.edit { prefs -> prefs[downloadNotificationsKey] = enabled }
    }

    suspend fun setCheckForUpdates(enabled: Boolean) {
        context.settingsStore.edit { prefs -> prefs[checkForUpdatesKey] = enabled }
    }

    /**
     * Only one ignored version is kept. A new call replaces the previous one.
     */
    suspend fun setIgnoredUpdateVersion(version: String) {
        context.settingsStore.edit { prefs -> prefs[ignoredUpdateVersionKey] = version }
    }
}

/*
 * Persists the app's user settings and catalog sync state in one Preferences DataStore named
 * "settings", declared once at top level so all instances use the same store. Reads go through the
 * settings flow, which hands each store snapshot to SettingsCollector together with this
 * repository so it can resolve the key fields into an AppSettings. Each write is a single edit
 * transaction, so keys changed together, such as a platform's ready flag and sync time, change
 * atomically. Several setters clamp, validate or JSON-encode a value before storing it. Catalog
 * sync keys exist per platform beside one legacy key that only FLASH and HTML5 fall back to,
 * handled by byPlatform and setForPlatform. The fresh-install seeders decide by what the store
 * already holds, so they only take effect before other writes.
 */
package io.pelnoria.swiff.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import io.pelnoria.swiff.data.logging.AppLogLevel
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.decodeRuntimeVariants
import io.pelnoria.swiff.domain.encodeRuntimeVariants
import io.pelnoria.swiff.domain.runtimeOptionKey
import io.pelnoria.swiff.domain.webUserAgent
import io.pelnoria.swiff.linux.wine.RuntimePerformanceProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import org.json.JSONArray
import org.json.JSONObject

// Preferences store that holds the user settings.
private val Context.settingsStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * Platforms that inherit the legacy single key's value when their own per-platform key is unset;
 * every other platform falls straight back to the default. Both byPlatform and setForPlatform
 * consult this list, so changing it changes reads and writes together.
 */
private val legacyPlatformKeyOwners = listOf(CatalogPlatform.FLASH, CatalogPlatform.HTML5)

/**
 * Gives every CatalogPlatform entry a value: the platform's own key wins when it is in map and
 * stored; otherwise FLASH and HTML5 take the legacy key's value and any other platform takes
 * default. Example: with only the legacy ready flag stored as true and default false, FLASH and
 * HTML5 read true and J2ME reads false; once FLASH has its own key stored as false, FLASH reads
 * false while HTML5 still reads the legacy true. A platform missing from map is resolved like one
 * whose key is unset.
 */
internal fun <T : Any> Preferences.byPlatform(
    map: Map<CatalogPlatform, Preferences.Key<T>>,
    legacy: Preferences.Key<T>,
    default: T,
): Map<CatalogPlatform, T> = CatalogPlatform.entries.associateWith { platform ->
    map[platform]?.let { this[it] } ?: (this[legacy].takeIf { platform in legacyPlatformKeyOwners } ?: default)
}

/**
 * Writes value to the platform's own key and, in the same transaction, pins every other
 * legacy-owning platform that has no key of its own to the current legacy value, so each keeps the
 * value byPlatform showed for it before. Example: legacy last sync 500 and no per-platform keys;
 * setting HTML5 to 900 leaves HTML5 at 900 and FLASH at an explicit 500, while J2ME stays unset.
 * Only platforms present in map are visited, and the legacy key itself is never written or
 * removed.
 */
private fun <T : Any> MutablePreferences.setForPlatform(
    map: Map<CatalogPlatform, Preferences.Key<T>>,
    legacy: Preferences.Key<T>,
    platform: CatalogPlatform,
    value: T,
) {
    // Read once before the loop; the loop writes only per-platform keys, so this holds the legacy
    // value for every iteration.
    val previousLegacy = this[legacy]
    for ((storedPlatform, key) in map) {
        if (storedPlatform == platform) {
            this[key] = value
        } else {
            (this[key] ?: previousLegacy.takeIf { storedPlatform in legacyPlatformKeyOwners })?.let { this[key] = it }
        }
    }
}

/**
 * Marker that setGamepadDeviceLayoutId stores for a descriptor when the id is null or blank, so
 * the descriptor stays in the JSON map with this value instead of being dropped.
 */
private const val NO_COMPATIBLE_GAMEPAD_LAYOUT_SELECTION = "__none_input_layout__"

// Declares the preference keys used for app, playback, input, display, remote play,
// catalog sync and checkpoint settings, and builds the settings flow from the DataStore.
/**
 * Keeps app settings and catalog database sync state in the settings store.
 */
class SettingsRepository(private val context: Context) {

    private companion object {
        // Unit separator placed between the stored category names
        private const val separator = "\u001F"
    }

    // ── Keys ──────────────────────────────────────────────────────────────────

    internal val onboardingAcceptedKey: Preferences.Key<Boolean> = booleanPreferencesKey("onboarding_accepted")
    /**
     * The string given to each key factory is the name stored on disk, so renaming one leaves
     * values saved under the old name unread.
     */
    internal val dynamicColorKey: Preferences.Key<Boolean> = booleanPreferencesKey("dynamic_color")
    internal val downloadNotificationsKey: Preferences.Key<Boolean> = booleanPreferencesKey("download_notifications")
    internal val checkForUpdatesKey: Preferences.Key<Boolean> = booleanPreferencesKey("check_for_updates")
    internal val ignoredUpdateVersionKey: Preferences.Key<String> = stringPreferencesKey("ignored_update_version")
    /**
     * Private, so it is read and written only through gotdCheckedDate and setGotdCheckedDate, not
     * through the settings flow.
     */
    private val gotdCheckedDateKey: Preferences.Key<String> = stringPreferencesKey("gotd_checked_date")
    internal val notifyDatabaseUpdatesKey: Preferences.Key<Boolean> = booleanPreferencesKey("notify_database_updates")
    internal val autoUpdateDatabasesKey: Preferences.Key<Boolean> = booleanPreferencesKey("auto_update_databases")
    internal val askForTipOnStartupKey: Preferences.Key<Boolean> = booleanPreferencesKey("ask_tip_on_startup")
    internal val showGameOfTheDayKey: Preferences.Key<Boolean> = booleanPreferencesKey("show_game_of_the_day")
    internal val hideNsfwContentKey: Preferences.Key<Boolean> = booleanPreferencesKey("hide_nsfw_content")
    /**
     * Key for whether the database refresh notice has been dismissed.
     */
    internal val databaseRefreshDismissedKey: Preferences.Key<Boolean> = booleanPreferencesKey("database_refresh_dismissed")
    internal val hidePlaylistGamesFromLibraryKey: Preferences.Key<Boolean> = booleanPreferencesKey("hide_playlist_games_from_library")
    internal val saveMyLikesOnLibraryKey: Preferences.Key<Boolean> = booleanPreferencesKey("save_my_likes_on_library")
    internal val themeModeKey: Preferences.Key<String> = stringPreferencesKey("theme_mode")
    internal val accentColorKey: Preferences.Key<String> = stringPreferencesKey("accent_color")
    internal val pureBlackKey: Preferences.Key<Boolean> = booleanPreferencesKey("pure_black")
    internal val useSystemFontKey: Preferences.Key<Boolean> = booleanPreferencesKey("use_system_font")
    /**
     * Only "card", "list" or "capsule" are ever written, because setGamesLayout replaces anything
     * else with "card".
     */
    internal val gamesLayoutKey: Preferences.Key<String> = stringPreferencesKey("games_layout")
    /**
     * Holds the id of the entry that webUserAgent resolves for the chosen option, not the raw
     * argument.
     */
    internal val webViewUserAgentKey: Preferences.Key<String> = stringPreferencesKey("webview_user_agent")
    internal val performanceProfileKey: Preferences.Key<String> = stringPreferencesKey("performance_profile")
    internal val blockAdsKey: Preferences.Key<Boolean> = booleanPreferencesKey("block_ads")
    internal val blockUrlRedirectionsKey: Preferences.Key<Boolean> = booleanPreferencesKey("block_url_redirections")
    internal val allowNetworkConnectionsKey: Preferences.Key<Boolean> = booleanPreferencesKey("allow_network_connections")
    internal val injectFlashRuntimeKey: Preferences.Key<Boolean> = booleanPreferencesKey("inject_flash_runtime")
    internal val injectShockwaveRuntimeKey: Preferences.Key<Boolean> = booleanPreferencesKey("inject_shockwave_runtime")
    internal val injectUnityRuntimeKey: Preferences.Key<Boolean> = booleanPreferencesKey("inject_unity_runtime")
    internal val injectedFlashPlayerKey: Preferences.Key<String> = stringPreferencesKey("injected_flash_player")
    internal val injectedShockwaveRuntimeKey: Preferences.Key<String> = stringPreferencesKey("injected_shockwave_runtime")
    internal val lockMouseToGameKey: Preferences.Key<Boolean> = booleanPreferencesKey("lock_mouse_to_game")
    internal val gameResolutionKey: Preferences.Key<String> = stringPreferencesKey("game_resolution")
    internal val stretchResolutionKey: Preferences.Key<Boolean> = booleanPreferencesKey("stretch_resolution")
    internal val gameFramerateKey: Preferences.Key<String> = stringPreferencesKey("game_framerate")
    internal val flashRuntimeKey: Preferences.Key<String> = stringPreferencesKey("flash_runtime")
    /**
     * Holds the encodeRuntimeVariants text of a runtime-option map; setRuntimeVariant edits it one
     * entry at a time and seedNewInstallDefaults seeds it.
     */
    internal val runtimeVariantsKey: Preferences.Key<String> = stringPreferencesKey("runtime_variants")
    internal val shockwaveRuntimeKey: Preferences.Key<String> = stringPreferencesKey("shockwave_runtime")
    internal val webPlayerKey: Preferences.Key<String> = stringPreferencesKey("web_player")
    internal val flashRuntimeWarningDismissedKey: Preferences.Key<Boolean> = booleanPreferencesKey("flash_runtime_warning_dismissed")
    internal val ruffleQualityKey: Preferences.Key<String> = stringPreferencesKey("ruffle_quality")
    internal val ruffleRendererKey: Preferences.Key<String> = stringPreferencesKey("ruffle_renderer")
    internal val mouseModeKey: Preferences.Key<String> = stringPreferencesKey("mouse_mode")
    /**
     * setMouseSensitivity keeps this between 0.5 and 5.0.
     */
    internal val mouseSensitivityKey: Preferences.Key<Float> = floatPreferencesKey("mouse_sensitivity")
    internal val showVirtualMouseKey: Preferences.Key<Boolean> = booleanPreferencesKey("show_virtual_mouse")
    /**
     * setVirtualMouseSize keeps this between 0.75 and 2.0.
     */
    internal val virtualMouseSizeKey: Preferences.Key<Float> = floatPreferencesKey("virtual_mouse_size")
    internal val showOnScreenLayoutKey: Preferences.Key<Boolean> = booleanPreferencesKey("show_on_screen_layout")
    internal val showOnScreenLayoutWithGamepadKey: Preferences.Key<Boolean> = booleanPreferencesKey("show_on_screen_layout_with_gamepad")
    /**
     * setOnScreenLayoutOpacity keeps this between 0.01 and 1.0.
     */
    internal val onScreenLayoutOpacityKey: Preferences.Key<Float> = floatPreferencesKey("on_screen_layout_opacity")
    internal val autoHideOnScreenLayoutKey: Preferences.Key<Boolean> = booleanPreferencesKey("auto_hide_on_screen_layout")
    internal val directGamepadInputKey: Preferences.Key<Boolean> = booleanPreferencesKey("direct_gamepad_input")
    internal val enableDiagonalInputMappingKey: Preferences.Key<Boolean> = booleanPreferencesKey("enable_diagonal_input_mapping")
    /**
     * Holds a layout id; it is seeded only by selectDefaultInputLayoutsForFreshInstall, and its
     * setter otherwise stores it unchecked.
     */
    internal val defaultOnScreenLayoutIdKey: Preferences.Key<String> = stringPreferencesKey("default_on_screen_layout_id")
    internal val defaultGamepadLayoutIdKey: Preferences.Key<String> = stringPreferencesKey("default_gamepad_layout_id")
    /**
     * Holds a JSON object mapping each gamepad descriptor to a layout id or to the no-selection
     * marker.
     */
    internal val gamepadDeviceLayoutIdsKey: Preferences.Key<String> = stringPreferencesKey("gamepad_device_layout_ids")
    internal val allowedOrientationsKey: Preferences.Key<String> = stringPreferencesKey("allowed_orientations")
    internal val gameAlignmentKey: Preferences.Key<String> = stringPreferencesKey("game_alignment")
    internal val avoidDisplayCutoutKey: Preferences.Key<Boolean> = booleanPreferencesKey("avoid_display_cutout")
    internal val gameBackgroundKey: Preferences.Key<String> = stringPreferencesKey("game_background")
    internal val quickPanelPausesContentKey: Preferences.Key<Boolean> = booleanPreferencesKey("quick_panel_pauses_content")
    internal val dualScreenIntegrationKey: Preferences.Key<Boolean> = booleanPreferencesKey("dual_screen_integration")
    internal val dualScreenDisplayKey: Preferences.Key<String> = stringPreferencesKey("dual_screen_display")
    internal val dualScreenShowClockKey: Preferences.Key<Boolean> = booleanPreferencesKey("dual_screen_show_clock")
    internal val dualScreenClockFormatKey: Preferences.Key<String> = stringPreferencesKey("dual_screen_clock_format")
    internal val dualScreenShowBatteryKey: Preferences.Key<Boolean> = booleanPreferencesKey("dual_screen_show_battery")
    internal val dualScreenShowBatteryPercentageKey: Preferences.Key<Boolean> = booleanPreferencesKey("dual_screen_show_battery_percentage")
    internal val dualScreenDimKey: Preferences.Key<Boolean> = booleanPreferencesKey("dual_screen_dim")
    internal val dualScreenQuickMenuOnSecondaryKey: Preferences.Key<Boolean> = booleanPreferencesKey("dual_screen_quick_menu_on_secondary")
    internal val dualScreenShowQuickMenuButtonKey: Preferences.Key<Boolean> = booleanPreferencesKey("dual_screen_show_quick_menu_button")
    internal val dualScreenShowInputButtonKey: Preferences.Key<Boolean> = booleanPreferencesKey("dual_screen_show_input_button")
    internal val confirmExitKey: Preferences.Key<Boolean> = booleanPreferencesKey("confirm_exit")
    internal val onlyShowGameContentKey: Preferences.Key<Boolean> = booleanPreferencesKey("only_show_game_content")
    internal val trackPlayingTimeKey: Preferences.Key<Boolean> = booleanPreferencesKey("track_playing_time")
    internal val enableRichPresenceKey: Preferences.Key<Boolean> = booleanPreferencesKey("enable_rich_presence")
    internal val notifyFriendUpdatesKey: Preferences.Key<Boolean> = booleanPreferencesKey("notify_friend_updates")
    /**
     * The remote play keys are independent; nothing in this class makes one depend on another, so
     * disabling remote play leaves the allow flags as stored.
     */
    internal val allowRemotePlayJoinKey: Preferences.Key<Boolean> = booleanPreferencesKey("allow_remote_play_join")
    internal val remotePlayEnabledKey: Preferences.Key<Boolean> = booleanPreferencesKey("remote_play_enabled")
    internal val remotePlayJoinModeKey: Preferences.Key<String> = stringPreferencesKey("remote_play_join_mode")
    internal val remotePlayGuestLimitKey: Preferences.Key<String> = stringPreferencesKey("remote_play_guest_limit")
    internal val remotePlayMaxFramerateKey: Preferences.Key<String> = stringPreferencesKey("remote_play_max_framerate")
    internal val remotePlayQualityKey: Preferences.Key<String> = stringPreferencesKey("remote_play_quality")
    internal val remotePlayDisplayNameKey: Preferences.Key<String> = stringPreferencesKey("remote_play_display_name")
    internal val remotePlayAllowVideoKey: Preferences.Key<Boolean> = booleanPreferencesKey("remote_play_allow_video")
    internal val remotePlayAllowMouseKey: Preferences.Key<Boolean> = booleanPreferencesKey("remote_play_allow_mouse")
    internal val remotePlayAllowKeyboardKey: Preferences.Key<Boolean> = booleanPreferencesKey("remote_play_allow_keyboard")
    internal val remotePlayAllowAudioKey: Preferences.Key<Boolean> = booleanPreferencesKey("remote_play_allow_audio")
    /**
     * Legacy single-value sync keys. FLASH and HTML5 fall back to them through byPlatform when
     * their per-platform key is unset, and setForPlatform never changes them.
     */
    internal val lastDbSyncKey: Preferences.Key<Long> = longPreferencesKey("last_db_sync")
    internal val databaseReadyKey: Preferences.Key<Boolean> = booleanPreferencesKey("database_ready")
    internal val frontendSyncUriKey: Preferences.Key<String> = stringPreferencesKey("frontend_sync_uri")

    // Per-platform variants of the catalog sync keys.
    internal val lastDbSyncKeys = CatalogPlatform.values().associateWith {
        // Each key name is the legacy name plus an underscore and the platform's storageKey, so
        // storageKey values must stay stable and distinct to keep platforms apart.
        longPreferencesKey("last_db_sync_${it.storageKey}")
    }
    internal val databaseReadyKeys = CatalogPlatform.values().associateWith {
        booleanPreferencesKey("database_ready_${it.storageKey}")
    }
    /**
     * Built the same way; this map and the two above cover every platform, so setForPlatform
     * visits all of them.
     */
    internal val frontendSyncUriKeys =
        CatalogPlatform.entries.associateWith { stringPreferencesKey("frontend_sync_uri_${it.storageKey}") }

    /**
     * Removed by clearDatabaseState when the J2ME catalog state is cleared.
     */
    internal val j2meCatalogSignatureKey: Preferences.Key<String> = stringPreferencesKey("j2me_catalog_signature")
    internal val gamesLocationUriKey: Preferences.Key<String> = stringPreferencesKey("games_location_uri")
    internal val savedataLocationUriKey: Preferences.Key<String> = stringPreferencesKey("savedata_location_uri")
    internal val newgroundsGamesIntegrationKey: Preferences.Key<Boolean> = booleanPreferencesKey("newgrounds_games_integration")
    internal val newgroundsOfficialGamepadLayoutKey: Preferences.Key<Boolean> = booleanPreferencesKey("newgrounds_official_gamepad_layout")
    internal val newgroundsUpdateGameInformationKey: Preferences.Key<Boolean> = booleanPreferencesKey("newgrounds_update_game_information")
    internal val newgroundsMedalPopupKey: Preferences.Key<Boolean> = booleanPreferencesKey("newgrounds_medal_popup")
    internal val newgroundsMedalPopupPositionKey: Preferences.Key<String> = stringPreferencesKey("newgrounds_medal_popup_position")
    internal val inGamePopupsKey: Preferences.Key<Boolean> = booleanPreferencesKey("in_game_popups")
    internal val inGamePopupPositionKey: Preferences.Key<String> = stringPreferencesKey("in_game_popup_position")
    internal val savingIndicatorKey: Preferences.Key<Boolean> = booleanPreferencesKey("saving_indicator")
    /**
     * Holds a JSON array of objects with letter, name and uri fields, unique by letter and sorted
     * by it, as written by setCustomDrives.
     */
    internal val customDrivesKey: Preferences.Key<String> = stringPreferencesKey("custom_drives")
    /**
     * Both hold entries joined by the companion separator; the hidden categories come from a set,
     * so their stored order follows that set's iteration order.
     */
    internal val homeCategoryOrderKey: Preferences.Key<String> = stringPreferencesKey("home_category_order")
    internal val hiddenHomeCategoriesKey: Preferences.Key<String> = stringPreferencesKey("hidden_home_categories")
    internal val developerSettingsKey: Preferences.Key<Boolean> = booleanPreferencesKey("developer_settings")
    internal val logsFolderUriKey: Preferences.Key<String> = stringPreferencesKey("logs_folder_uri")
    internal val logLevelKey: Preferences.Key<String> = stringPreferencesKey("log_level")
    private val dbSyncCheckpointAfterIdKey: Preferences.Key<String> = stringPreferencesKey("db_sync_checkpoint_after_id")
    /**
     * The checkpoint's cursors and modules are stored as comma-joined text.
     */
    internal val dbSyncCheckpointCursorsKey: Preferences.Key<String> = stringPreferencesKey("db_sync_checkpoint_cursors")
    internal val dbSyncCheckpointModulesKey: Preferences.Key<String> = stringPreferencesKey("db_sync_checkpoint_modules")
    /**
     * Written in one transaction with the cursors and modules by saveDbSyncCheckpoint.
     */
    internal val dbSyncCheckpointBeforeKey: Preferences.Key<Long> = longPreferencesKey("db_sync_checkpoint_before")
    internal val dbSyncCheckpointAfterKey: Preferences.Key<Long> = longPreferencesKey("db_sync_checkpoint_after")

    private val themeKey = stringPreferencesKey("theme")
    private val animatedBackgroundKey = booleanPreferencesKey("animated_background")
    private val backgroundSfxKey = booleanPreferencesKey("background_sfx")
    private val saveSyncEnabledKey = booleanPreferencesKey("save_sync_enabled")
    private val saveSyncFolderKey = stringPreferencesKey("save_sync_folder")
    private val saveSyncSetupKey = booleanPreferencesKey("save_sync_setup")
    private val devModePasswordKey = stringPreferencesKey("dev_mode_password")

    private val devModeEnabledKey = booleanPreferencesKey("dev_mode_enabled")

    /**
     * Each emission from the store is mapped into a fresh AppSettings, so a write to any single
     * key produces a new value here. SettingsCollector applies the defaults and parses the stored
     * strings.
     */
    val settings: Flow<AppSettings> = flow {
        // Passing the outer FlowCollector makes SettingsCollector emit AppSettings straight into
        // this flow, and passing the repository lets it read the internal key fields. The flow is
        // cold: each collector, for example each settings.first() call, starts its own read of the
        // store, and first() stops after one snapshot.
        context.settingsStore.data.collect(SettingsCollector(this, this@SettingsRepository))
    }

    // ── Writes ────────────────────────────────────────────────────────────────

    suspend fun markDatabaseReady(platform: CatalogPlatform) {
        // Goes through setForPlatform, so marking one platform ready also pins FLASH or HTML5 to
        // the legacy ready flag when they have no key of their own.
        context.settingsStore.edit { prefs ->
            prefs.setForPlatform(databaseReadyKeys, databaseReadyKey, platform, true)
        }
    }

    suspend fun clearDatabaseState(platform: CatalogPlatform) {
        // Both resets run in one edit, so a reader never sees the platform not ready while its old
        // sync time remains. For J2ME the catalog signature is removed as well; for other
        // platforms it is left alone.
        context.settingsStore.edit { prefs ->
            prefs.setForPlatform(databaseReadyKeys, databaseReadyKey, platform, false)
            prefs.setForPlatform(lastDbSyncKeys, lastDbSyncKey, platform, 0L)
            if (platform == CatalogPlatform.J2ME) prefs.remove(j2meCatalogSignatureKey)
        }
    }

    suspend fun saveDbSyncCheckpoint(checkpoint: DbSyncCheckpoint) {
        // Overwrites the four checkpoint keys in one transaction, so a reader sees either the
        // previous checkpoint or this one, never a mix. Cursor and module elements are joined with
        // commas using their toString text, and an empty list is stored as an empty string.
        context.settingsStore.edit { prefs ->
            prefs[dbSyncCheckpointCursorsKey] = checkpoint.cursors
                .joinToString(",")
            prefs[dbSyncCheckpointBeforeKey] = checkpoint.before
            prefs[dbSyncCheckpointAfterKey]  = checkpoint.after
            prefs[dbSyncCheckpointModulesKey] = checkpoint.modules
                .joinToString(",")
        }
    }

    suspend fun clearDbSyncCheckpoint() {
        // Removes every checkpoint key in one edit. Removing a key that is absent has no effect,
        // so calling this with no checkpoint saved is harmless.
        context.settingsStore.edit { prefs ->
            prefs.remove(dbSyncCheckpointAfterIdKey)
            prefs.remove(dbSyncCheckpointCursorsKey)
            prefs.remove(dbSyncCheckpointBeforeKey)
            prefs.remove(dbSyncCheckpointAfterKey)
            prefs.remove(dbSyncCheckpointModulesKey)
        }
    }

    suspend fun setOnboardingAccepted() {
        // Only ever writes true. selectDefaultInputLayoutsForFreshInstall checks whether this key
        // is present, so after this call it no longer seeds layout ids.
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
     * Stored exactly as given; an empty string is stored too, not removed.
     */
    suspend fun setIgnoredUpdateVersion(version: String) {
        context.settingsStore.edit { prefs -> prefs[ignoredUpdateVersionKey] = version }
    }


    /**
     * Stores whether the database refresh notice has been dismissed.
     */
    suspend fun setDatabaseRefreshDismissed(dismissed: Boolean) {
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
        // The comparison is exact and case-sensitive, so "List" or " list" is stored as "card".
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

    suspend fun setWebViewUserAgent(id: String) {
        // Stores the id of whatever entry webUserAgent(id) returns, not the argument itself.
        context.settingsStore.edit { prefs ->
            prefs[webViewUserAgentKey] = webUserAgent(id).id
        }
    }

    suspend fun setPerformanceProfile(profile: RuntimePerformanceProfile) {
        context.settingsStore.edit { prefs ->
            prefs[performanceProfileKey] = profile.id
        }
    }

    suspend fun setRuntimeVariant(runtimeId: String, variantId: String) {
        // The decode, change and encode all run inside one edit, so two concurrent calls for
        // different runtimes both keep their entries. Example: starting from {r: a}, setting r to
        // "b" replaces the value, setting another runtime adds an entry beside it, and a variant
        // of " " deletes r.
        context.settingsStore.edit { prefs ->
            val current = decodeRuntimeVariants(prefs[runtimeVariantsKey])
            // A blank variant id removes the runtime's entry.
            val updated = if (variantId.isBlank()) current - runtimeId else current + (runtimeId to variantId)
            prefs[runtimeVariantsKey] = encodeRuntimeVariants(updated)
        }
    }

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

    /** Sets whether Dev mode is currently active. */
    suspend fun setDevModeEnabled(enabled: Boolean) {
        context.settingsStore.edit { it[devModeEnabledKey] = enabled }
    }

    suspend fun setGameFramerate(framerate: String) {
        context.settingsStore.edit { it[gameFramerateKey] = framerate }
    }

    suspend fun setCustomDrives(drives: List<CustomDrive>) {
        // The JSON is built before the edit and replaces the whole stored list. distinctBy keeps
        // the first drive for each letter, and the result is then sorted by letter. Example:
        // drives D:first, C:second, D:third are stored as C:second then D:first. An empty list
        // stores an empty JSON array.
        val arr = JSONArray()
        drives
            .distinctBy { it.letter }
            .sortedBy { it.letter }
            .forEach { d ->
                arr.put(JSONObject().put("letter", d.letter.toString()).put("name", d.name).put("uri", d.uri))
            }
        context.settingsStore.edit { it[customDrivesKey] = arr.toString() }
    }

    /**
     * The runtime and player setters store the enum's id, so stored text stays valid if an entry
     * is renamed in code as long as its id is kept.
     */
    suspend fun setFlashRuntime(runtime: FlashRuntime) {
        context.settingsStore.edit { it[flashRuntimeKey] = runtime.id }
    }

    suspend fun setWebPlayer(player: WebPlayer) {
        context.settingsStore.edit { it[webPlayerKey] = player.id }
    }

    /** Writes the default web player settings into a fresh (empty) settings store. */
    suspend fun seedNewInstallDefaults() {
        // The emptiness check runs inside the edit, so it sees the store as it is at that
        // transaction. If any key at all was written earlier, nothing is seeded, so on a new
        // install this must run before any other setter.
        context.settingsStore.edit { prefs ->
            // An empty store is treated as a fresh install.
            if (prefs.asMap().isEmpty()) {
                prefs[webPlayerKey] = WebPlayer.GECKOVIEW.id
                // For each of the four runtimes, seeds the option key runtimeOptionKey(runtime,
                // "webPlayer") with the GECKOVIEW id, matching the global web player written just
                // above.
                prefs[runtimeVariantsKey] = encodeRuntimeVariants(
                    listOf(
                        FlashRuntime.RUFFLE.id,
                        FlashRuntime.AWAY_FL.id,
                        ShockwaveRuntime.DIRPLAYER.id,
                        "scratch",
                    ).associate { runtimeOptionKey(it, "webPlayer") to WebPlayer.GECKOVIEW.id },
                )
            }
        }
    }

    suspend fun setShockwaveRuntime(runtime: ShockwaveRuntime) {
        context.settingsStore.edit { it[shockwaveRuntimeKey] = runtime.id }
    }

    /**
     * Only ever writes true; no method in this class clears the dismissal.
     */
    suspend fun dismissFlashRuntimeWarning() {
        context.settingsStore.edit { it[flashRuntimeWarningDismissedKey] = true }
    }


    /**
     * Quality and renderer names are stored as given strings, without checks.
     */
    suspend fun setRuffleQuality(quality: String) {
        context.settingsStore.edit { it[ruffleQualityKey] = quality }
    }

    suspend fun setRuffleRenderer(renderer: String) {
        context.settingsStore.edit { it[ruffleRendererKey] = renderer }
    }


    /**
     * Stored as given; unlike sensitivity and size, the mode string is not checked.
     */
    suspend fun setMouseMode(mode: String) {
        context.settingsStore.edit { it[mouseModeKey] = mode }
    }

    suspend fun setMouseSensitivity(sensitivity: Float) {
        // Example: 7.0 is stored as 5.0 and 0.2 as 0.5; values inside the range are stored
        // unchanged.
        context.settingsStore.edit { it[mouseSensitivityKey] = sensitivity.coerceIn(0.5f, 5.0f) }
    }

    suspend fun setShowVirtualMouse(enabled: Boolean) {
        context.settingsStore.edit { it[showVirtualMouseKey] = enabled }
    }

    suspend fun setVirtualMouseSize(size: Float) {
        // Example: 3.0 is stored as 2.0 and 0.5 as 0.75.
        context.settingsStore.edit { it[virtualMouseSizeKey] = size.coerceIn(0.75f, 2.0f) }
    }

    suspend fun setShowOnScreenLayout(enabled: Boolean) {
        context.settingsStore.edit { it[showOnScreenLayoutKey] = enabled }
    }

    suspend fun setShowOnScreenLayoutWithGamepad(enabled: Boolean) {
        context.settingsStore.edit { it[showOnScreenLayoutWithGamepadKey] = enabled }
    }

    suspend fun setOnScreenLayoutOpacity(value: Float) {
        // Example: 0 is stored as 0.01, so a stored opacity is never fully transparent; 1.5
        // becomes 1.0.
        context.settingsStore.edit { it[onScreenLayoutOpacityKey] = value.coerceIn(0.01f, 1.0f) }
    }

    suspend fun setAutoHideOnScreenLayout(enabled: Boolean) {
        context.settingsStore.edit { it[autoHideOnScreenLayoutKey] = enabled }
    }

    suspend fun setDirectGamepadInput(enabled: Boolean) {
        context.settingsStore.edit { it[directGamepadInputKey] = enabled }
    }

    suspend fun setEnableDiagonalInputMapping(enabled: Boolean) {
        context.settingsStore.edit { it[enableDiagonalInputMappingKey] = enabled }
    }

    /**
     * Stored as given, with no check that a layout with this id exists.
     */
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

    suspend fun setGamepadDeviceLayoutId(descriptor: String, id: String?) {
        // The JSON map is read, changed and written back inside one edit. An unset or blank value
        // starts from an empty object, and malformed stored text makes the JSONObject constructor
        // throw, which fails the edit and leaves the store unchanged. Example: descriptor d with
        // id null or "  " is stored as d mapped to the no-selection marker, and a later call with
        // "pad1" replaces that entry.
        context.settingsStore.edit { preferences ->
            val map = JSONObject(preferences[gamepadDeviceLayoutIdsKey].orEmpty().ifBlank { "{}" })
            map.put(descriptor, id?.takeIf { it.isNotBlank() } ?: NO_COMPATIBLE_GAMEPAD_LAYOUT_SELECTION)
            preferences[gamepadDeviceLayoutIdsKey] = map.toString()
        }
    }

    /**
     * Must run before setOnboardingAccepted, since once the onboarding key exists this call writes
     * nothing.
     */
    suspend fun selectDefaultInputLayoutsForFreshInstall() {
        context.settingsStore.edit { preferences ->
            // A store that has seen onboarding is not a fresh install.
            if (preferences.contains(onboardingAcceptedKey)) return@edit
            // Each id is filled only when missing, so a layout chosen before onboarding is kept.
            if (defaultOnScreenLayoutIdKey !in preferences) {
                preferences[defaultOnScreenLayoutIdKey] = "default_on_screen"
            }
            if (defaultGamepadLayoutIdKey !in preferences) {
                preferences[defaultGamepadLayoutIdKey] = "default_gamepad"
            }
        }
    }

    /**
     * Orientation, alignment and background values are stored as given strings, without
     * validation.
     */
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

    // Suspend setters that write the dual-screen and exit-confirmation preferences into the
    // settings store.
    suspend fun setDualScreenDisplay(value: String) {
        context.settingsStore.edit { it[dualScreenDisplayKey] = value }
    }

    suspend fun setDualScreenShowClock(enabled: Boolean) {
        context.settingsStore.edit { it[dualScreenShowClockKey] = enabled }
    }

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

    // Suspend setters that write single boolean and string preference values to the settings store.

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

    suspend fun setInjectedFlashPlayer(value: String) {
        context.settingsStore.edit { it[injectedFlashPlayerKey] = value }
    }

    suspend fun setInjectedShockwaveRuntime(value: String) {
        context.settingsStore.edit { it[injectedShockwaveRuntimeKey] = value }
    }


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
     * The join mode, guest limit, frame rate and quality are all stored as plain strings, unparsed
     * and unchecked.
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
        // Reads one snapshot of the store directly rather than through settings, because this key
        // is private to the repository and SettingsCollector cannot read it.
        return context.settingsStore.data.first()[gotdCheckedDateKey] ?: ""
    }

    suspend fun setGotdCheckedDate(value: String) {
        context.settingsStore.edit { it[gotdCheckedDateKey] = value }
    }

    suspend fun setRemotePlayDisplayName(value: String) {
        context.settingsStore.edit { it[remotePlayDisplayNameKey] = value }
    }

    // Stores user settings in the preferences settings store.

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
        // Goes through setForPlatform like markDatabaseReady; a time of 0 is what
        // clearDatabaseState writes for a reset platform.
        context.settingsStore.edit {
            it.setForPlatform(lastDbSyncKeys, lastDbSyncKey, platform, time)
        }
    }

    suspend fun setFrontendSyncUri(platform: CatalogPlatform, uri: String) {
        // Same per-platform write; the legacy frontendSyncUriKey is never updated by it.
        context.settingsStore.edit {
            it.setForPlatform(frontendSyncUriKeys, frontendSyncUriKey, platform, uri)
        }
    }

    suspend fun clearFrontendSyncUris() {
        // Writes "" for every platform in turn. Each call may first copy the legacy URI into the
        // other FLASH or HTML5 key, but that platform's own later iteration overwrites it, so
        // every per-platform key ends as "". Because those keys are then set, byPlatform returns
        // "" rather than the legacy URI, which stays stored.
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

    // The suspend setters of the SettingsRepository class, which write individual preference
    // values (Newgrounds options, in-game popups, saving indicator, home categories,
    // developer settings, logs folder and log level) to the settings store.
    suspend fun setNewgroundsGamesIntegration(enabled: Boolean) {
        context.settingsStore.edit { it[newgroundsGamesIntegrationKey] = enabled }
    }

    suspend fun setNewgroundsOfficialGamepadLayout(enabled: Boolean) {
        context.settingsStore.edit { it[newgroundsOfficialGamepadLayoutKey] = enabled }
    }

    suspend fun setNewgroundsUpdateGameInformation(enabled: Boolean) {
        context.settingsStore.edit { it[newgroundsUpdateGameInformationKey] = enabled }
    }

    suspend fun setInGamePopups(enabled: Boolean) {
        context.settingsStore.edit { it[inGamePopupsKey] = enabled }
    }

    suspend fun setInGamePopupPosition(position: String) {
        context.settingsStore.edit { it[inGamePopupPositionKey] = position }
    }

    suspend fun setSavingIndicator(enabled: Boolean) {
        context.settingsStore.edit { it[savingIndicatorKey] = enabled }
    }

    suspend fun setHomeCategories(order: List<String>, hidden: Set<String>) {
        // Both values are written in one edit. Example: order [a, b] is stored as a, the
        // separator, then b, and an empty list or set is stored as an empty string.
        context.settingsStore.edit {
            it[homeCategoryOrderKey] = order.joinToString(separator)
            it[hiddenHomeCategoriesKey] = hidden.joinToString(separator)
        }
    }

    /**
     * This key is separate from devModeEnabledKey, which setDevModeEnabled writes; nothing here
     * keeps the two in step.
     */
    suspend fun setDeveloperSettings(enabled: Boolean) {
        context.settingsStore.edit { it[developerSettingsKey] = enabled }
    }

    /**
     * Stored as given, with no check that the folder is still reachable.
     */
    suspend fun setLogsFolderUri(uri: String) {
        context.settingsStore.edit { it[logsFolderUriKey] = uri }
    }

    suspend fun setLogLevel(level: AppLogLevel) {
        context.settingsStore.edit { it[logLevelKey] = level.id }
    }
}

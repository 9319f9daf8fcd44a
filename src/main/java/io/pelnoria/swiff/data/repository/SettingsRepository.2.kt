package io.pelnoria.swiff.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanKey
import androidx.datastore.preferences.core.floatKey
import androidx.datastore.preferences.core.longKey
import androidx.datastore.preferences.core.stringKey
import io.pelnoria.swiff.domain.CatalogPlatform
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Declares the preference keys used for app, playback, input, display, remote play,
// catalog sync and checkpoint settings, and builds the settings flow from the DataStore.
class SettingsRepository(private val context: Context) {
    /**
     * The string passed to each key builder is the name the value is stored under. Changing it
     * leaves the old value unread and falls back to the default. A name must also keep its value
     * type, since a read through a key of another type does not return the stored value.
     */
    private val onboardingAcceptedKey: Preferences.Key<Boolean> = booleanKey("onboarding_accepted")
    private val dynamicColorKey: Preferences.Key<Boolean> = booleanKey("dynamic_color")
    private val downloadNotificationsKey: Preferences.Key<Boolean> = booleanKey("download_notifications")
    private val checkForUpdatesKey: Preferences.Key<Boolean> = booleanKey("check_for_updates")
    /**
     * No default is applied, so ignoredUpdateVersion is null when no version has been stored.
     */
    private val ignoredUpdateVersionKey: Preferences.Key<String> = stringKey("ignored_update_version")
    private val gotdCheckedDateKey: Preferences.Key<String> = stringKey("gotd_checked_date")
    private val notifyDatabaseUpdatesKey: Preferences.Key<Boolean> = booleanKey("notify_database_updates")
    private val autoUpdateDatabasesKey: Preferences.Key<Boolean> = booleanKey("auto_update_databases")
    private val askForTipOnStartupKey: Preferences.Key<Boolean> = booleanKey("ask_for_tip_on_startup")
    private val showGameOfTheDayKey: Preferences.Key<Boolean> = booleanKey("show_game_of_the_day")
    private val hideNsfwContentKey: Preferences.Key<Boolean> = booleanKey("hide_nsfw_content")
    private val databaseRefreshDismissedKey: Preferences.Key<Boolean> = booleanKey("database_refresh_dismissed")
    private val hidePlaylistGamesFromLibraryKey: Preferences.Key<Boolean> = booleanKey("hide_playlist_games_from_library")
    private val saveMyLikesOnLibraryKey: Preferences.Key<Boolean> = booleanKey("save_my_likes_on_library")
    private val themeModeKey: Preferences.Key<String> = stringKey("theme_mode")
    private val accentColorKey: Preferences.Key<String> = stringKey("accent_color")
    private val pureBlackKey: Preferences.Key<Boolean> = booleanKey("pure_black")
    private val useSystemFontKey: Preferences.Key<Boolean> = booleanKey("use_system_font")
    private val gamesLayoutKey: Preferences.Key<String> = stringKey("games_layout")
    /**
     * A null user agent is passed on as is, so the stored string is only used when the user has
     * set one.
     */
    private val webViewUserAgentKey: Preferences.Key<String> = stringKey("webview_user_agent")
    private val performanceProfileKey: Preferences.Key<String> = stringKey("performance_profile")
    private val blockAdsKey: Preferences.Key<Boolean> = booleanKey("block_ads")
    private val blockUrlRedirectionsKey: Preferences.Key<Boolean> = booleanKey("block_url_redirections")
    private val allowNetworkConnectionsKey: Preferences.Key<Boolean> = booleanKey("allow_network_connections")
    private val injectFlashRuntimeKey: Preferences.Key<Boolean> = booleanKey("inject_flash_runtime")
    private val injectShockwaveRuntimeKey: Preferences.Key<Boolean> = booleanKey("inject_shockwave_runtime")
    private val injectUnityRuntimeKey: Preferences.Key<Boolean> = booleanKey("inject_unity_runtime")
    private val injectedFlashPlayerKey: Preferences.Key<String> = stringKey("injected_flash_player")
    private val injectedShockwaveRuntimeKey: Preferences.Key<String> = stringKey("injected_shockwave_runtime")
    /**
     * Read without a default, so lockMouseToGameRaw is null until the user sets it, which keeps
     * "never set" distinct from false.
     */
    private val lockMouseToGameKey: Preferences.Key<Boolean> = booleanKey("lock_mouse_to_game")
    /**
     * Resolution and framerate are strings, not numbers, and stay nullable raw values in
     * AppSettings.
     */
    private val gameResolutionKey: Preferences.Key<String> = stringKey("game_resolution")
    private val stretchResolutionKey: Preferences.Key<Boolean> = booleanKey("stretch_resolution")
    private val gameFramerateKey: Preferences.Key<String> = stringKey("game_framerate")
    private val flashRuntimeKey: Preferences.Key<String> = stringKey("flash_runtime")
    /**
     * Runtime variants is one string value, passed through as runtimeVariants without a default.
     */
    private val runtimeVariantsKey: Preferences.Key<String> = stringKey("runtime_variants")
    private val shockwaveRuntimeKey: Preferences.Key<String> = stringKey("shockwave_runtime")
    private val webPlayerKey: Preferences.Key<String> = stringKey("web_player")
    private val flashRuntimeWarningDismissedKey: Preferences.Key<Boolean> = booleanKey("flash_runtime_warning_dismissed")
    private val ruffleQualityKey: Preferences.Key<String> = stringKey("ruffle_quality")
    private val ruffleRendererKey: Preferences.Key<String> = stringKey("ruffle_renderer")
    private val mouseModeKey: Preferences.Key<String> = stringKey("mouse_mode")
    /**
     * Absent float settings read as 1f, both here and for virtual mouse size and on-screen layout
     * opacity. This mapping applies no range check to stored values.
     */
    private val mouseSensitivityKey: Preferences.Key<Float> = floatKey("mouse_sensitivity")
    private val showVirtualMouseKey: Preferences.Key<Boolean> = booleanKey("show_virtual_mouse")
    private val virtualMouseSizeKey: Preferences.Key<Float> = floatKey("virtual_mouse_size")
    private val showOnScreenLayoutKey: Preferences.Key<Boolean> = booleanKey("show_on_screen_layout")
    /**
     * Like lockMouseToGame, this is passed through as a nullable Boolean with no default, so null
     * means the user never chose a value.
     */
    private val showOnScreenLayoutWithGamepadKey: Preferences.Key<Boolean> = booleanKey("show_on_screen_layout_with_gamepad")
    private val onScreenLayoutOpacityKey: Preferences.Key<Float> = floatKey("on_screen_layout_opacity")
    private val autoHideOnScreenLayoutKey: Preferences.Key<Boolean> = booleanKey("auto_hide_on_screen_layout")
    private val directGamepadInputKey: Preferences.Key<Boolean> = booleanKey("direct_gamepad_input")
    private val enableDiagonalInputMappingKey: Preferences.Key<Boolean> = booleanKey("enable_diagonal_input_mapping")
    private val defaultOnScreenLayoutIdKey: Preferences.Key<String> = stringKey("default_on_screen_layout_id")
    private val defaultGamepadLayoutIdKey: Preferences.Key<String> = stringKey("default_gamepad_layout_id")
    /**
     * Per-device gamepad layout assignments share this one string key and are exposed unparsed as
     * gamepadDeviceLayoutIdsString.
     */
    private val gamepadDeviceLayoutIdsKey: Preferences.Key<String> = stringKey("gamepad_device_layout_ids")
    private val allowedOrientationsKey: Preferences.Key<String> = stringKey("allowed_orientations")
    private val gameAlignmentKey: Preferences.Key<String> = stringKey("game_alignment")
    private val avoidDisplayCutoutKey: Preferences.Key<Boolean> = booleanKey("avoid_display_cutout")
    private val gameBackgroundKey: Preferences.Key<String> = stringKey("game_background")
    private val quickPanelPausesContentKey: Preferences.Key<Boolean> = booleanKey("quick_panel_pauses_content")
    private val dualScreenIntegrationKey: Preferences.Key<Boolean> = booleanKey("dual_screen_integration")
    private val dualScreenDisplayKey: Preferences.Key<String> = stringKey("dual_screen_display")
    private val dualScreenShowClockKey: Preferences.Key<Boolean> = booleanKey("dual_screen_show_clock")
    private val dualScreenClockFormatKey: Preferences.Key<String> = stringKey("dual_screen_clock_format")
    private val dualScreenShowBatteryKey: Preferences.Key<Boolean> = booleanKey("dual_screen_show_battery")
    /**
     * The absent case is handled by "!= false" rather than "?:", but the result is the same: unset
     * reads as true, and only a stored false turns it off.
     */
    private val dualScreenShowBatteryPercentageKey: Preferences.Key<Boolean> = booleanKey("dual_screen_show_battery_percentage")
    private val dualScreenDimKey: Preferences.Key<Boolean> = booleanKey("dual_screen_dim")
    private val dualScreenQuickMenuOnSecondaryKey: Preferences.Key<Boolean> = booleanKey("dual_screen_quick_menu_on_secondary")
    private val dualScreenShowQuickMenuButtonKey: Preferences.Key<Boolean> = booleanKey("dual_screen_show_quick_menu_button")
    private val dualScreenShowInputButtonKey: Preferences.Key<Boolean> = booleanKey("dual_screen_show_input_button")
    private val confirmExitKey: Preferences.Key<Boolean> = booleanKey("confirm_exit")
    private val onlyShowGameContentKey: Preferences.Key<Boolean> = booleanKey("only_show_game_content")
    private val trackPlayingTimeKey: Preferences.Key<Boolean> = booleanKey("track_playing_time")
    private val enableRichPresenceKey: Preferences.Key<Boolean> = booleanKey("enable_rich_presence")
    private val notifyFriendUpdatesKey: Preferences.Key<Boolean> = booleanKey("notify_friend_updates")
    private val allowRemotePlayJoinKey: Preferences.Key<Boolean> = booleanKey("allow_remote_play_join")
    private val remotePlayEnabledKey: Preferences.Key<Boolean> = booleanKey("remote_play_enabled")
    private val remotePlayJoinModeKey: Preferences.Key<String> = stringKey("remote_play_join_mode")
    /**
     * The guest limit and max framerate are stored as strings, not numbers, and reach AppSettings
     * as raw nullable values.
     */
    private val remotePlayGuestLimitKey: Preferences.Key<String> = stringKey("remote_play_guest_limit")
    private val remotePlayMaxFramerateKey: Preferences.Key<String> = stringKey("remote_play_max_framerate")
    private val remotePlayQualityKey: Preferences.Key<String> = stringKey("remote_play_quality")
    /**
     * Unlike the other remote play strings, the display name has a default: absent reads as an
     * empty string instead of null.
     */
    private val remotePlayDisplayNameKey: Preferences.Key<String> = stringKey("remote_play_display_name")
    private val remotePlayAllowVideoKey: Preferences.Key<Boolean> = booleanKey("remote_play_allow_video")
    private val remotePlayAllowMouseKey: Preferences.Key<Boolean> = booleanKey("remote_play_allow_mouse")
    private val remotePlayAllowKeyboardKey: Preferences.Key<Boolean> = booleanKey("remote_play_allow_keyboard")
    private val remotePlayAllowAudioKey: Preferences.Key<Boolean> = booleanKey("remote_play_allow_audio")
    /**
     * These single keys are read independently of the per-platform maps. This mapping never fills
     * one from the other, so lastDbSyncMillis stays 0 and databaseReady false even when a platform
     * entry is set.
     */
    private val lastDbSyncKey: Preferences.Key<Long> = longKey("last_db_sync")
    private val databaseReadyKey: Preferences.Key<Boolean> = booleanKey("database_ready")
    /**
     * The single frontend sync URI is passed through as nullable, separately from
     * frontendSyncUriByPlatform.
     */
    private val frontendSyncUriKey: Preferences.Key<String> = stringKey("frontend_sync_uri")

    // Per-platform variants of the catalog sync keys.
    private val lastDbSyncKeys: Map<CatalogPlatform, Preferences.Key<Long>> = mapOf(
        CatalogPlatform.FLASH to longKey("last_db_sync_flash"),
        CatalogPlatform.HTML5 to longKey("last_db_sync_html5"),
        CatalogPlatform.SHOCKWAVE to longKey("last_db_sync_shockwave"),
        CatalogPlatform.J2ME to longKey("last_db_sync_j2me"),
        CatalogPlatform.UNITY to longKey("last_db_sync_unity"),
        CatalogPlatform.SCRATCH to longKey("last_db_sync_scratch"),
        CatalogPlatform.WEB to longKey("last_db_sync_web")
    )
    /**
     * Every CatalogPlatform entry must have a key in all three per-platform maps. The settings
     * mapping looks them up with getValue, which throws NoSuchElementException for a missing entry
     * and breaks the whole settings flow.
     */
    private val databaseReadyKeys: Map<CatalogPlatform, Preferences.Key<Boolean>> = mapOf(
        CatalogPlatform.FLASH to booleanKey("database_ready_flash"),
        CatalogPlatform.HTML5 to booleanKey("database_ready_html5"),
        CatalogPlatform.SHOCKWAVE to booleanKey("database_ready_shockwave"),
        CatalogPlatform.J2ME to booleanKey("database_ready_j2me"),
        CatalogPlatform.UNITY to booleanKey("database_ready_unity"),
        CatalogPlatform.SCRATCH to booleanKey("database_ready_scratch"),
        CatalogPlatform.WEB to booleanKey("database_ready_web")
    )
    /**
     * Platforms without a stored URI are left out of frontendSyncUriByPlatform rather than mapped
     * to null. The same holds for lastDbSyncMillisByPlatform. By contrast, databaseReadyByPlatform
     * always has one entry per platform, defaulting to false. The resulting maps are keyed by
     * platform.name, so renaming an enum entry changes the keys consumers see, though the stored
     * preference names stay the same.
     */
    private val frontendSyncUriKeys: Map<CatalogPlatform, Preferences.Key<String>> = mapOf(
        CatalogPlatform.FLASH to stringKey("frontend_sync_uri_flash"),
        CatalogPlatform.HTML5 to stringKey("frontend_sync_uri_html5"),
        CatalogPlatform.SHOCKWAVE to stringKey("frontend_sync_uri_shockwave"),
        CatalogPlatform.J2ME to stringKey("frontend_sync_uri_j2me"),
        CatalogPlatform.UNITY to stringKey("frontend_sync_uri_unity"),
        CatalogPlatform.SCRATCH to stringKey("frontend_sync_uri_scratch"),
        CatalogPlatform.WEB to stringKey("frontend_sync_uri_web")
    )

    /**
     * The J2ME catalog signature has no default and is null until a signature is stored.
     */
    private val j2meCatalogSignatureKey: Preferences.Key<String> = stringKey("j2me_catalog_signature")
    private val gamesLocationUriKey: Preferences.Key<String> = stringKey("games_location_uri")
    /**
     * The games and save data locations are stored as URI strings, passed on unparsed and null
     * until chosen.
     */
    private val savedataLocationUriKey: Preferences.Key<String> = stringKey("savedata_location_uri")
    private val newgroundsGamesIntegrationKey: Preferences.Key<Boolean> = booleanKey("newgrounds_games_integration")
    private val newgroundsOfficialGamepadLayoutKey: Preferences.Key<Boolean> = booleanKey("newgrounds_official_gamepad_layout")
    private val newgroundsUpdateGameInformationKey: Preferences.Key<Boolean> = booleanKey("newgrounds_update_game_information")
    private val newgroundsMedalPopupKey: Preferences.Key<Boolean> = booleanKey("newgrounds_medal_popup")
    private val newgroundsMedalPopupPositionKey: Preferences.Key<String> = stringKey("newgrounds_medal_popup_position")
    private val inGamePopupsKey: Preferences.Key<Boolean> = booleanKey("in_game_popups")
    private val inGamePopupPositionKey: Preferences.Key<String> = stringKey("in_game_popup_position")
    private val savingIndicatorKey: Preferences.Key<Boolean> = booleanKey("saving_indicator")
    /**
     * Custom drives, home category order and hidden home categories are each stored as one string
     * and handed over unparsed. Null means nothing has been saved.
     */
    private val customDrivesKey: Preferences.Key<String> = stringKey("custom_drives")
    private val homeCategoryOrderKey: Preferences.Key<String> = stringKey("home_category_order")
    private val hiddenHomeCategoriesKey: Preferences.Key<String> = stringKey("hidden_home_categories")
    private val developerSettingsKey: Preferences.Key<Boolean> = booleanKey("developer_settings")
    private val logsFolderUriKey: Preferences.Key<String> = stringKey("logs_folder_uri")
    private val logLevelKey: Preferences.Key<String> = stringKey("log_level")
    private val dbSyncCheckpointAfterIdKey: Preferences.Key<String> = stringKey("db_sync_checkpoint_after_id")
    /**
     * The cursors and modules checkpoints are stored as single strings and passed through unparsed
     * as dbSyncCheckpointCursorsString and dbSyncCheckpointModulesString.
     */
    private val dbSyncCheckpointCursorsKey: Preferences.Key<String> = stringKey("db_sync_checkpoint_cursors")
    private val dbSyncCheckpointModulesKey: Preferences.Key<String> = stringKey("db_sync_checkpoint_modules")
    /**
     * The checkpoint bounds are read with no default, so null on either one means no bound has
     * been stored for it.
     */
    private val dbSyncCheckpointBeforeKey: Preferences.Key<Long> = longKey("db_sync_checkpoint_before")
    private val dbSyncCheckpointAfterKey: Preferences.Key<Long> = longKey("db_sync_checkpoint_after")

    /**
     * Each emission from the store is mapped into a fresh AppSettings, so a write to any single
     * key produces a new value here. Absent keys take the literal defaults below; most enum-like
     * settings pass through as nullable raw strings, so parsing and fallback happen in AppSettings
     * or its consumers, not here.
     */
    val settings: Flow<AppSettings> = context.settingsStore.data.map { prefs ->
        AppSettings(
            onboardingAccepted = prefs[onboardingAcceptedKey] ?: false,
            themeModeRaw = prefs[themeModeKey],
            accentColorRaw = prefs[accentColorKey],
            dynamicColor = prefs[dynamicColorKey] ?: false,
            pureBlack = prefs[pureBlackKey] ?: false,
            useSystemFont = prefs[useSystemFontKey] ?: false,
            gamesLayoutRaw = prefs[gamesLayoutKey],
            showGameOfTheDay = prefs[showGameOfTheDayKey] ?: true,
            downloadNotifications = prefs[downloadNotificationsKey] ?: true,
            checkForUpdates = prefs[checkForUpdatesKey] ?: true,
            ignoredUpdateVersion = prefs[ignoredUpdateVersionKey],
            notifyDatabaseUpdates = prefs[notifyDatabaseUpdatesKey] ?: true,
            autoUpdateDatabases = prefs[autoUpdateDatabasesKey] ?: true,
            askForTipOnStartup = prefs[askForTipOnStartupKey] ?: true,
            hideNsfwContent = prefs[hideNsfwContentKey] ?: false,
            databaseRefreshDismissed = prefs[databaseRefreshDismissedKey] ?: false,
            hidePlaylistGamesFromLibrary = prefs[hidePlaylistGamesFromLibraryKey] ?: false,
            saveMyLikesOnLibrary = prefs[saveMyLikesOnLibraryKey] ?: false,
            webViewUserAgent = prefs[webViewUserAgentKey],
            performanceProfileRaw = prefs[performanceProfileKey],
            blockAds = prefs[blockAdsKey] ?: true,
            blockUrlRedirections = prefs[blockUrlRedirectionsKey] ?: true,
            allowNetworkConnections = prefs[allowNetworkConnectionsKey] ?: true,
            injectFlashRuntime = prefs[injectFlashRuntimeKey] ?: true,
            injectShockwaveRuntime = prefs[injectShockwaveRuntimeKey] ?: true,
            injectUnityRuntime = prefs[injectUnityRuntimeKey] ?: true,
            injectedFlashPlayer = prefs[injectedFlashPlayerKey],
            injectedShockwaveRuntime = prefs[injectedShockwaveRuntimeKey],
            lockMouseToGameRaw = prefs[lockMouseToGameKey],
            gameResolutionRaw = prefs[gameResolutionKey],
            stretchResolution = prefs[stretchResolutionKey] ?: false,
            gameFramerateRaw = prefs[gameFramerateKey],
            flashRuntimeRaw = prefs[flashRuntimeKey],
            runtimeVariants = prefs[runtimeVariantsKey],
            shockwaveRuntimeRaw = prefs[shockwaveRuntimeKey],
            webPlayerRaw = prefs[webPlayerKey],
            flashRuntimeWarningDismissed = prefs[flashRuntimeWarningDismissedKey] ?: false,
            ruffleQualityRaw = prefs[ruffleQualityKey],
            ruffleRendererRaw = prefs[ruffleRendererKey],
            mouseModeRaw = prefs[mouseModeKey],
            mouseSensitivity = prefs[mouseSensitivityKey] ?: 1f,
            showVirtualMouse = prefs[showVirtualMouseKey] ?: true,
            virtualMouseSize = prefs[virtualMouseSizeKey] ?: 1f,
            showOnScreenLayout = prefs[showOnScreenLayoutKey] ?: true,
            showOnScreenLayoutWithGamepadRaw = prefs[showOnScreenLayoutWithGamepadKey],
            onScreenLayoutOpacity = prefs[onScreenLayoutOpacityKey] ?: 1f,
            autoHideOnScreenLayout = prefs[autoHideOnScreenLayoutKey] ?: false,
            directGamepadInput = prefs[directGamepadInputKey] ?: false,
            enableDiagonalInputMapping = prefs[enableDiagonalInputMappingKey] ?: true,
            defaultOnScreenLayoutId = prefs[defaultOnScreenLayoutIdKey],
            defaultGamepadLayoutId = prefs[defaultGamepadLayoutIdKey],
            gamepadDeviceLayoutIdsString = prefs[gamepadDeviceLayoutIdsKey],
            allowedOrientationsRaw = prefs[allowedOrientationsKey],
            gameAlignmentRaw = prefs[gameAlignmentKey],
            avoidDisplayCutout = prefs[avoidDisplayCutoutKey] ?: true,
            gameBackgroundRaw = prefs[gameBackgroundKey],
            quickPanelPausesContent = prefs[quickPanelPausesContentKey] ?: false,
            dualScreenIntegration = prefs[dualScreenIntegrationKey] ?: false,
            dualScreenDisplayRaw = prefs[dualScreenDisplayKey],
            dualScreenShowClock = prefs[dualScreenShowClockKey] ?: true,
            dualScreenClockFormatRaw = prefs[dualScreenClockFormatKey],
            dualScreenShowBattery = prefs[dualScreenShowBatteryKey] ?: true,
            dualScreenShowBatteryPercentage =
                prefs[dualScreenShowBatteryPercentageKey] != false,
            dualScreenDim = prefs[dualScreenDimKey] ?: true,
            dualScreenQuickMenuOnSecondary = prefs[dualScreenQuickMenuOnSecondaryKey] ?: false,
            dualScreenShowQuickMenuButton = prefs[dualScreenShowQuickMenuButtonKey] ?: true,
            dualScreenShowInputButton = prefs[dualScreenShowInputButtonKey] ?: false,
            confirmExit = prefs[confirmExitKey] ?: false,
            onlyShowGameContent = prefs[onlyShowGameContentKey] ?: false,
            trackPlayingTime = prefs[trackPlayingTimeKey] ?: true,
            enableRichPresence = prefs[enableRichPresenceKey] ?: true,
            notifyFriendUpdates = prefs[notifyFriendUpdatesKey] ?: false,
            allowRemotePlayJoin = prefs[allowRemotePlayJoinKey] ?: true,
            remotePlayEnabled = prefs[remotePlayEnabledKey] ?: false,
            remotePlayJoinModeRaw = prefs[remotePlayJoinModeKey],
            remotePlayGuestLimitRaw = prefs[remotePlayGuestLimitKey],
            remotePlayMaxFramerateRaw = prefs[remotePlayMaxFramerateKey],
            remotePlayQualityRaw = prefs[remotePlayQualityKey],
            remotePlayDisplayName = prefs[remotePlayDisplayNameKey] ?: "",
            remotePlayAllowVideo = prefs[remotePlayAllowVideoKey] ?: true,
            remotePlayAllowMouse = prefs[remotePlayAllowMouseKey] ?: true,
            remotePlayAllowKeyboard = prefs[remotePlayAllowKeyboardKey] ?: true,
            remotePlayAllowAudio = prefs[remotePlayAllowAudioKey] ?: true,
            lastDbSyncMillis = prefs[lastDbSyncKey] ?: 0L,
            databaseReady = prefs[databaseReadyKey] ?: false,
            frontendSyncUri = prefs[frontendSyncUriKey],
            lastDbSyncMillisByPlatform = CatalogPlatform.entries.mapNotNull { platform ->
                prefs[lastDbSyncKeys.getValue(platform)]?.let { platform.name to it }
            }.toMap(),
            databaseReadyByPlatform = CatalogPlatform.entries.associate { platform ->
                platform.name to (prefs[databaseReadyKeys.getValue(platform)] ?: false)
            },
            frontendSyncUriByPlatform = CatalogPlatform.entries.mapNotNull { platform ->
                prefs[frontendSyncUriKeys.getValue(platform)]?.let { platform.name to it }
            }.toMap(),
            j2meCatalogSignature = prefs[j2meCatalogSignatureKey],
            gamesLocationUri = prefs[gamesLocationUriKey],
            savedataLocationUri = prefs[savedataLocationUriKey],
            newgroundsGamesIntegration = prefs[newgroundsGamesIntegrationKey] ?: false,
            newgroundsOfficialGamepadLayout = prefs[newgroundsOfficialGamepadLayoutKey] ?: true,
            newgroundsUpdateGameInformation = prefs[newgroundsUpdateGameInformationKey] ?: true,
            newgroundsMedalPopup = prefs[newgroundsMedalPopupKey] ?: true,
            newgroundsMedalPopupPosition = prefs[newgroundsMedalPopupPositionKey],
            inGamePopups = prefs[inGamePopupsKey] ?: true,
            inGamePopupPosition = prefs[inGamePopupPositionKey],
            savingIndicator = prefs[savingIndicatorKey] ?: true,
            customDrivesString = prefs[customDrivesKey],
            homeCategoryOrderString = prefs[homeCategoryOrderKey],
            hiddenHomeCategoriesString = prefs[hiddenHomeCategoriesKey],
            developerSettings = prefs[developerSettingsKey] ?: false,
            logsFolderUri = prefs[logsFolderUriKey],
            logLevelRaw = prefs[logLevelKey],
            dbSyncCheckpointCursorsString = prefs[dbSyncCheckpointCursorsKey],
            dbSyncCheckpointModulesString = prefs[dbSyncCheckpointModulesKey],
            dbSyncCheckpointBefore = prefs[dbSyncCheckpointBeforeKey],
            dbSyncCheckpointAfter = prefs[dbSyncCheckpointAfterKey]
        )
    }
}

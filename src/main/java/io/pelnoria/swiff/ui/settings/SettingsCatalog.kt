package io.pelnoria.swiff.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AdsClick
import androidx.compose.material.icons.outlined.AspectRatio
import androidx.compose.material.icons.outlined.Autorenew
import androidx.compose.material.icons.outlined.BatteryStd
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Book
import androidx.compose.material.icons.outlined.Brightness4
import androidx.compose.material.icons.outlined.Cast
import androidx.compose.material.icons.outlined.Contrast
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.DragHandle
import androidx.compose.material.icons.outlined.ExitToApp
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.FontDownload
import androidx.compose.material.icons.outlined.Gamepad
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.HighQuality
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Monitor
import androidx.compose.material.icons.outlined.Mouse
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Opacity
import androidx.compose.material.icons.outlined.OpenWith
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Speed
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material.icons.outlined.TouchApp
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material.icons.outlined.Update
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material.icons.outlined.VideogameAsset
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material.icons.outlined.VolumeUp
import androidx.compose.material.icons.outlined.WorkspacePremium

import io.pelnoria.swiff.R
import androidx.compose.runtime.Composable
import io.pelnoria.swiff.data.discord.NativePresence
import kotlin.math.roundToInt
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.ui.state.MainViewModel

/*
 * Catalog of all settings categories. The category list, the game-tab list and
 * the dual-screen category are built once, when the catalog loads.
 */

internal const val SETTINGS_HOME = "settingsHome"
/**
 * The appearance category is not a game tab, and all of its rows are globalOnly. The accentColor
 * row is hidden based on dynamicColorEnabled, but the Material You switch reads and writes
 * wantDynamicColor. The accent row therefore follows dynamicColorEnabled rather than the switch's
 * own value.
 */
internal const val SETTINGS_APPEARANCE = "settingsAppearance"
/**
 * The library category is not a game tab, and all of its rows are globalOnly. Its two sections are
 * the databases and storage sections, in that order.
 */
internal const val SETTINGS_LIBRARY = "settingsLibrary"
/**
 * The runtime category is a game tab that mixes three kinds of scope. The per-runtime rows pass no
 * scopes argument and are listed on their own show* flag. fixedRuntime, application, dataPack,
 * askApplicationOnStartup and showOnRecentlyPlayed are gameOnly. j2meRuntime, rootfs, customDrives
 * and savingIndicator are globalOnly. The savingIndicator switch shows
 * savingIndicatorType.isEnabled and writes through setSavingIndicatorEnabled. Its reset restores
 * the whole saving indicator type, not only the on/off state. blockUrlRedirections is enabled only
 * while allowNetworkConnections is false. inGamePopupPosition is enabled only while inGamePopups
 * is true. The dualScreenIntegration row carries no value of its own: it shows dualScreenSummary
 * and opens the dual screen category through the navigator.
 */
internal const val SETTINGS_RUNTIME = "settingsRuntime"
/**
 * The video category is a game tab, and none of its rows passes a scopes argument. For
 * gameFramerate, get reads activeGameFramerate while getOverride reads gameFramerate from the
 * override state. The settings row and the per-game override therefore read different fields.
 * gameResolution, allowedOrientations and gameBackground are CustomSetting rows with no visible
 * lambda, so they are always listed.
 */
internal const val SETTINGS_VIDEO = "settingsVideo"
internal const val SETTINGS_INPUT = "settingsInput"
/**
 * The discord category is listed only while discordAvailable is true, but it is still in
 * gameSettingsTabs. discordAccount is globalOnly. allowRemotePlayJoin is enabled only while rich
 * presence is on. While it is disabled, it reuses enable_rich_presence, the title of the switch it
 * depends on, as its subtitle.
 */
internal const val SETTINGS_DISCORD = "settingsDiscord"
/**
 * The value of this route is "settingsAchievements", while the category that uses it has id
 * "newgrounds". Only the value takes part in routing, so the constant's name can change freely,
 * but changing the value changes this category's route. The category is listed only while
 * newgroundsAvailable is true, yet it still sits in gameSettingsTabs, because that filter reads
 * gameTab alone. newgroundsOfficialGamepadLayout is globalOnly, while newgroundsOfficialLayout is
 * gameOnly, so the two appear in different scopes despite their similar names.
 */
internal const val SETTINGS_NEWGROUNDS = "settingsAchievements"
/**
 * The remote play category is not a game tab, and every row in it is globalOnly. remotePlayEnabled
 * is the master switch and carries the beta badge. The join mode, guest limit, framerate, quality
 * and permission rows are enabled only while it is true. remotePlayDisplayName has no enabled
 * lambda, so it stays editable while remote play is off. Both guest limit and max framerate store
 * numbers that get converts through toString(). Only the framerate row supplies a label lambda;
 * the guest limit row has none.
 */
internal const val SETTINGS_REMOTE_PLAY = "settingsRemotePlay"
/**
 * This route belongs to dualScreenSettingsCategory, which is outside settingsCategories and
 * therefore never in gameSettingsTabs. Every row in that category is globalOnly. The clock format
 * row is enabled only while dualScreenShowClock is true, and the battery percentage row only while
 * dualScreenShowBattery is true. The enable switch reuses dual_screen_integration_body, the same
 * subtitle as the category itself.
 */
internal const val SETTINGS_DUAL_SCREEN = "dualScreen"

private val settingsCategories: List<SettingsCategory> = listOf(
    SettingsCategory(
        id = "general", route = SETTINGS_HOME,
        title = R.string.settings_general, subtitle = R.string.settings_general_body,
        icon = SettingsIcon.Vector(Icons.Outlined.Home),
        gameTab = false,
        sections = listOf(SettingsSection(items = listOf(
            BooleanSetting(
                keyName = "checkForUpdates", R.string.check_for_app_updates,
                subtitle = R.string.check_for_app_updates_body,
                icon = SettingsIcon.Vector(Icons.Outlined.Update),
                scopes = globalOnly,
                visible = { it.updateSettingsAvailable },
                get = { it.checkForUpdatesOnStartup },
                onChange = { viewModel, value -> viewModel.setCheckForUpdatesOnStartup(value) },
                reset = { it.resetCheckForUpdatesOnStartup() },
            ),
            CustomSetting(
                keyName = "downloadNotifications", scopes = globalOnly,
            ),
            BooleanSetting(
                keyName = "showGameOfTheDay", R.string.show_game_of_the_day,
                subtitle = R.string.show_game_of_the_day_body,
                icon = SettingsIcon.Vector(Icons.Outlined.WorkspacePremium),
                scopes = globalOnly,
                get = { it.showGameOfTheDay },
                onChange = { settingsViewModel, value ->
                    settingsViewModel.setShowGameOfTheDay(value)
                },
                reset = { it.resetShowGameOfTheDay() },
            ),
            BooleanSetting(
                keyName = "hideNsfwContent", R.string.hide_nswf_content,
                subtitle = R.string.hide_nswf_content_body, icon = SettingsIcon.Vector(Icons.Outlined.VisibilityOff),
                scopes = globalOnly,
                visible = { !it.isPlayStore },
                get = { it.hideNsfwContent },
                onChange = { settingsViewModel, value ->
                    settingsViewModel.setHideNsfwContent(value)
                },
                reset = { it.resetHideNsfwContent() },
            ),
            BooleanSetting(
                keyName = "hidePlaylistGamesFromLibrary",
                titleRes = R.string.hide_playlist_games_from_library,
                subtitle = R.string.hide_playlist_games_from_library_body,
                icon = SettingsIcon.Vector(Icons.Outlined.VisibilityOff),
                scopes = globalOnly,
                get = { it.hidePlaylistGamesFromLibrary },
                onChange = { settingsViewModel, value ->
                    settingsViewModel.setHidePlaylistGamesFromLibrary(value)
                },
                reset = { it.resetHidePlaylistGamesFromLibrary() },
            ),
            NavigationSetting(
                keyName = "homeCategories", R.string.categories,
                subtitle = R.string.categories_body,
                icon = SettingsIcon.Vector(Icons.Outlined.DragHandle),
                scopes = globalOnly,
                onOpen = { _, navigator ->
                    navigator.openHomeCategories()
                },
            ),
            CustomSetting(
                keyName = "askForTipOnStartup", scopes = globalOnly,
            ),
        ))),
    ),
    SettingsCategory(
        id = "appearance", route = SETTINGS_APPEARANCE,
        title = R.string.settings_appearance, subtitle = R.string.settings_appearance_body,
        icon = SettingsIcon.Vector(Icons.Outlined.Palette),
        gameTab = false,
        sections = listOf(
            SettingsSection(
                items = listOf(
                    CustomSetting(
                        keyName = "themeMode", scopes = globalOnly,
                    ),
                    CustomSetting(
                        keyName = "accentColor", scopes = globalOnly,
                        visible = { !it.dynamicColorEnabled },
                    ),
                    BooleanSetting(
                        keyName = "dynamicColor", R.string.material_you,
                        subtitle = R.string.material_you_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Palette),
                        scopes = globalOnly,
                        get = { it.wantDynamicColor },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setDynamicColor(value)
                        },
                        reset = { it.resetDynamicColor() },
                    ),
                    BooleanSetting(
                        keyName = "pureBlack", R.string.use_pure_black_background,
                        subtitle = R.string.use_pure_black_background_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Contrast),
                        scopes = globalOnly,
                        get = { it.pureBlackEnabled },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setPureBlackEnabled(value)
                        },
                        reset = { it.resetPureBlackEnabled() },
                    ),
                    BooleanSetting(
                        keyName = "useSystemFont", R.string.use_system_font,
                        subtitle = R.string.use_system_font_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.FontDownload),
                        scopes = globalOnly,
                        get = { it.useSystemFont },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setUseSystemFont(value)
                        },
                        reset = { it.resetUseSystemFont() },
                    ),
                    ChoiceSetting(
                        keyName = "gamesLayout", R.string.games_layout,
                        icon = SettingsIcon.Vector(Icons.Outlined.VideogameAsset),
                        scopes = globalOnly,
                        choices = { it.gamesLayoutOptions },
                        get = { it.gamesLayoutMode.name },
                        onSelect = { settingsViewModel, value ->
                            settingsViewModel.setGamesLayoutMode(value)
                        },
                        reset = { it.resetGamesLayoutMode() },
                        label = { state, value -> state.gamesLayoutLabel(value) },
                    ),
                ),
            ),
        ),
    ),
    SettingsCategory(
        id = "library", route = SETTINGS_LIBRARY,
        title = R.string.settings_library, subtitle = R.string.settings_library_body,
        icon = SettingsIcon.Vector(Icons.Outlined.Book),
        gameTab = false,
        sections = listOf(
            SettingsSection(
                titleRes = R.string.settings_section_databases,
                items = listOf(
                    CustomSetting(
                        keyName = "flashpointDatabase", scopes = globalOnly,
                    ),
                    CustomSetting(
                        keyName = "kahvibreakDatabase", scopes = globalOnly,
                    ),
                    BooleanSetting(
                        keyName = "saveMyLikesOnLibrary", R.string.save_my_likes_on_library,
                        subtitle = R.string.save_my_likes_on_library_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.FavoriteBorder),
                        scopes = globalOnly,
                        get = { it.saveMyLikesOnLibrary },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setSaveMyLikesOnLibrary(value)
                        },
                        reset = { it.resetSaveMyLikesOnLibrary() },
                    ),
                    BooleanSetting(
                        keyName = "autoUpdateDatabases", R.string.auto_update_databases,
                        subtitle = R.string.auto_update_databases_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Autorenew),
                        scopes = globalOnly,
                        visible = { it.updateSettingsAvailable },
                        get = { it.autoUpdateDatabases },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setAutoUpdateDatabases(value)
                        },
                        reset = { it.resetAutoUpdateDatabases() },
                    ),
                    BooleanSetting(
                        keyName = "notifyDatabaseUpdates", R.string.notify_database_updates,
                        subtitle = R.string.notify_database_updates_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Notifications),
                        scopes = globalOnly,
                        visible = { it.updateSettingsAvailable },
                        enabled = { !it.autoUpdateDatabases },
                        disabledSubtitleRes = R.string.notify_database_updates_auto,
                        get = { it.notifyDatabaseUpdates },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setNotifyDatabaseUpdates(
                                value
                            )
                        },
                        reset = { it.resetNotifyDatabaseUpdates() },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.settings_section_storage,
                items = listOf(
                    NavigationSetting(
                        keyName = "dataManagement", R.string.data_management,
                        subtitle = R.string.data_management_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Storage),
                        scopes = globalOnly,
                        onOpen = { _, navigator -> navigator.openDataManagement() },
                    ),
                    CustomSetting(
                        keyName = "gamesLocation", scopes = globalOnly,
                        visible = { !it.isPlayStore },
                    ),
                    CustomSetting(
                        keyName = "savedataLocation", scopes = globalOnly,
                        visible = { it.rootfsRegistered },
                    ),
                    CustomSetting(
                        keyName = "frontendSync", scopes = globalOnly,
                        visible = { !it.isPlayStore },
                    ),
                ),
            ),
        ),
    ),
    SettingsCategory(
        id = "runtime", route = SETTINGS_RUNTIME,
        title = R.string.settings_runtime, subtitle = R.string.settings_runtime_body,
        icon = SettingsIcon.Vector(Icons.Outlined.PlayCircle),
        gameTab = true,
        sections = listOf(
            SettingsSection(
                titleRes = R.string.settings_section_runtimes,
                items = listOf(
                    CustomSetting(
                        keyName = "flashRuntime",
                        visible = { it.showFlashRuntime },
                    ),
                    CustomSetting(
                        keyName = "webPlayer",
                        visible = { it.showWebPlayer },
                    ),
                    CustomSetting(
                        keyName = "shockwaveRuntime",
                        visible = { it.showShockwaveRuntime },
                    ),
                    CustomSetting(
                        keyName = "scratchRuntime",
                        visible = { it.showScratchRuntime },
                    ),
                    CustomSetting(
                        keyName = "unityRuntime",
                        visible = { it.showUnityRuntime },
                    ),
                    CustomSetting(
                        keyName = "fixedRuntime", scopes = gameOnly,
                        visible = { it.hasFixedRuntime },
                    ),
                    CustomSetting(
                        keyName = "j2meRuntime", scopes = globalOnly,
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.settings_section_windows_runtime,
                items = listOf(
                    CustomSetting(
                        keyName = "rootfs", scopes = globalOnly,
                        visible = { it.showWindowsRuntime },
                    ),
                    CustomSetting(
                        keyName = "customDrives", scopes = globalOnly,
                        visible = { it.rootfsRegistered },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.settings_section_behaviour,
                items = listOf(
                    CustomSetting(
                        keyName = "application", scopes = gameOnly,
                    ),
                    CustomSetting(
                        keyName = "dataPack", scopes = gameOnly,
                    ),
                    CustomSetting(
                        keyName = "askApplicationOnStartup", scopes = gameOnly,
                    ),
                    BooleanSetting(
                        keyName = "quickPanelPausesContent", R.string.quick_panel_pauses_content,
                        subtitle = R.string.quick_panel_pauses_content_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Pause),
                        get = { it.quickPanelPausesContent },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setQuickPanelPausesContent(value)
                        },
                        reset = { it.resetQuickPanelPausesContent() },
                        getOverride = { it.quickPanelPausesContent },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setQuickPanelPausesContent(value)
                        },
                    ),
                    BooleanSetting(
                        keyName = "confirmExit", R.string.confirm_exit,
                        subtitle = R.string.confirm_exit_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.ExitToApp),
                        get = { it.confirmExit },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setConfirmExit(value)
                        },
                        reset = { it.resetConfirmExit() },
                        getOverride = { it.confirmExit },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setConfirmExit(value)
                        },
                    ),
                    BooleanSetting(
                        keyName = "blockAds", R.string.block_ads,
                        subtitle = R.string.block_ads_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Block),
                        get = { it.blockAds },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setBlockAds(value)
                        },
                        reset = { it.resetBlockAds() },
                        getOverride = { it.blockAds },
                        setOverride = { overrideViewModel, value -> overrideViewModel.setBlockAds(value) },
                    ),
                    BooleanSetting(
                        keyName = "onlyShowGameContent", R.string.only_show_game_content,
                        subtitle = R.string.only_show_game_content_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.VisibilityOff),
                        get = { it.onlyShowGameContent },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setOnlyShowGameContent(value)
                        },
                        reset = { it.resetOnlyShowGameContent() },
                        getOverride = { it.onlyShowGameContent },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setOnlyShowGameContent(value)
                        },
                    ),
                    BooleanSetting(
                        keyName = "allowNetworkConnections", R.string.allow_network_connections,
                        subtitle = R.string.allow_network_connections_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Public),
                        get = { it.allowNetworkConnections },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setAllowNetworkConnections(value)
                        },
                        reset = { it.resetAllowNetworkConnections() },
                        getOverride = { it.allowNetworkConnections },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setAllowNetworkConnections(value)
                        },
                    ),
                    BooleanSetting(
                        keyName = "blockUrlRedirections", R.string.block_url_redirections,
                        subtitle = R.string.block_url_redirections_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Block),
                        enabled = { !it.allowNetworkConnections },
                        disabledSubtitleRes = R.string.block_url_redirections_network_allowed,
                        get = { it.blockUrlRedirections },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setBlockUrlRedirections(value)
                        },
                        reset = { it.resetBlockUrlRedirections() },
                        getOverride = { it.blockUrlRedirections },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setBlockUrlRedirections(value)
                        },
                    ),
                    NavigationSetting(
                        keyName = "dualScreenIntegration",
                        R.string.dual_screen_integration,
                        icon = SettingsIcon.Vector(Icons.Outlined.Devices),
                        visible = { it.dualScreenAvailable },
                        summary = { it.dualScreenSummary },
                        onOpen = { _, navigator -> navigator.openDualScreen() },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.settings_section_overlay,
                items = listOf(
                    BooleanSetting(
                        keyName = "inGamePopups", R.string.in_game_popups,
                        subtitle = R.string.in_game_popups_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Notifications),
                        get = { it.inGamePopups },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setInGamePopups(value)
                        },
                        reset = { it.resetInGamePopups() },
                        getOverride = { it.inGamePopups },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setInGamePopups(value)
                        },
                    ),
                    ChoiceSetting(
                        keyName = "inGamePopupPosition", R.string.in_game_popup_position,
                        icon = SettingsIcon.Vector(Icons.Outlined.OpenWith),
                        enabled = { it.inGamePopups },
                        choices = { it.inGamePopupPositionOptions },
                        get = { it.inGamePopupPosition.name },
                        onSelect = { settingsViewModel, value ->
                            settingsViewModel.setInGamePopupPosition(value)
                        },
                        reset = { it.resetInGamePopupPosition() },
                        getOverride = { it.inGamePopupPosition },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setInGamePopupPosition(value)
                        },
                        label = { state, value -> state.inGamePopupPositionLabel(value) },
                    ),
                    BooleanSetting(
                        keyName = "savingIndicator", R.string.saving_indicator,
                        subtitle = R.string.saving_indicator_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Save),
                        scopes = globalOnly,
                        get = { it.savingIndicatorType.isEnabled },
                        onChange = { settingsViewModel, enabled ->
                            settingsViewModel.setSavingIndicatorEnabled(
                                enabled
                            )
                        },
                        reset = { it.resetSavingIndicatorType() },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.settings_section_tracking,
                items = listOf(
                    BooleanSetting(
                        keyName = "trackPlayingTime", R.string.track_playing_time,
                        subtitle = R.string.track_playing_time_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Schedule),
                        get = { it.gamePlayTrackingEnabled },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setGamePlayTrackingEnabled(value)
                        },
                        reset = { it.resetGamePlayTrackingEnabled() },
                        getOverride = { it.gamePlayTrackingEnabled },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setGamePlayTrackingEnabled(value)
                        },
                    ),
                    CustomSetting(
                        keyName = "showOnRecentlyPlayed", scopes = gameOnly,
                    ),
                ),
            ),
        ),
    ),
    SettingsCategory(
        id = "video", route = SETTINGS_VIDEO,
        title = R.string.settings_video, subtitle = R.string.settings_video_body,
        icon = SettingsIcon.Vector(Icons.Outlined.Image),
        gameTab = true,
        sections = listOf(
            SettingsSection(
                titleRes = R.string.settings_section_display,
                items = listOf(
                    CustomSetting(
                        keyName = "gameResolution",
                    ),
                    ChoiceSetting(
                        keyName = "gameFramerate", R.string.game_framerate,
                        icon = SettingsIcon.Vector(Icons.Outlined.Speed),
                        choices = { it.gameFramerateOptions },
                        get = { it.activeGameFramerate.name },
                        onSelect = { settingsViewModel, value ->
                            settingsViewModel.setGameFramerate(value)
                        },
                        reset = { it.resetGameFramerate() },
                        getOverride = { it.gameFramerate },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setGameFramerate(value)
                        },
                        label = { state, value -> state.gameFramerateLabel(value) },
                    ),
                    CustomSetting(
                        keyName = "allowedOrientations",
                    ),
                    ChoiceSetting(
                        keyName = "gameAlignment", R.string.game_alignment,
                        icon = SettingsIcon.Vector(Icons.Outlined.OpenWith),
                        choices = { it.gameAlignmentOptions },
                        get = { it.gameAlignment.name },
                        onSelect = { settingsViewModel, value ->
                            settingsViewModel.setGameAlignment(value)
                        },
                        reset = { it.resetGameAlignment() },
                        getOverride = { it.gameAlignment },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setGameAlignment(value)
                        },
                        label = { state, value -> state.gameAlignmentLabel(value) },
                    ),
                    CustomSetting(
                        keyName = "gameBackground",
                    ),
                    BooleanSetting(
                        keyName = "avoidDisplayCutout", R.string.avoid_display_cutout,
                        subtitle = R.string.avoid_display_cutout_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.AspectRatio),
                        get = { it.avoidDisplayCutout },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setAvoidDisplayCutout(value)
                        },
                        reset = { it.resetAvoidDisplayCutout() },
                        getOverride = { it.avoidDisplayCutout },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setAvoidDisplayCutout(value)
                        },
                    ),
                    BooleanSetting(
                        keyName = "stretchResolution", R.string.stretch_resolution,
                        subtitle = R.string.stretch_resolution_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.AspectRatio),
                        get = { it.stretchResolution },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setStretchResolution(value)
                        },
                        reset = { it.resetStretchResolution() },
                        getOverride = { it.stretchResolution },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setStretchResolution(value)
                        },
                    ),
                ),
            ),
        ),
    ),
    SettingsCategory(
        id = "input", route = SETTINGS_INPUT,
        title = R.string.settings_input, subtitle = R.string.settings_input_body,
        icon = SettingsIcon.Vector(Icons.Outlined.SportsEsports),
        gameTab = true,
        sections = listOf(
            SettingsSection(
                titleRes = R.string.settings_section_layouts,
                items = listOf(
                    CustomSetting(
                        keyName = "onScreenLayouts",
                        visible = { it.supportsOnScreenLayouts },
                    ),
                    CustomSetting(
                        keyName = "gamepadLayouts",
                        visible = { it.supportsGamepadLayouts },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.settings_section_mouse,
                items = listOf(
                    BooleanSetting(
                        keyName = "showVirtualMouse", R.string.show_virtual_mouse,
                        subtitle = R.string.show_virtual_mouse_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.AdsClick),
                        visible = { it.supportsMouse },
                        get = { it.showVirtualMouse },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setShowVirtualMouse(value)
                        },
                        reset = { it.resetShowVirtualMouse() },
                        getOverride = { it.showVirtualMouse },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setShowVirtualMouse(value)
                        },
                    ),
                    ChoiceSetting(
                        keyName = "mouseMode", R.string.mouse_type,
                        icon = SettingsIcon.Vector(Icons.Outlined.Mouse),
                        visible = { it.supportsMouse },
                        choices = { it.mouseModeOptions },
                        get = { it.mouseMode.name },
                        onSelect = { settingsViewModel, value ->
                            settingsViewModel.setMouseMode(value)
                        },
                        reset = { it.resetMouseMode() },
                        getOverride = { it.mouseMode },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setMouseMode(value)
                        },
                        label = { state, value -> state.mouseModeLabel(value) },
                    ),
                    SliderSetting(
                        keyName = "mouseSensitivity", R.string.mouse_sensibility,
                        icon = SettingsIcon.Vector(Icons.Outlined.Tune),
                        visible = { it.supportsMouse },
                        range = 0.5f..5.0f, steps = 17,
                        format = { value -> "%.2f".format(value) },
                        get = { it.mouseSensitivity },
                        onChange = { viewModel, value -> viewModel.setMouseSensitivity(value) },
                        getOverride = { it.mouseSensitivity },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setMouseSensitivity(value)
                        },
                    ),
                    SliderSetting(
                        keyName = "virtualMouseSize", R.string.virtual_mouse_size,
                        icon = SettingsIcon.Vector(Icons.Outlined.OpenWith),
                        visible = { it.showVirtualMouse },
                        range = 0.75f..2.0f, steps = 4,
                        format = { value -> "%.2f".format(value) },
                        get = { it.virtualMouseSize },
                        onChange = { viewModel, value -> viewModel.setVirtualMouseSize(value) },
                        getOverride = { it.virtualMouseSize },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setVirtualMouseSize(value)
                        },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.settings_section_on_screen,
                items = listOf(
                    SliderSetting(
                        keyName = "onScreenLayoutOpacity", R.string.on_screen_layout_opacity,
                        icon = SettingsIcon.Vector(Icons.Outlined.Opacity),
                        visible = { it.supportsOnScreenLayouts },
                        range = 0.01f..1.0f, steps = 0,
                        format = { value -> "${(value * 100).toInt()}%" },
                        get = { it.onScreenLayoutOpacity },
                        onChange = { viewModel, value -> viewModel.setOnScreenLayoutOpacity(value) },
                        getOverride = { it.onScreenLayoutOpacity },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setOnScreenLayoutOpacity(value)
                        },
                    ),
                    BooleanSetting(
                        keyName = "showOnScreenLayout", R.string.show_on_screen_layout,
                        subtitle = R.string.show_on_screen_layout_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.TouchApp),
                        visible = { it.supportsOnScreenLayouts },
                        get = { it.showOnScreenLayout },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setShowOnScreenLayout(value)
                        },
                        reset = { it.resetShowOnScreenLayout() },
                        getOverride = { it.showOnScreenLayout },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setShowOnScreenLayout(value)
                        },
                    ),
                    BooleanSetting(
                        keyName = "showOnScreenLayoutWithGamepad", R.string.show_on_screen_layout_with_gamepad,
                        subtitle = R.string.show_on_screen_layout_with_gamepad_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.SportsEsports),
                        visible = { it.supportsOnScreenLayouts },
                        get = { it.showOnScreenLayoutWithGamepad },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setShowOnScreenLayoutWithGamepad(value)
                        },
                        reset = { it.resetShowOnScreenLayoutWithGamepad() },
                        getOverride = { it.showOnScreenLayoutWithGamepad },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setShowOnScreenLayoutWithGamepad(value)
                        },
                    ),
                    BooleanSetting(
                        keyName = "autoHideOnScreenLayout", R.string.auto_hide_on_screen_layout,
                        subtitle = R.string.auto_hide_on_screen_layout_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.VisibilityOff),
                        scopes = globalOnly,
                        visible = { it.supportsOnScreenLayouts },
                        get = { it.autoHideOnScreenLayout },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setAutoHideOnScreenLayout(value)
                        },
                        reset = { it.resetAutoHideOnScreenLayout() },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.settings_section_gamepad,
                items = listOf(
                    BooleanSetting(
                        keyName = "directGamepadInput", R.string.direct_gamepad_input,
                        subtitle = R.string.direct_gamepad_input_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.VideogameAsset),
                        visible = { it.supportsGamepadLayouts },
                        enabled = { it.supportsDirectGamepadInput },
                        disabledSubtitleRes = R.string.runner_option_unavailable_awayfl,
                        get = { it.directGamepadInput },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setDirectGamepadInput(value)
                        },
                        reset = { it.resetDirectGamepadInput() },
                        getOverride = { it.directGamepadInput },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setDirectGamepadInput(value)
                        },
                    ),
                    BooleanSetting(
                        keyName = "enableDiagonalInputMapping", R.string.enable_diagonal_input_mapping,
                        subtitle = R.string.enable_diagonal_input_mapping_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Gamepad),
                        get = { it.enableDiagonalInputMapping },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setEnableDiagonalInputMapping(value)
                        },
                        reset = { it.resetEnableDiagonalInputMapping() },
                        getOverride = { it.enableDiagonalInputMapping },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setEnableDiagonalInputMapping(value)
                        },
                    ),
                ),
            ),
        ),
    ),
    SettingsCategory(
        id = "discord", route = SETTINGS_DISCORD,
        title = R.string.discord, subtitle = R.string.discord_body,
        icon = SettingsIcon.Resource(R.drawable.discord),
        gameTab = true,
        sections = listOf(
            SettingsSection(items = listOf(
                CustomSetting(
                    keyName = "discordAccount", scopes = globalOnly,
                ),
            )),
            SettingsSection(
                titleRes = R.string.discord_section_presence,
                items = listOf(
                    BooleanSetting(
                        keyName = "enableRichPresence", R.string.enable_rich_presence,
                        subtitle = R.string.enable_rich_presence_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Groups),
                        get = { it.discordRichPresenceEnabled },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setDiscordRichPresenceEnabled(value)
                        },
                        reset = { it.resetDiscordRichPresenceEnabled() },
                        getOverride = { it.discordRichPresenceEnabled },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setDiscordRichPresenceEnabled(value)
                        },
                    ),
                    BooleanSetting(
                        keyName = "notifyFriendUpdates", R.string.discord_notify_friends,
                        subtitle = R.string.discord_notify_friends_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Notifications),
                        get = { it.discordNotifyFriendUpdates },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setDiscordNotifyFriendUpdates(value)
                        },
                        reset = { it.resetDiscordNotifyFriendUpdates() },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.discord_section_invites,
                items = listOf(
                    BooleanSetting(
                        keyName = "allowRemotePlayJoin", R.string.discord_allow_remote_join,
                        subtitle = R.string.discord_allow_remote_join_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Cast),
                        enabled = { it.discordRichPresenceEnabled },
                        disabledSubtitleRes = R.string.enable_rich_presence,
                        get = { it.discordAllowRemotePlayJoin },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setDiscordAllowRemotePlayJoin(value)
                        },
                        reset = { it.resetDiscordAllowRemotePlayJoin() },
                        getOverride = { it.discordAllowRemotePlayJoin },
                        setOverride = { overrideViewModel, value ->
                            overrideViewModel.setDiscordAllowRemotePlayJoin(value)
                        },
                    ),
                ),
            ),
        ),
        visible = { it.discordAvailable },
    ),
    SettingsCategory(
        id = "newgrounds", route = SETTINGS_NEWGROUNDS,
        title = R.string.newgrounds, subtitle = R.string.newgrounds_body,
        icon = SettingsIcon.Resource(R.drawable.newgrounds_logo),
        gameTab = true,
        sections = listOf(
            SettingsSection(items = listOf(
                CustomSetting(
                    keyName = "newgroundsAccount", scopes = globalOnly,
                ),
                BooleanSetting(
                    keyName = "newgroundsGamesIntegration", R.string.newgrounds_games_integration,
                    subtitle = R.string.newgrounds_games_integration_body,
                    icon = SettingsIcon.Vector(Icons.Outlined.WorkspacePremium),
                    get = { it.newgroundsGamesIntegration },
                    onChange = { settingsViewModel, value ->
                        settingsViewModel.setNewgroundsGamesIntegration(value)
                    },
                    reset = { it.resetNewgroundsGamesIntegration() },
                    getOverride = { it.newgroundsGamesIntegration },
                    setOverride = { overrideViewModel, value ->
                        overrideViewModel.setNewgroundsGamesIntegration(value)
                    },
                ),
                BooleanSetting(
                    keyName = "newgroundsOfficialGamepadLayout",
                    R.string.newgrounds_official_gamepad_layout,
                    subtitle = R.string.newgrounds_official_gamepad_layout_body,
                    icon = SettingsIcon.Vector(Icons.Outlined.Gamepad),
                    scopes = globalOnly,
                    get = { it.newgroundsOfficialGamepadLayout },
                    onChange = { settingsViewModel, value ->
                        settingsViewModel.setNewgroundsOfficialGamepadLayout(value)
                    },
                    reset = { it.resetNewgroundsOfficialGamepadLayout() },
                ),
                CustomSetting(
                    keyName = "newgroundsOfficialLayout", scopes = gameOnly,
                ),
                BooleanSetting(
                    keyName = "newgroundsUpdateGameInformation",
                    R.string.newgrounds_update_game_information,
                    subtitle = R.string.newgrounds_update_game_information_body,
                    icon = SettingsIcon.Vector(Icons.Outlined.Update),
                    get = { it.newgroundsUpdateGameInformation },
                    onChange = { settingsViewModel, value ->
                        settingsViewModel.setNewgroundsUpdateGameInformation(value)
                    },
                    reset = { it.resetNewgroundsUpdateGameInformation() },
                    getOverride = { it.newgroundsUpdateGameInformation },
                    setOverride = { overrideViewModel, value ->
                        overrideViewModel.setNewgroundsUpdateGameInformation(value)
                    },
                ),
            )),
        ),
        visible = { it.newgroundsAvailable },
    ),
    SettingsCategory(
        id = "remotePlay", route = SETTINGS_REMOTE_PLAY,
        title = R.string.remote_play_title, subtitle = R.string.remote_play_body,
        icon = SettingsIcon.Vector(Icons.Outlined.Cast),
        gameTab = false,
        sections = listOf(
            SettingsSection(items = listOf(
                BooleanSetting(
                    keyName = "remotePlayEnabled", R.string.remote_play_enable,
                    subtitle = R.string.remote_play_enable_body,
                    badgeResId = R.string.beta,
                    icon = SettingsIcon.Vector(Icons.Outlined.Cast),
                    scopes = globalOnly,
                    get = { it.remotePlayEnabled },
                    onChange = { settingsViewModel, value ->
                        settingsViewModel.setRemotePlayEnabled(value)
                    },
                    reset = { it.resetRemotePlayEnabled() },
                ),
            )),
            SettingsSection(
                titleRes = R.string.remote_play_section_session,
                items = listOf(
                    CustomSetting(
                        keyName = "remotePlayDisplayName", scopes = globalOnly,
                    ),
                    ChoiceSetting(
                        keyName = "remotePlayJoinMode", R.string.remote_play_join_mode,
                        icon = SettingsIcon.Vector(Icons.Outlined.Lock),
                        scopes = globalOnly,
                        enabled = { it.remotePlayEnabled },
                        choices = { it.remotePlayJoinModeOptions },
                        get = { it.remotePlayJoinMode.name },
                        onSelect = { settingsViewModel, value ->
                            settingsViewModel.setRemotePlayJoinMode(value)
                        },
                        reset = { it.resetRemotePlayJoinMode() },
                        label = { state, value -> state.remotePlayJoinModeLabel(value) },
                    ),
                    ChoiceSetting(
                        keyName = "remotePlayGuestLimit", R.string.remote_play_guest_limit,
                        icon = SettingsIcon.Vector(Icons.Outlined.Group),
                        scopes = globalOnly,
                        enabled = { it.remotePlayEnabled },
                        choices = { it.remotePlayGuestLimitOptions },
                        get = { it.remotePlayGuestLimit.toString() },
                        onSelect = { settingsViewModel, value ->
                            settingsViewModel.setRemotePlayGuestLimit(value)
                        },
                        reset = { it.resetRemotePlayGuestLimit() },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.remote_play_section_video, items = listOf(
                    ChoiceSetting(
                        keyName = "remotePlayMaxFramerate",
                        R.string.remote_play_framerate,
                        icon = SettingsIcon.Vector(Icons.Outlined.Speed),
                        scopes = globalOnly,
                        enabled = { it.remotePlayEnabled },
                        choices = { it.remotePlayFramerateOptions },
                        get = { it.maxRemotePlayFps.toString() },
                        onSelect = { settingsViewModel, value ->
                            settingsViewModel.setMaxRemotePlayFps(value)
                        },
                        reset = { it.resetMaxRemotePlayFps() },
                        label = { state, value -> state.remotePlayFramerateLabel(value) },
                    ),
                    ChoiceSetting(
                        keyName = "remotePlayQuality", R.string.remote_play_quality,
                        icon = SettingsIcon.Vector(Icons.Outlined.HighQuality),
                        scopes = globalOnly,
                        enabled = { it.remotePlayEnabled },
                        choices = { it.remotePlayQualityOptions },
                        get = { it.remotePlayQuality.name },
                        onSelect = { settingsViewModel, value ->
                            settingsViewModel.setRemotePlayQuality(value)
                        },
                        reset = { it.resetRemotePlayQuality() },
                        label = { state, value -> state.remotePlayQualityLabel(value) },
                    ),
                )
            ),
            SettingsSection(
                titleRes = R.string.remote_play_section_permissions,
                items = listOf(
                    BooleanSetting(
                        keyName = "remotePlayAllowKeyboard",
                        R.string.remote_play_allow_keyboard,
                        subtitle = R.string.remote_play_allow_keyboard_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Keyboard),
                        scopes = globalOnly,
                        enabled = { it.remotePlayEnabled },
                        get = { it.remotePlayAllowKeyboard },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setRemotePlayAllowKeyboard(
                                value
                            )
                        },
                        reset = { it.resetRemotePlayAllowKeyboard() },
                    ),
                    BooleanSetting(
                        keyName = "remotePlayAllowMouse", R.string.remote_play_allow_mouse,
                        subtitle = R.string.remote_play_allow_mouse_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Mouse),
                        scopes = globalOnly,
                        enabled = { it.remotePlayEnabled },
                        get = { it.remotePlayAllowMouse },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setRemotePlayAllowMouse(
                                value
                            )
                        },
                        reset = { it.resetRemotePlayAllowMouse() },
                    ),
                    BooleanSetting(
                        keyName = "remotePlayAllowVideo", R.string.remote_play_allow_video,
                        subtitle = R.string.remote_play_allow_video_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Videocam),
                        scopes = globalOnly,
                        enabled = { it.remotePlayEnabled },
                        get = { it.remotePlayAllowVideo },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setRemotePlayAllowVideo(value)
                        },
                        reset = { it.resetRemotePlayAllowVideo() },
                    ),
                    BooleanSetting(
                        keyName = "remotePlayAllowAudio", R.string.remote_play_allow_audio,
                        subtitle = R.string.remote_play_allow_audio_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.VolumeUp),
                        scopes = globalOnly,
                        enabled = { it.remotePlayEnabled },
                        get = { it.remotePlayAllowAudio },
                        onChange = { settingsViewModel, value ->
                            settingsViewModel.setRemotePlayAllowAudio(value)
                        },
                        reset = { it.resetRemotePlayAllowAudio() },
                    ),
                ),
            ),
        ),
    ),
)

// Reached from the "Dual screen integration" row, not listed among the categories.
private val dualScreenSettingsCategory = SettingsCategory(
    id = "dualScreen", route = SETTINGS_DUAL_SCREEN,
    title = R.string.dual_screen_integration,
    subtitle = R.string.dual_screen_integration_body,
    icon = SettingsIcon.Vector(Icons.Outlined.Devices),
    gameTab = false,
    sections = listOf(
        SettingsSection(items = listOf(
            BooleanSetting(
                keyName = "dualScreenEnabled", R.string.dual_screen_enable,
                subtitle = R.string.dual_screen_integration_body,
                icon = SettingsIcon.Vector(Icons.Outlined.Devices),
                scopes = globalOnly, get = { it.dualScreenEnabled },
                onChange = { viewModel, value -> viewModel.setDualScreenEnabled(value) },
                reset = { it.resetDualScreenEnabled() },
            ),
            ChoiceSetting(
                keyName = "dualScreenDisplay", R.string.dual_screen_display,
                icon = SettingsIcon.Vector(Icons.Outlined.Monitor),
                scopes = globalOnly,
                choices = { it.dualScreenDisplayOptions },
                get = { it.dualScreenTarget.name },
                onSelect = { viewModel, value -> viewModel.setDualScreenTarget(value) },
                reset = { it.resetDualScreenTarget() },
                label = { state, value -> state.dualScreenDisplayLabel(value) },
            ),
        )),
        SettingsSection(items = listOf(
            BooleanSetting(
                keyName = "dualScreenShowClock", R.string.dual_screen_show_clock,
                icon = SettingsIcon.Vector(Icons.Outlined.Schedule),
                scopes = globalOnly, get = { it.dualScreenShowClock },
                onChange = { viewModel, value -> viewModel.setDualScreenShowClock(value) },
                reset = { it.resetDualScreenShowClock() },
            ),
            ChoiceSetting(
                keyName = "dualScreenClockFormat", R.string.dual_screen_clock_format,
                icon = SettingsIcon.Vector(Icons.Outlined.Schedule),
                scopes = globalOnly,
                enabled = { it.dualScreenShowClock },
                choices = { it.dualScreenClockFormatOptions },
                get = { it.dualScreenClockFormat.name },
                onSelect = { viewModel, value -> viewModel.setDualScreenClockFormat(value) },
                reset = { it.resetDualScreenClockFormat() },
                label = { state, value -> state.dualScreenClockFormatLabel(value) },
            ),
            BooleanSetting(
                keyName = "dualScreenShowBattery", R.string.dual_screen_show_battery,
                subtitle = R.string.dual_screen_show_battery_body,
                icon = SettingsIcon.Vector(Icons.Outlined.BatteryStd),
                scopes = globalOnly, get = { it.dualScreenShowBattery },
                onChange = { viewModel, value -> viewModel.setDualScreenShowBattery(value) },
                reset = { it.resetDualScreenShowBattery() },
            ),
            BooleanSetting(
                keyName = "dualScreenShowBatteryPercentage", R.string.dual_screen_show_battery_percentage,
                icon = SettingsIcon.Vector(Icons.Outlined.BatteryStd),
                scopes = globalOnly,
                enabled = { it.dualScreenShowBattery },
                get = { it.dualScreenShowBatteryPercentage },
                onChange = { viewModel, value -> viewModel.setDualScreenShowBatteryPercentage(value) },
                reset = { it.resetDualScreenShowBatteryPercentage() },
            ),
            BooleanSetting(
                keyName = "dualScreenDim", R.string.dual_screen_dim,
                subtitle = R.string.dual_screen_dim_body,
                icon = SettingsIcon.Vector(Icons.Outlined.Brightness4),
                scopes = globalOnly, get = { it.dualScreenDim },
                onChange = { viewModel, value -> viewModel.setDualScreenDim(value) },
                reset = { it.resetDualScreenDim() },
            ),
        )),
        SettingsSection(items = listOf(
            BooleanSetting(
                keyName = "dualScreenQuickMenuOnSecondary",
                R.string.dual_screen_quick_menu_on_secondary,
                subtitle = R.string.dual_screen_quick_menu_on_secondary_body,
                icon = SettingsIcon.Vector(Icons.Outlined.Tune),
                scopes = globalOnly, get = { it.dualScreenQuickMenuOnSecondary },
                onChange = { viewModel, value -> viewModel.setDualScreenQuickMenuOnSecondary(value) },
                reset = { it.resetDualScreenQuickMenuOnSecondary() },
            ),
            BooleanSetting(
                keyName = "dualScreenShowQuickMenuButton",
                R.string.dual_screen_show_quick_menu_button,
                subtitle = R.string.dual_screen_show_quick_menu_button_body,
                icon = SettingsIcon.Vector(Icons.Outlined.Tune),
                scopes = globalOnly, get = { it.dualScreenShowQuickMenuButton },
                onChange = { viewModel, value -> viewModel.setDualScreenShowQuickMenuButton(value) },
                reset = { it.resetDualScreenShowQuickMenuButton() },
            ),
            BooleanSetting(
                keyName = "dualScreenShowInputButton",
                R.string.dual_screen_show_input_button,
                subtitle = R.string.dual_screen_show_input_button_body,
                icon = SettingsIcon.Vector(Icons.Outlined.Keyboard),
                scopes = globalOnly, get = { it.dualScreenShowInputButton },
                onChange = { viewModel, value -> viewModel.setDualScreenShowInputButton(value) },
                reset = { it.resetDualScreenShowInputButton() },
            ),
        )),
    ),
)

// Categories that also appear as tabs in a game's own settings.
private val gameSettingsTabs = settingsCategories.filter { it.gameTab }

/**
 * Gets the category for a route.
 */
fun settingsCategory(route: String): SettingsCategory =
        (settingsCategories + playerSettingsCategories + dualScreenSettingsCategory).first { it.route == route }

// Settings entries for the mouse, the on-screen layout, gamepad input, rich presence,
// Newgrounds and remote play. Each entry reads and writes the global AppSettings and,
// where a per-game override exists, the GameSettingsEntity.

// mouseSensitivity reads/writes AppSettings.mouseSensitivity (and the
// per-game GameSettingsEntity.mouseSensitivity for overrides).
private val mouseSensitivitySetting = cycleEntry(
    isApplicable = { true },
    readGlobal = { it?.mouseSensitivity ?: 1f },
    writeGlobal = { vm, v -> vm.setMouseSensitivity(v) },
    readOverride = { it?.mouseSensitivity },
    writeOverride = { vm, v -> vm.setMouseSensitivity(v) },
    formatGlobal = { "${(it * 100).roundToInt()}%" },
)
// virtualMouseSize reads/writes AppSettings.virtualMouseSize (and the
// per-game GameSettingsEntity.virtualMouseSize for overrides).
private val virtualMouseSizeSetting = cycleEntry(
    isApplicable = { !it.isJ2me },
    readGlobal = { it?.virtualMouseSize ?: 1f },
    writeGlobal = { vm, v -> vm.setVirtualMouseSize(v) },
    readOverride = { it?.virtualMouseSize },
    writeOverride = { vm, v -> vm.setVirtualMouseSize(v) },
    formatGlobal = { "${(it * 100).roundToInt()}%" },
)
// onScreenLayoutOpacity reads/writes AppSettings.onScreenLayoutOpacity (and the
// per-game GameSettingsEntity.onScreenLayoutOpacity for overrides).
private val onScreenLayoutOpacitySetting = cycleEntry(
    isApplicable = { !it.isAndroidTv },
    readGlobal = { it?.onScreenLayoutOpacity ?: 0.6f },
    writeGlobal = { vm, v -> vm.setOnScreenLayoutOpacity(v) },
    readOverride = { it?.onScreenLayoutOpacity },
    writeOverride = { vm, v -> vm.setOnScreenLayoutOpacity(v) },
    formatGlobal = { "${(it * 100).roundToInt()}%" },
)
// showOnScreenLayout reads/writes AppSettings.showOnScreenLayout (and the
// per-game GameSettingsEntity.showOnScreenLayout for overrides).
private val showOnScreenLayoutSetting = boolSetting(
    isApplicable = { !it.isAndroidTv },
    readGlobal = { it != null && it.showOnScreenLayout },
    writeGlobal = { vm, v -> vm.setShowOnScreenLayout(v) },
    readOverride = { it?.showOnScreenLayout },
    writeOverride = { vm, v -> vm.setShowOnScreenLayout(v) },
    reset = { it.setShowOnScreenLayout(true) },
)
// showOnScreenLayoutWithGamepad reads/writes AppSettings.showOnScreenLayoutWithGamepad (and the
// per-game GameSettingsEntity.showOnScreenLayoutWithGamepad for overrides).
private val showOnScreenLayoutWithGamepadSetting = boolSetting(
    isApplicable = { !it.isAndroidTv },
    readGlobal = { it != null && it.showOnScreenLayoutWithGamepad },
    writeGlobal = { vm, v -> vm.setShowOnScreenLayoutWithGamepad(v) },
    readOverride = { it?.showOnScreenLayoutWithGamepad },
    writeOverride = { vm, v -> vm.setShowOnScreenLayoutWithGamepad(v) },
    reset = { it.setShowOnScreenLayoutWithGamepad(true) },
)
// autoHideOnScreenLayout reads/writes AppSettings.autoHideOnScreenLayout (global only).
private val autoHideOnScreenLayoutSetting = boolSetting(
    isApplicable = { !it.isAndroidTv },
    readGlobal = { it != null && it.autoHideOnScreenLayout },
    writeGlobal = { vm, v -> vm.setAutoHideOnScreenLayout(v) },
    reset = { it.setAutoHideOnScreenLayout(true) },
)
// directGamepadInput reads/writes AppSettings.directGamepadInput (and the
// per-game GameSettingsEntity.directGamepadInput for overrides).
private val directGamepadInputSetting = boolSetting(
    isApplicable = { !it.isJ2me && !it.isScratch },
    isEnabled = { !it.awayFl },
    readGlobal = { it != null && it.directGamepadInput },
    writeGlobal = { vm, v -> vm.setDirectGamepadInput(v) },
    readOverride = { it?.directGamepadInput },
    writeOverride = { vm, v -> vm.setDirectGamepadInput(v) },
    reset = { it.setDirectGamepadInput(false) },
)
// enableDiagonalInputMapping reads/writes AppSettings.enableDiagonalInputMapping (and the
// per-game GameSettingsEntity.enableDiagonalInputMapping for overrides).
private val enableDiagonalInputMappingSetting = boolSetting(
    readGlobal = { it != null && it.enableDiagonalInputMapping },
    writeGlobal = { vm, v -> vm.setEnableDiagonalInputMapping(v) },
    readOverride = { it?.enableDiagonalInputMapping },
    writeOverride = { vm, v -> vm.setEnableDiagonalInputMapping(v) },
    reset = { it.setEnableDiagonalInputMapping(false) },
)
// enableRichPresence reads/writes AppSettings.enableRichPresence (and the
// per-game GameSettingsEntity.enableRichPresence for overrides).
private val enableRichPresenceSetting = boolSetting(
    isApplicable = { NativePresence.available },
    readGlobal = { it == null || it.enableRichPresence },
    writeGlobal = { vm, v -> vm.setEnableRichPresence(v) },
    readOverride = { it?.enableRichPresence },
    writeOverride = { vm, v -> vm.setEnableRichPresence(v) },
    reset = { it.setEnableRichPresence(true) },
)
// notifyFriendUpdates reads/writes AppSettings.notifyFriendUpdates (global only).
private val notifyFriendUpdatesSetting = boolSetting(
    readGlobal = { it == null || it.notifyFriendUpdates },
    writeGlobal = { vm, v -> vm.setNotifyFriendUpdates(v) },
    reset = { it.setNotifyFriendUpdates(true) },
)
// allowRemotePlayJoin reads/writes AppSettings.allowRemotePlayJoin (and the
// per-game GameSettingsEntity.allowRemotePlayJoin for overrides).
private val allowRemotePlayJoinSetting = boolSetting(
    isApplicable = { it.general?.enableRichPresence != false },
    readGlobal = { it == null || it.allowRemotePlayJoin },
    writeGlobal = { vm, v -> vm.setAllowRemotePlayJoin(v) },
    readOverride = { it?.allowRemotePlayJoin },
    writeOverride = { vm, v -> vm.setAllowRemotePlayJoin(v) },
    reset = { it.setAllowRemotePlayJoin(true) },
)
// newgroundsGamesIntegration reads/writes AppSettings.newgroundsGamesIntegration (and the
// per-game GameSettingsEntity.newgroundsGamesIntegration for overrides).
private val newgroundsGamesIntegrationSetting = boolSetting(
    isApplicable = { it.override == null || (it.hasNewgrounds && !it.isJ2me) },
    readGlobal = { it != null && it.newgroundsGamesIntegration },
    writeGlobal = { vm, v -> vm.setNewgroundsGamesIntegration(v) },
    readOverride = { it?.newgroundsGamesIntegration },
    writeOverride = { vm, v -> vm.setNewgroundsGamesIntegration(v) },
    reset = { it.setNewgroundsGamesIntegration(true) },
)
// newgroundsOfficialGamepadLayout reads/writes AppSettings.newgroundsOfficialGamepadLayout (global only).
private val newgroundsOfficialGamepadLayoutSetting = boolSetting(
    readGlobal = { it != null && it.newgroundsOfficialGamepadLayout },
    writeGlobal = { vm, v -> vm.setNewgroundsOfficialGamepadLayout(v) },
    reset = { it.setNewgroundsOfficialGamepadLayout(true) },
)
// newgroundsUpdateGameInformation reads/writes AppSettings.newgroundsUpdateGameInformation (and the
// per-game GameSettingsEntity.useNewgroundsMetadata for overrides).
private val newgroundsUpdateGameInformationSetting = boolSetting(
    readGlobal = { it != null && it.newgroundsUpdateGameInformation },
    writeGlobal = { vm, v -> vm.setNewgroundsUpdateGameInformation(v) },
    readOverride = { it?.useNewgroundsMetadata },
    writeOverride = { vm, v -> vm.setUseNewgroundsMetadata(v) },
    reset = { it.setNewgroundsUpdateGameInformation(true) },
)
// remotePlayEnabled reads/writes AppSettings.remotePlayEnabled (global only).
private val remotePlayEnabledSetting = boolSetting(
    readGlobal = { it != null && it.remotePlayEnabled },
    writeGlobal = { vm, v -> vm.setRemotePlayEnabled(v) },
    reset = { it.setRemotePlayEnabled(false) },
)
// remotePlayJoinMode reads/writes AppSettings.remotePlayJoinMode (global only).
private val remotePlayJoinModeSetting = cycleEntry(
    options = @Composable { _: SettingsState -> remotePlayJoinModeOptions() },
    isApplicable = { it.general?.remotePlayEnabled == true },
    readGlobal = { it?.remotePlayJoinMode ?: "approval" },
    writeGlobal = { vm, v -> vm.setRemotePlayJoinMode(v) },
    reset = { it.setRemotePlayJoinMode("approval") },
    label = @Composable { _: SettingsState, mode: String -> remotePlayJoinModeLabel(mode) },
)
// remotePlayGuestPlayerLimit reads/writes AppSettings.remotePlayGuestPlayerLimit.
private val remotePlayGuestPlayerLimitSetting = cycleEntry(
    options = @Composable { _: SettingsState -> remotePlayGuestLimitOptions() },
    isApplicable = { it.general?.remotePlayEnabled == true },
    readGlobal = { it?.remotePlayGuestPlayerLimit ?: 2 },
    writeGlobal = { vm, v -> vm.setRemotePlayGuestLimit(v) },
    formatGlobal = { it.toString() },
)

// Remote play entries: defaults read from saved settings, update and reset actions,
// enablement checks, and the option lists and labels for their pickers.
internal fun remotePlayGuestLimitOrDefault(s: AppSettings?): String = s?.remotePlayGuestLimit ?: "4"
internal fun updateRemotePlayGuestLimit(m: MainViewModel, v: String) { m.setRemotePlayGuestLimit(v) }
/**
 * Must equal the fallback in remotePlayGuestLimitOrDefault, so a reset shows the same value as a
 * setting that was never saved. The limit is kept as the string "4", not as a number.
 */
internal fun resetRemotePlayGuestLimit(m: MainViewModel) { m.setRemotePlayGuestLimit("4") }
/**
 * Reads as off while general settings are null, so these controls stay disabled until the saved
 * remote play flag is true. The other remote play enablement checks below follow the same rule.
 */
internal fun remotePlayGuestLimitEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

@Composable
internal fun remotePlayFramerateChoices(s: SettingsState) = remotePlayFramerateOptions()
/**
 * With no saved settings the framerate reads as "auto".
 */
internal fun remotePlayMaxFramerateOrDefault(s: AppSettings?): String = s?.remotePlayMaxFramerate ?: "auto"
internal fun updateRemotePlayMaxFramerate(m: MainViewModel, v: String) { m.setRemotePlayMaxFramerate(v) }
/**
 * Matches the "auto" fallback above. Reset and the unsaved default must change together.
 */
internal fun resetRemotePlayMaxFramerate(m: MainViewModel) { m.setRemotePlayMaxFramerate("auto") }
/**
 * Also composable; the label depends only on v, not on the state.
 */
@Composable
internal fun remotePlayFramerateLabelFor(s: SettingsState, v: String) = remotePlayFramerateLabel(v)
internal fun remotePlayMaxFramerateEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

/**
 * Same composable rule as the framerate choices; the state argument does not affect the list.
 */
@Composable
internal fun remotePlayQualityChoices(s: SettingsState) = remotePlayQualityOptions()
/**
 * With no saved settings the quality reads as "balanced".
 */
internal fun remotePlayQualityOrDefault(s: AppSettings?): String = s?.remotePlayQuality ?: "balanced"
internal fun updateRemotePlayQuality(m: MainViewModel, v: String) { m.setRemotePlayQuality(v) }
/**
 * Matches the "balanced" fallback in remotePlayQualityOrDefault. Keep the two literals identical.
 */
internal fun resetRemotePlayQuality(m: MainViewModel) { m.setRemotePlayQuality("balanced") }
@Composable
internal fun remotePlayQualityLabelFor(s: SettingsState, v: String) = remotePlayQualityLabel(v)
internal fun remotePlayQualityEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

/**
 * Null settings read as allowed, so keyboard input is on until a saved value turns it off.
 */
internal fun remotePlayKeyboardAllowed(s: AppSettings?) = s?.remotePlayAllowKeyboard ?: true
internal fun updateRemotePlayKeyboard(m: MainViewModel, v: Boolean) { m.setRemotePlayAllowKeyboard(v) }
/**
 * Keyboard, mouse, video and audio all fall back to true when settings are null, and each reset
 * restores that same true.
 */
internal fun resetRemotePlayKeyboard(m: MainViewModel) { m.setRemotePlayAllowKeyboard(true) }
internal fun remotePlayKeyboardEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

internal fun remotePlayMouseAllowed(s: AppSettings?) = s?.remotePlayAllowMouse ?: true
internal fun updateRemotePlayMouse(m: MainViewModel, v: Boolean) { m.setRemotePlayAllowMouse(v) }
internal fun resetRemotePlayMouse(m: MainViewModel) { m.setRemotePlayAllowMouse(true) }
internal fun remotePlayMouseEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

internal fun remotePlayVideoAllowed(s: AppSettings?) = s?.remotePlayAllowVideo ?: true
internal fun updateRemotePlayVideo(m: MainViewModel, v: Boolean) { m.setRemotePlayAllowVideo(v) }
internal fun resetRemotePlayVideo(m: MainViewModel) { m.setRemotePlayAllowVideo(true) }
internal fun remotePlayVideoEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

internal fun remotePlayAudioAllowed(s: AppSettings?) = s?.remotePlayAllowAudio ?: true
internal fun updateRemotePlayAudio(m: MainViewModel, v: Boolean) { m.setRemotePlayAllowAudio(v) }
internal fun resetRemotePlayAudio(m: MainViewModel) { m.setRemotePlayAllowAudio(true) }

/**
 * Constant predicate for entries that are enabled in every state.
 */
internal fun settingsAlwaysEnabled(s: SettingsState) = true
/**
 * Constant predicate for entries that are shown in every state.
 */
internal fun settingsAlwaysVisible(s: SettingsState) = true

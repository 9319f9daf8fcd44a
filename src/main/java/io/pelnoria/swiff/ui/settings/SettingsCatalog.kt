/*
 * Describes every settings screen as data: nine categories of sections, each section a list of
 * switch, choice, slider, navigation and custom rows, plus a separate dual-screen category and the
 * filtered list of game tabs. Rows hold lambdas, not values. visible and enabled read a
 * SettingsState. globalRead turns a possibly null AppSettings into a value with a fallback.
 * globalWrite and globalReset call MainViewModel setters, while overrideRead and overrideWrite
 * reach a game's GameSettingsEntity through GameOverrideSettingsViewModel. Some rows delegate to
 * private SettingEntry values built by boolSetting and cycleEntry, and remote play rows take
 * top-level functions by reference.
 */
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
import io.pelnoria.swiff.data.input.DefaultOnScreenLayoutOpacity
import kotlin.math.roundToInt
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.ui.components.DialogOption
import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModel
import io.pelnoria.swiff.ui.state.MainViewModel

/*
 * Catalog of all settings categories. The category list, the game-tab list and
 * the dual-screen category are built once, when the catalog loads.
 */

internal const val SETTINGS_HOME = "settingsHome"
/**
 * The appearance category is not a game tab, and all of its rows are globalOnly. The accentColor
 * row is hidden based on dynamicColorEnabled, which follows the Material You switch's value.
 */
internal const val SETTINGS_APPEARANCE = "settingsAppearance"
/**
 * Route of the library category. It is not a game tab, and every row in its databases and storage
 * sections is globalOnly. autoUpdateDatabases and notifyDatabaseUpdates show only while
 * updateSettingsAvailable holds. notifyDatabaseUpdates is disabled, with its own
 * disabledSubtitleRes, whenever autoUpdateDatabases is on, so turning automatic updates on leaves
 * the notify row visible but not editable. savedataLocation shows only while rootfsValid, the same
 * flag that gates customDrives in the runtime category. gamesLocation and frontendSync hide when
 * isPlayStore is true, like hideNsfwContent in the general category.
 */
internal const val SETTINGS_LIBRARY = "settingsLibrary"
/**
 * The runtime category is a game tab that mixes three kinds of scope. The per-runtime rows pass no
 * scopes argument and are listed on their own show* flag. fixedRuntime, application, dataPack,
 * askApplicationOnStartup, proxyDomain and showOnRecentlyPlayed are gameOnly. j2meRuntime, rootfs, customDrives
 * and savingIndicator are globalOnly. blockUrlRedirections is enabled only
 * while allowNetworkConnections is false. inGamePopupPosition is enabled only while inGamePopups
 * is true. The dualScreenIntegration row carries no value of its own: it shows dualScreenSummary
 * and opens the dual screen category through the navigator.
 */
internal const val SETTINGS_RUNTIME = "settingsRuntime"
/**
 * The video category is a game tab, and none of its rows passes a scopes argument. For
 * gameFramerate, the global value is AppSettings.gameFramerate while the per-game override is
 * GameSettingsEntity.framerate.
 * gameResolution, allowedOrientations and gameBackground are CustomSetting rows with no visible
 * lambda, so they are always listed.
 */
internal const val SETTINGS_VIDEO = "settingsVideo"
/**
 * Route of the input category, a game tab with layouts, mouse, on-screen and gamepad sections,
 * where autoHideOnScreenLayout is the only globalOnly row. The mouse rows show on supportsMouse,
 * but virtualMouseSize follows showVirtualMouse instead. Slider text comes from each row's format:
 * sensitivity and size print two decimals, so 1.25 shows as 1.25, while opacity multiplies by 100
 * and truncates with toInt, so 0.876 shows 87%. The on-screen and gamepad switches read through
 * SettingEntry values whose readGlobal is it != null && field, so a null AppSettings reads as off
 * there.
 */
internal const val SETTINGS_INPUT = "settingsInput"
/**
 * Route of the Discord category. It is a game tab hidden as a whole unless discordAvailable holds,
 * through the category-level visible lambda rather than checks on each row. discordAccount is
 * globalOnly. enableRichPresence, notifyFriendUpdates and allowRemotePlayJoin read and reset
 * through SettingEntry values whose readGlobal is it == null || field, so all three read as on
 * when AppSettings is null, the same true their resets write. allowRemotePlayJoin is enabled only
 * while discordRichPresenceEnabled is true in SettingsState, and shows its disabledSubtitleRes
 * otherwise.
 */
internal const val SETTINGS_DISCORD = "settingsDiscord"
/**
 * Route of the Newgrounds category; settingsCategory matches on this settingsAchievements value,
 * not on the constant's name. The category is a game tab, hidden unless newgroundsAvailable, with
 * one untitled section that mixes scopes. newgroundsAccount and newgroundsOfficialGamepadLayout
 * are globalOnly, newgroundsOfficialLayout is gameOnly, and the other two switches pass no scopes
 * argument. newgroundsUpdateGameInformation keeps its global value in
 * AppSettings.newgroundsUpdateGameInformation but writes its per-game value through
 * setUseNewgroundsMetadata, so renaming either side means editing both the entry and the row. A
 * null AppSettings reads as off for each of the three entries used here.
 */
internal const val SETTINGS_NEWGROUNDS = "settingsAchievements"
/**
 * Route of the remote play category. It is not a game tab, and all of its rows are globalOnly.
 * remotePlayEnabled acts as the master switch: every later row except remotePlayDisplayName checks
 * SettingsState.general?.remotePlayEnabled for enabled. That check goes through
 * remotePlayJoinModeSetting.isApplicable, through the *Enabled functions below, or through an
 * inline lambda for audio. Turning the switch off therefore disables join mode, guest limit,
 * framerate, quality and the four permission switches together. Its reset writes false, and its
 * SettingEntry also reads a null AppSettings as false. The row carries a beta badge through
 * badgeRes.
 */
internal const val SETTINGS_REMOTE_PLAY = "settingsRemotePlay"
/**
 * Route of dualScreenSettingsCategory. That category is kept out of settingsCategories, so it
 * never appears in gameSettingsTabs. settingsCategory still finds it because the lookup appends it
 * after settingsCategories and playerSettingsCategories. The lookup uses first on route equality,
 * so a route that matches nothing throws NoSuchElementException, and a route present twice
 * resolves to the earlier list. The runtime row dualScreenIntegration calls
 * navigator.openDualScreen from its onClick. All rows here are globalOnly. The clock format choice
 * is enabled only while dualScreenShowClock is on, and the battery percentage switch only while
 * dualScreenShowBattery is on.
 */
internal const val SETTINGS_DUAL_SCREEN = "dualScreen"

/**
 * Nine categories, in the order general, appearance, library, runtime, video, input, discord,
 * newgrounds and remotePlay. gameSettingsTabs keeps that order, so the tabs are runtime, video,
 * input, discord and newgrounds in that sequence. In every row here that reads an AppSettings
 * field inline, the fallback after ?: equals what its globalReset writes, for example true for
 * checkForUpdates and card for gamesLayout. As a result, a reset and a null settings object show
 * the same value. Choice rows open to per-game use wrap their options in withGeneralOption; the
 * globalOnly choice rows do not.
 */
internal val settingsCategories: List<SettingsCategory> = listOf(
    SettingsCategory(
        id = "general", route = SETTINGS_HOME,
        titleRes = R.string.settings_general, subtitleRes = R.string.settings_general_body,
        icon = SettingsIcon.Vector(Icons.Outlined.Home),
        gameTab = false,
        sections = listOf(SettingsSection(items = listOf(
            BooleanSetting(
                id = "checkForUpdates", R.string.check_for_app_updates,
                subtitleRes = R.string.check_for_app_updates_body,
                icon = SettingsIcon.Vector(Icons.Outlined.Update),
                scopes = globalOnly,
                visible = { it.updateSettingsAvailable },
                globalRead = { it?.checkForUpdates ?: true },
                globalWrite = { viewModel, value -> viewModel.setCheckForUpdates(value) },
                globalReset = { it.setCheckForUpdates(true) },
            ),
            CustomSetting(
                id = "downloadNotifications", scopes = globalOnly,
            ),
            BooleanSetting(
                id = "showGameOfTheDay", R.string.show_game_of_the_day,
                subtitleRes = R.string.show_game_of_the_day_body,
                icon = SettingsIcon.Vector(Icons.Outlined.WorkspacePremium),
                scopes = globalOnly,
                globalRead = { it?.showGameOfTheDay ?: true },
                globalWrite = { settingsViewModel, value ->
                    settingsViewModel.setShowGameOfTheDay(value)
                },
                globalReset = { it.setShowGameOfTheDay(true) },
            ),
            BooleanSetting(
                id = "hideNsfwContent", R.string.hide_nswf_content,
                subtitleRes = R.string.hide_nswf_content_body, icon = SettingsIcon.Vector(Icons.Outlined.VisibilityOff),
                scopes = globalOnly,
                visible = { !it.isPlayStore },
                globalRead = { it?.hideNsfwContent ?: true },
                globalWrite = { settingsViewModel, value ->
                    settingsViewModel.setHideNsfwContent(value)
                },
                globalReset = { it.setHideNsfwContent(true) },
            ),
            BooleanSetting(
                id = "hidePlaylistGamesFromLibrary",
                titleRes = R.string.hide_playlist_games_from_library,
                subtitleRes = R.string.hide_playlist_games_from_library_body,
                icon = SettingsIcon.Vector(Icons.Outlined.VisibilityOff),
                scopes = globalOnly,
                globalRead = { it?.hidePlaylistGamesFromLibrary ?: true },
                globalWrite = { settingsViewModel, value ->
                    settingsViewModel.setHidePlaylistGamesFromLibrary(value)
                },
                globalReset = { it.setHidePlaylistGamesFromLibrary(true) },
            ),
            NavigationSetting(
                id = "homeCategories", R.string.categories,
                subtitleRes = R.string.categories_body,
                icon = SettingsIcon.Vector(Icons.Outlined.DragHandle),
                scopes = globalOnly,
                onClick = { _, navigator ->
                    navigator.openHomeCategories()
                },
            ),
            CustomSetting(
                id = "askForTipOnStartup", scopes = globalOnly,
            ),
        ))),
    ),
    SettingsCategory(
        id = "appearance", route = SETTINGS_APPEARANCE,
        titleRes = R.string.settings_appearance, subtitleRes = R.string.settings_appearance_body,
        icon = SettingsIcon.Vector(Icons.Outlined.Palette),
        gameTab = false,
        sections = listOf(
            SettingsSection(
                items = listOf(
                    CustomSetting(
                        id = "themeMode", scopes = globalOnly,
                    ),
                    CustomSetting(
                        id = "accentColor", scopes = globalOnly,
                        visible = { !it.dynamicColorEnabled },
                    ),
                    BooleanSetting(
                        id = "dynamicColor", R.string.material_you,
                        subtitleRes = R.string.material_you_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Palette),
                        scopes = globalOnly,
                        globalRead = { it?.dynamicColor ?: false },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setDynamicColor(value)
                        },
                        globalReset = { it.setDynamicColor(false) },
                    ),
                    BooleanSetting(
                        id = "pureBlack", R.string.use_pure_black_background,
                        subtitleRes = R.string.use_pure_black_background_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Contrast),
                        scopes = globalOnly,
                        globalRead = { it?.pureBlack ?: false },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setPureBlack(value)
                        },
                        globalReset = { it.setPureBlack(false) },
                    ),
                    BooleanSetting(
                        id = "useSystemFont", R.string.use_system_font,
                        subtitleRes = R.string.use_system_font_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.FontDownload),
                        scopes = globalOnly,
                        globalRead = { it?.useSystemFont ?: false },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setUseSystemFont(value)
                        },
                        globalReset = { it.setUseSystemFont(false) },
                    ),
                    ChoiceSetting(
                        id = "gamesLayout", R.string.games_layout,
                        icon = SettingsIcon.Vector(Icons.Outlined.VideogameAsset),
                        scopes = globalOnly,
                        options = { gamesLayoutOptions() },
                        globalRead = { it?.gamesLayout ?: "card" },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setGamesLayout(value)
                        },
                        globalReset = { it.setGamesLayout("card") },
                        label = { _, value -> gamesLayoutLabel(value) },
                    ),
                ),
            ),
        ),
    ),
    SettingsCategory(
        id = "library", route = SETTINGS_LIBRARY,
        titleRes = R.string.settings_library, subtitleRes = R.string.settings_library_body,
        icon = SettingsIcon.Vector(Icons.Outlined.Book),
        gameTab = false,
        sections = listOf(
            SettingsSection(
                titleRes = R.string.settings_section_databases,
                items = listOf(
                    CustomSetting(
                        id = "flashpointDatabase", scopes = globalOnly,
                    ),
                    CustomSetting(
                        id = "kahvibreakDatabase", scopes = globalOnly,
                    ),
                    BooleanSetting(
                        id = "saveMyLikesOnLibrary", R.string.save_my_likes_on_library,
                        subtitleRes = R.string.save_my_likes_on_library_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.FavoriteBorder),
                        scopes = globalOnly,
                        globalRead = { it?.saveMyLikesOnLibrary ?: true },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setSaveMyLikesOnLibrary(value)
                        },
                        globalReset = { it.setSaveMyLikesOnLibrary(true) },
                    ),
                    BooleanSetting(
                        id = "autoUpdateDatabases", R.string.auto_update_databases,
                        subtitleRes = R.string.auto_update_databases_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Autorenew),
                        scopes = globalOnly,
                        visible = { it.updateSettingsAvailable },
                        globalRead = { it?.autoUpdateDatabases ?: false },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setAutoUpdateDatabases(value)
                        },
                        globalReset = { it.setAutoUpdateDatabases(false) },
                    ),
                    BooleanSetting(
                        id = "notifyDatabaseUpdates", R.string.notify_database_updates,
                        subtitleRes = R.string.notify_database_updates_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Notifications),
                        scopes = globalOnly,
                        visible = { it.updateSettingsAvailable },
                        enabled = { !it.autoUpdateDatabases },
                        disabledSubtitleRes = R.string.notify_database_updates_auto,
                        globalRead = { it?.notifyDatabaseUpdates ?: true },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setNotifyDatabaseUpdates(
                                value
                            )
                        },
                        globalReset = { it.setNotifyDatabaseUpdates(true) },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.settings_section_storage,
                items = listOf(
                    NavigationSetting(
                        id = "dataManagement", R.string.data_management,
                        subtitleRes = R.string.data_management_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Storage),
                        scopes = globalOnly,
                        onClick = { _, navigator -> navigator.openDataManagement() },
                    ),
                    CustomSetting(
                        id = "gamesLocation", scopes = globalOnly,
                        visible = { !it.isPlayStore },
                    ),
                    CustomSetting(
                        id = "savedataLocation", scopes = globalOnly,
                        visible = { it.rootfsValid },
                    ),
                    CustomSetting(
                        id = "frontendSync", scopes = globalOnly,
                        visible = { !it.isPlayStore },
                    ),
                ),
            ),
        ),
    ),
    SettingsCategory(
        id = "runtime", route = SETTINGS_RUNTIME,
        titleRes = R.string.settings_runtime, subtitleRes = R.string.settings_runtime_body,
        icon = SettingsIcon.Vector(Icons.Outlined.PlayCircle),
        gameTab = true,
        sections = listOf(
            SettingsSection(
                titleRes = R.string.settings_section_runtimes,
                items = listOf(
                    CustomSetting(
                        id = "flashRuntime",
                        visible = { it.showFlashRuntime },
                    ),
                    CustomSetting(
                        id = "webPlayer",
                        visible = { it.showWebPlayer },
                    ),
                    CustomSetting(
                        id = "shockwaveRuntime",
                        visible = { it.showShockwaveRuntime },
                    ),
                    CustomSetting(
                        id = "scratchRuntime",
                        visible = { it.showScratchRuntime },
                    ),
                    CustomSetting(
                        id = "unityRuntime",
                        visible = { it.showUnityRuntime },
                    ),
                    CustomSetting(
                        id = "fixedRuntime", scopes = gameOnly,
                        visible = { it.hasFixedRuntime },
                    ),
                    CustomSetting(
                        id = "j2meRuntime", scopes = globalOnly,
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.settings_section_windows_runtime,
                items = listOf(
                    CustomSetting(
                        id = "rootfs", scopes = globalOnly,
                        visible = { it.showWindowsRuntime },
                    ),
                    CustomSetting(
                        id = "customDrives", scopes = globalOnly,
                        visible = { it.rootfsValid },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.settings_section_behaviour,
                items = listOf(
                    CustomSetting(
                        id = "application", scopes = gameOnly,
                    ),
                    CustomSetting(
                        id = "dataPack", scopes = gameOnly,
                    ),
                    CustomSetting(
                        id = "askApplicationOnStartup", scopes = gameOnly,
                    ),
                    BooleanSetting(
                        id = "quickPanelPausesContent", R.string.quick_panel_pauses_content,
                        subtitleRes = R.string.quick_panel_pauses_content_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Pause),
                        globalRead = { it?.quickPanelPausesContent ?: true },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setQuickPanelPausesContent(value)
                        },
                        globalReset = { it.setQuickPanelPausesContent(true) },
                        overrideRead = { it?.quickPanelPausesContent },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setQuickPanelPausesContent(value)
                        },
                    ),
                    BooleanSetting(
                        id = "confirmExit", R.string.confirm_exit,
                        subtitleRes = R.string.confirm_exit_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.ExitToApp),
                        globalRead = { it?.confirmExit ?: true },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setConfirmExit(value)
                        },
                        globalReset = { it.setConfirmExit(true) },
                        overrideRead = { it?.confirmExit },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setConfirmExit(value)
                        },
                    ),
                    BooleanSetting(
                        id = "blockAds", R.string.block_ads,
                        subtitleRes = R.string.block_ads_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Block),
                        globalRead = { it?.blockAds ?: true },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setBlockAds(value)
                        },
                        globalReset = { it.setBlockAds(true) },
                        overrideRead = { it?.blockAds },
                        overrideWrite = { overrideViewModel, value -> overrideViewModel.setBlockAds(value) },
                    ),
                    BooleanSetting(
                        id = "onlyShowGameContent", R.string.only_show_game_content,
                        subtitleRes = R.string.only_show_game_content_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.VisibilityOff),
                        globalRead = { it?.onlyShowGameContent ?: false },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setOnlyShowGameContent(value)
                        },
                        globalReset = { it.setOnlyShowGameContent(false) },
                        overrideRead = { it?.onlyShowGameContent },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setOnlyShowGameContent(value)
                        },
                    ),
                    BooleanSetting(
                        id = "allowNetworkConnections", R.string.allow_network_connections,
                        subtitleRes = R.string.allow_network_connections_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Public),
                        globalRead = { it?.allowNetworkConnections ?: false },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setAllowNetworkConnections(value)
                        },
                        globalReset = { it.setAllowNetworkConnections(false) },
                        overrideRead = { it?.allowNetworkConnections },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setAllowNetworkConnections(value)
                        },
                    ),
                    BooleanSetting(
                        id = "blockUrlRedirections", R.string.block_url_redirections,
                        subtitleRes = R.string.block_url_redirections_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Block),
                        enabled = { !it.networkAllowed },
                        disabledSubtitleRes = R.string.block_url_redirections_network_allowed,
                        globalRead = { it?.blockUrlRedirections ?: true },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setBlockUrlRedirections(value)
                        },
                        globalReset = { it.setBlockUrlRedirections(true) },
                        overrideRead = { it?.blockUrlRedirections },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setBlockUrlRedirections(value)
                        },
                    ),
                    CustomSetting(
                        id = "proxyDomain", scopes = gameOnly,
                    ),
                    NavigationSetting(
                        id = "dualScreenIntegration",
                        R.string.dual_screen_integration,
                        icon = SettingsIcon.Vector(Icons.Outlined.Devices),
                        visible = { it.dualScreenAvailable },
                        value = { it.dualScreenSummary },
                        onClick = { _, navigator -> navigator.openDualScreen() },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.settings_section_overlay,
                items = listOf(
                    BooleanSetting(
                        id = "inGamePopups", R.string.in_game_popups,
                        subtitleRes = R.string.in_game_popups_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Notifications),
                        globalRead = { it?.inGamePopups ?: true },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setInGamePopups(value)
                        },
                        globalReset = { it.setInGamePopups(true) },
                        overrideRead = { it?.inGamePopups },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setInGamePopups(value)
                        },
                    ),
                    ChoiceSetting(
                        id = "inGamePopupPosition", R.string.in_game_popup_position,
                        icon = SettingsIcon.Vector(Icons.Outlined.OpenWith),
                        enabled = { it.inGamePopups },
                        options = { withGeneralOption(it, popupPositionOptions()) },
                        globalRead = { it?.inGamePopupPosition ?: "top_center" },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setInGamePopupPosition(value)
                        },
                        globalReset = { it.setInGamePopupPosition("top_center") },
                        overrideRead = { it?.inGamePopupPosition },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setInGamePopupPosition(value)
                        },
                        label = { _, value -> popupPositionLabel(value) },
                    ),
                    BooleanSetting(
                        id = "savingIndicator", R.string.saving_indicator,
                        subtitleRes = R.string.saving_indicator_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Save),
                        scopes = globalOnly,
                        globalRead = { it?.savingIndicator ?: true },
                        globalWrite = { settingsViewModel, enabled ->
                            settingsViewModel.setSavingIndicator(
                                enabled
                            )
                        },
                        globalReset = { it.setSavingIndicator(true) },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.settings_section_tracking,
                items = listOf(
                    BooleanSetting(
                        id = "trackPlayingTime", R.string.track_playing_time,
                        subtitleRes = R.string.track_playing_time_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Schedule),
                        globalRead = { it?.trackPlayingTime ?: true },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setTrackPlayingTime(value)
                        },
                        globalReset = { it.setTrackPlayingTime(true) },
                        overrideRead = { it?.trackPlayingTime },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setTrackPlayingTime(value)
                        },
                    ),
                    CustomSetting(
                        id = "showOnRecentlyPlayed", scopes = gameOnly,
                    ),
                ),
            ),
        ),
    ),
    SettingsCategory(
        id = "video", route = SETTINGS_VIDEO,
        titleRes = R.string.settings_video, subtitleRes = R.string.settings_video_body,
        icon = SettingsIcon.Vector(Icons.Outlined.Image),
        gameTab = true,
        sections = listOf(
            SettingsSection(
                titleRes = R.string.settings_section_display,
                items = listOf(
                    CustomSetting(
                        id = "gameResolution",
                    ),
                    ChoiceSetting(
                        id = "gameFramerate", R.string.game_framerate,
                        icon = SettingsIcon.Vector(Icons.Outlined.Speed),
                        options = { withGeneralOption(it, framerateOptions()) },
                        globalRead = { it?.gameFramerate ?: "auto" },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setGameFramerate(value)
                        },
                        globalReset = { it.setGameFramerate("auto") },
                        overrideRead = { it?.framerate },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setFramerate(value.orEmpty())
                        },
                        label = { _, value -> framerateLabel(value) },
                    ),
                    CustomSetting(
                        id = "allowedOrientations",
                    ),
                    ChoiceSetting(
                        id = "gameAlignment", R.string.game_alignment,
                        icon = SettingsIcon.Vector(Icons.Outlined.OpenWith),
                        options = { withGeneralOption(it, gameAlignmentOptions()) },
                        globalRead = { it?.gameAlignment ?: "center" },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setGameAlignment(value)
                        },
                        globalReset = { it.setGameAlignment("center") },
                        overrideRead = { it?.gameAlignment },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setGameAlignment(value.orEmpty())
                        },
                        label = { _, value -> gameAlignmentLabel(value) },
                    ),
                    CustomSetting(
                        id = "gameBackground",
                    ),
                    BooleanSetting(
                        id = "avoidDisplayCutout", R.string.avoid_display_cutout,
                        subtitleRes = R.string.avoid_display_cutout_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.AspectRatio),
                        globalRead = { it?.avoidDisplayCutout ?: true },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setAvoidDisplayCutout(value)
                        },
                        globalReset = { it.setAvoidDisplayCutout(true) },
                        overrideRead = { it?.avoidDisplayCutout },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setAvoidDisplayCutout(value)
                        },
                    ),
                    BooleanSetting(
                        id = "stretchResolution", R.string.stretch_resolution,
                        subtitleRes = R.string.stretch_resolution_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.AspectRatio),
                        globalRead = { it?.stretchResolution ?: false },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setStretchResolution(value)
                        },
                        globalReset = { it.setStretchResolution(false) },
                        overrideRead = { it?.stretchResolution },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setStretchResolution(value)
                        },
                    ),
                ),
            ),
        ),
    ),
    SettingsCategory(
        id = "input", route = SETTINGS_INPUT,
        titleRes = R.string.settings_input, subtitleRes = R.string.settings_input_body,
        icon = SettingsIcon.Vector(Icons.Outlined.SportsEsports),
        gameTab = true,
        sections = listOf(
            SettingsSection(
                titleRes = R.string.settings_section_layouts,
                items = listOf(
                    CustomSetting(
                        id = "onScreenLayouts",
                        visible = { it.supportsOnScreenLayouts },
                    ),
                    CustomSetting(
                        id = "gamepadLayouts",
                        visible = { it.supportsGamepadLayouts },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.settings_section_mouse,
                items = listOf(
                    BooleanSetting(
                        id = "showVirtualMouse", R.string.show_virtual_mouse,
                        subtitleRes = R.string.show_virtual_mouse_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.AdsClick),
                        visible = { it.supportsMouse },
                        globalRead = { it?.showVirtualMouse ?: true },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setShowVirtualMouse(value)
                        },
                        globalReset = { it.setShowVirtualMouse(true) },
                        overrideRead = { it?.showVirtualMouse },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setShowVirtualMouse(value)
                        },
                    ),
                    ChoiceSetting(
                        id = "mouseMode", R.string.mouse_type,
                        icon = SettingsIcon.Vector(Icons.Outlined.Mouse),
                        visible = { it.supportsMouse },
                        options = { withGeneralOption(it, mouseModeOptions()) },
                        globalRead = { it?.mouseMode ?: "direct" },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setMouseMode(value)
                        },
                        globalReset = { it.setMouseMode("direct") },
                        overrideRead = { it?.mouseMode },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setMouseMode(value)
                        },
                        label = { _, value -> mouseModeLabel(value) },
                    ),
                    SliderSetting(
                        id = "mouseSensitivity", R.string.mouse_sensibility,
                        icon = SettingsIcon.Vector(Icons.Outlined.Tune),
                        visible = { it.supportsMouse },
                        range = 0.5f..5.0f, steps = 17,
                        format = { value -> "%.2f".format(value) },
                        globalRead = { mouseSensitivitySetting.readGlobal(it) },
                        globalWrite = { viewModel, value -> viewModel.setMouseSensitivity(value) },
                        overrideRead = { mouseSensitivitySetting.readOverride(it) },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setMouseSensitivity(value)
                        },
                    ),
                    SliderSetting(
                        id = "virtualMouseSize", R.string.virtual_mouse_size,
                        icon = SettingsIcon.Vector(Icons.Outlined.OpenWith),
                        visible = { it.showVirtualMouse },
                        range = 0.75f..2.0f, steps = 4,
                        format = { value -> "%.2f".format(value) },
                        globalRead = { virtualMouseSizeSetting.readGlobal(it) },
                        globalWrite = { viewModel, value -> viewModel.setVirtualMouseSize(value) },
                        overrideRead = { virtualMouseSizeSetting.readOverride(it) },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setVirtualMouseSize(value)
                        },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.settings_section_on_screen,
                items = listOf(
                    SliderSetting(
                        id = "onScreenLayoutOpacity", R.string.on_screen_layout_opacity,
                        icon = SettingsIcon.Vector(Icons.Outlined.Opacity),
                        visible = { it.supportsOnScreenLayouts },
                        range = 0.01f..1.0f, steps = 0,
                        format = { value -> "${(value * 100).toInt()}%" },
                        globalRead = { onScreenLayoutOpacitySetting.readGlobal(it) },
                        globalWrite = { viewModel, value -> viewModel.setOnScreenLayoutOpacity(value) },
                        overrideRead = { onScreenLayoutOpacitySetting.readOverride(it) },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setOnScreenLayoutOpacity(value)
                        },
                    ),
                    BooleanSetting(
                        id = "showOnScreenLayout", R.string.show_on_screen_layout,
                        subtitleRes = R.string.show_on_screen_layout_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.TouchApp),
                        visible = { it.supportsOnScreenLayouts },
                        globalRead = { showOnScreenLayoutSetting.readGlobal(it) },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setShowOnScreenLayout(value)
                        },
                        globalReset = { showOnScreenLayoutSetting.reset(it) },
                        overrideRead = { showOnScreenLayoutSetting.readOverride(it) },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setShowOnScreenLayout(value)
                        },
                    ),
                    BooleanSetting(
                        id = "showOnScreenLayoutWithGamepad", R.string.show_on_screen_layout_with_gamepad,
                        subtitleRes = R.string.show_on_screen_layout_with_gamepad_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.SportsEsports),
                        visible = { it.supportsOnScreenLayouts },
                        globalRead = { showOnScreenLayoutWithGamepadSetting.readGlobal(it) },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setShowOnScreenLayoutWithGamepad(value)
                        },
                        globalReset = { showOnScreenLayoutWithGamepadSetting.reset(it) },
                        overrideRead = { showOnScreenLayoutWithGamepadSetting.readOverride(it) },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setShowOnScreenLayoutWithGamepad(value)
                        },
                    ),
                    BooleanSetting(
                        id = "autoHideOnScreenLayout", R.string.auto_hide_on_screen_layout,
                        subtitleRes = R.string.auto_hide_on_screen_layout_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.VisibilityOff),
                        scopes = globalOnly,
                        visible = { it.supportsOnScreenLayouts },
                        globalRead = { autoHideOnScreenLayoutSetting.readGlobal(it) },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setAutoHideOnScreenLayout(value)
                        },
                        globalReset = { autoHideOnScreenLayoutSetting.reset(it) },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.settings_section_gamepad,
                items = listOf(
                    BooleanSetting(
                        id = "directGamepadInput", R.string.direct_gamepad_input,
                        subtitleRes = R.string.direct_gamepad_input_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.VideogameAsset),
                        visible = { it.supportsGamepadLayouts },
                        enabled = { it.supportsDirectGamepadInput },
                        disabledSubtitleRes = R.string.runner_option_unavailable_awayfl,
                        globalRead = { directGamepadInputSetting.readGlobal(it) },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setDirectGamepadInput(value)
                        },
                        globalReset = { directGamepadInputSetting.reset(it) },
                        overrideRead = { directGamepadInputSetting.readOverride(it) },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setDirectGamepadInput(value)
                        },
                    ),
                    BooleanSetting(
                        id = "enableDiagonalInputMapping", R.string.enable_diagonal_input_mapping,
                        subtitleRes = R.string.enable_diagonal_input_mapping_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Gamepad),
                        globalRead = { enableDiagonalInputMappingSetting.readGlobal(it) },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setEnableDiagonalInputMapping(value)
                        },
                        globalReset = { enableDiagonalInputMappingSetting.reset(it) },
                        overrideRead = { enableDiagonalInputMappingSetting.readOverride(it) },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setEnableDiagonalInputMapping(value)
                        },
                    ),
                ),
            ),
        ),
    ),
    SettingsCategory(
        id = "discord", route = SETTINGS_DISCORD,
        titleRes = R.string.discord, subtitleRes = R.string.discord_body,
        icon = SettingsIcon.Resource(R.drawable.discord),
        gameTab = true,
        sections = listOf(
            SettingsSection(items = listOf(
                CustomSetting(
                    id = "discordAccount", scopes = globalOnly,
                ),
            )),
            SettingsSection(
                titleRes = R.string.discord_section_presence,
                items = listOf(
                    BooleanSetting(
                        id = "enableRichPresence", R.string.enable_rich_presence,
                        subtitleRes = R.string.enable_rich_presence_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Groups),
                        globalRead = { enableRichPresenceSetting.readGlobal(it) },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setEnableRichPresence(value)
                        },
                        globalReset = { enableRichPresenceSetting.reset(it) },
                        overrideRead = { enableRichPresenceSetting.readOverride(it) },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setEnableRichPresence(value)
                        },
                    ),
                    BooleanSetting(
                        id = "notifyFriendUpdates", R.string.discord_notify_friends,
                        subtitleRes = R.string.discord_notify_friends_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Notifications),
                        globalRead = { notifyFriendUpdatesSetting.readGlobal(it) },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setNotifyFriendUpdates(value)
                        },
                        globalReset = { notifyFriendUpdatesSetting.reset(it) },
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.discord_section_invites,
                items = listOf(
                    BooleanSetting(
                        id = "allowRemotePlayJoin", R.string.discord_allow_remote_join,
                        subtitleRes = R.string.discord_allow_remote_join_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Cast),
                        enabled = { it.discordRichPresenceEnabled },
                        disabledSubtitleRes = R.string.enable_rich_presence,
                        globalRead = { allowRemotePlayJoinSetting.readGlobal(it) },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setAllowRemotePlayJoin(value)
                        },
                        globalReset = { allowRemotePlayJoinSetting.reset(it) },
                        overrideRead = { allowRemotePlayJoinSetting.readOverride(it) },
                        overrideWrite = { overrideViewModel, value ->
                            overrideViewModel.setAllowRemotePlayJoin(value)
                        },
                    ),
                ),
            ),
        ),
        visible = { it.discordAvailable },
    ),
    SettingsCategory(
        id = "newgrounds", route = SETTINGS_NEWGROUNDS,
        titleRes = R.string.newgrounds, subtitleRes = R.string.newgrounds_body,
        icon = SettingsIcon.Resource(R.drawable.newgrounds_logo),
        gameTab = true,
        sections = listOf(
            SettingsSection(items = listOf(
                CustomSetting(
                    id = "newgroundsAccount", scopes = globalOnly,
                ),
                BooleanSetting(
                    id = "newgroundsGamesIntegration", R.string.newgrounds_games_integration,
                    subtitleRes = R.string.newgrounds_games_integration_body,
                    icon = SettingsIcon.Vector(Icons.Outlined.WorkspacePremium),
                    globalRead = { newgroundsGamesIntegrationSetting.readGlobal(it) },
                    globalWrite = { settingsViewModel, value ->
                        settingsViewModel.setNewgroundsGamesIntegration(value)
                    },
                    globalReset = { newgroundsGamesIntegrationSetting.reset(it) },
                    overrideRead = { newgroundsGamesIntegrationSetting.readOverride(it) },
                    overrideWrite = { overrideViewModel, value ->
                        overrideViewModel.setNewgroundsGamesIntegration(value)
                    },
                ),
                BooleanSetting(
                    id = "newgroundsOfficialGamepadLayout",
                    R.string.newgrounds_official_gamepad_layout,
                    subtitleRes = R.string.newgrounds_official_gamepad_layout_body,
                    icon = SettingsIcon.Vector(Icons.Outlined.Gamepad),
                    scopes = globalOnly,
                    globalRead = { newgroundsOfficialGamepadLayoutSetting.readGlobal(it) },
                    globalWrite = { settingsViewModel, value ->
                        settingsViewModel.setNewgroundsOfficialGamepadLayout(value)
                    },
                    globalReset = { newgroundsOfficialGamepadLayoutSetting.reset(it) },
                ),
                CustomSetting(
                    id = "newgroundsOfficialLayout", scopes = gameOnly,
                ),
                BooleanSetting(
                    id = "newgroundsUpdateGameInformation",
                    R.string.newgrounds_update_game_information,
                    subtitleRes = R.string.newgrounds_update_game_information_body,
                    icon = SettingsIcon.Vector(Icons.Outlined.Update),
                    globalRead = { newgroundsUpdateGameInformationSetting.readGlobal(it) },
                    globalWrite = { settingsViewModel, value ->
                        settingsViewModel.setNewgroundsUpdateGameInformation(value)
                    },
                    globalReset = { newgroundsUpdateGameInformationSetting.reset(it) },
                    overrideRead = { newgroundsUpdateGameInformationSetting.readOverride(it) },
                    overrideWrite = { overrideViewModel, value ->
                        overrideViewModel.setUseNewgroundsMetadata(value)
                    },
                ),
            )),
        ),
        visible = { it.newgroundsAvailable },
    ),
    SettingsCategory(
        id = "remotePlay", route = SETTINGS_REMOTE_PLAY,
        titleRes = R.string.remote_play_title, subtitleRes = R.string.remote_play_body,
        icon = SettingsIcon.Vector(Icons.Outlined.Cast),
        gameTab = false,
        sections = listOf(
            SettingsSection(items = listOf(
                BooleanSetting(
                    id = "remotePlayEnabled", R.string.remote_play_enable,
                    subtitleRes = R.string.remote_play_enable_body,
                    badgeRes = R.string.beta,
                    icon = SettingsIcon.Vector(Icons.Outlined.Cast),
                    scopes = globalOnly,
                    globalRead = { remotePlayEnabledSetting.readGlobal(it) },
                    globalWrite = { settingsViewModel, value ->
                        settingsViewModel.setRemotePlayEnabled(value)
                    },
                    globalReset = { remotePlayEnabledSetting.reset(it) },
                ),
            )),
            SettingsSection(
                titleRes = R.string.remote_play_section_session,
                items = listOf(
                    CustomSetting(
                        id = "remotePlayDisplayName", scopes = globalOnly,
                    ),
                    ChoiceSetting(
                        id = "remotePlayJoinMode", R.string.remote_play_join_mode,
                        icon = SettingsIcon.Vector(Icons.Outlined.Lock),
                        scopes = globalOnly,
                        enabled = { remotePlayJoinModeSetting.isApplicable(it) },
                        options = { remotePlayJoinModeSetting.options(it) },
                        globalRead = { remotePlayJoinModeSetting.readGlobal(it) },
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setRemotePlayJoinMode(value)
                        },
                        globalReset = { remotePlayJoinModeSetting.reset(it) },
                        label = { state, value -> remotePlayJoinModeSetting.label(state, value) },
                    ),
                    ChoiceSetting(
                        id = "remotePlayGuestLimit", R.string.remote_play_guest_limit,
                        icon = SettingsIcon.Vector(Icons.Outlined.Group),
                        scopes = globalOnly,
                        enabled = ::remotePlayGuestLimitEnabled,
                        options = { remotePlayGuestLimitOptions() },
                        globalRead = ::remotePlayGuestLimitOrDefault,
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setRemotePlayGuestLimit(value)
                        },
                        globalReset = ::resetRemotePlayGuestLimit,
                    ),
                ),
            ),
            SettingsSection(
                titleRes = R.string.remote_play_section_video, items = listOf(
                    ChoiceSetting(
                        id = "remotePlayMaxFramerate",
                        R.string.remote_play_framerate,
                        icon = SettingsIcon.Vector(Icons.Outlined.Speed),
                        scopes = globalOnly,
                        enabled = ::remotePlayMaxFramerateEnabled,
                        options = { remotePlayFramerateChoices(it) },
                        globalRead = ::remotePlayMaxFramerateOrDefault,
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setRemotePlayMaxFramerate(value)
                        },
                        globalReset = ::resetRemotePlayMaxFramerate,
                        label = { state, value -> remotePlayFramerateLabelFor(state, value) },
                    ),
                    ChoiceSetting(
                        id = "remotePlayQuality", R.string.remote_play_quality,
                        icon = SettingsIcon.Vector(Icons.Outlined.HighQuality),
                        scopes = globalOnly,
                        enabled = ::remotePlayQualityEnabled,
                        options = { remotePlayQualityChoices(it) },
                        globalRead = ::remotePlayQualityOrDefault,
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setRemotePlayQuality(value)
                        },
                        globalReset = ::resetRemotePlayQuality,
                        label = { state, value -> remotePlayQualityLabelFor(state, value) },
                    ),
                )
            ),
            SettingsSection(
                titleRes = R.string.remote_play_section_permissions,
                items = listOf(
                    BooleanSetting(
                        id = "remotePlayAllowKeyboard",
                        R.string.remote_play_allow_keyboard,
                        subtitleRes = R.string.remote_play_allow_keyboard_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Keyboard),
                        scopes = globalOnly,
                        enabled = ::remotePlayKeyboardEnabled,
                        globalRead = ::remotePlayKeyboardAllowed,
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setRemotePlayAllowKeyboard(
                                value
                            )
                        },
                        globalReset = ::resetRemotePlayKeyboard,
                    ),
                    BooleanSetting(
                        id = "remotePlayAllowMouse", R.string.remote_play_allow_mouse,
                        subtitleRes = R.string.remote_play_allow_mouse_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Mouse),
                        scopes = globalOnly,
                        enabled = ::remotePlayMouseEnabled,
                        globalRead = ::remotePlayMouseAllowed,
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setRemotePlayAllowMouse(
                                value
                            )
                        },
                        globalReset = ::resetRemotePlayMouse,
                    ),
                    BooleanSetting(
                        id = "remotePlayAllowVideo", R.string.remote_play_allow_video,
                        subtitleRes = R.string.remote_play_allow_video_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.Videocam),
                        scopes = globalOnly,
                        enabled = ::remotePlayVideoEnabled,
                        globalRead = ::remotePlayVideoAllowed,
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setRemotePlayAllowVideo(value)
                        },
                        globalReset = ::resetRemotePlayVideo,
                    ),
                    BooleanSetting(
                        id = "remotePlayAllowAudio", R.string.remote_play_allow_audio,
                        subtitleRes = R.string.remote_play_allow_audio_body,
                        icon = SettingsIcon.Vector(Icons.Outlined.VolumeUp),
                        scopes = globalOnly,
                        enabled = { it.general?.remotePlayEnabled == true },
                        globalRead = ::remotePlayAudioAllowed,
                        globalWrite = { settingsViewModel, value ->
                            settingsViewModel.setRemotePlayAllowAudio(value)
                        },
                        globalReset = ::resetRemotePlayAudio,
                    ),
                ),
            ),
        ),
    ),
)

// Reached from the "Dual screen integration" row, not listed among the categories.
private val dualScreenSettingsCategory = SettingsCategory(
    id = "dualScreen", route = SETTINGS_DUAL_SCREEN,
    titleRes = R.string.dual_screen_integration,
    subtitleRes = R.string.dual_screen_integration_body,
    icon = SettingsIcon.Vector(Icons.Outlined.Devices),
    gameTab = false,
    sections = listOf(
        SettingsSection(items = listOf(
            BooleanSetting(
                id = "dualScreenEnabled", R.string.dual_screen_enable,
                subtitleRes = R.string.dual_screen_integration_body,
                icon = SettingsIcon.Vector(Icons.Outlined.Devices),
                scopes = globalOnly, globalRead = { it?.dualScreenIntegration ?: true },
                globalWrite = { viewModel, value -> viewModel.setDualScreenIntegration(value) },
                globalReset = { it.setDualScreenIntegration(true) },
            ),
            ChoiceSetting(
                id = "dualScreenDisplay", R.string.dual_screen_display,
                icon = SettingsIcon.Vector(Icons.Outlined.Monitor),
                scopes = globalOnly,
                options = { secondaryDisplayOptions() },
                globalRead = { it?.dualScreenDisplay ?: "" },
                globalWrite = { viewModel, value -> viewModel.setDualScreenDisplay(value) },
                globalReset = { it.setDualScreenDisplay("") },
                label = { _, value -> secondaryDisplayLabel(value) },
            ),
        )),
        SettingsSection(items = listOf(
            BooleanSetting(
                id = "dualScreenShowClock", R.string.dual_screen_show_clock,
                icon = SettingsIcon.Vector(Icons.Outlined.Schedule),
                scopes = globalOnly, globalRead = { it?.dualScreenShowClock ?: true },
                globalWrite = { viewModel, value -> viewModel.setDualScreenShowClock(value) },
                globalReset = { it.setDualScreenShowClock(true) },
            ),
            ChoiceSetting(
                id = "dualScreenClockFormat", R.string.dual_screen_clock_format,
                icon = SettingsIcon.Vector(Icons.Outlined.Schedule),
                scopes = globalOnly,
                enabled = { it.dualScreenShowClock },
                options = { clockFormatOptions() },
                globalRead = { it?.dualScreenClockFormat ?: "24" },
                globalWrite = { viewModel, value -> viewModel.setDualScreenClockFormat(value) },
                globalReset = { it.setDualScreenClockFormat("24") },
                label = { _, value -> clockFormatLabel(value) },
            ),
            BooleanSetting(
                id = "dualScreenShowBattery", R.string.dual_screen_show_battery,
                subtitleRes = R.string.dual_screen_show_battery_body,
                icon = SettingsIcon.Vector(Icons.Outlined.BatteryStd),
                scopes = globalOnly, globalRead = { it?.dualScreenShowBattery ?: true },
                globalWrite = { viewModel, value -> viewModel.setDualScreenShowBattery(value) },
                globalReset = { it.setDualScreenShowBattery(true) },
            ),
            BooleanSetting(
                id = "dualScreenShowBatteryPercentage", R.string.dual_screen_show_battery_percentage,
                icon = SettingsIcon.Vector(Icons.Outlined.BatteryStd),
                scopes = globalOnly,
                enabled = { it.dualScreenShowBattery },
                globalRead = { it?.dualScreenShowBatteryPercentage ?: true },
                globalWrite = { viewModel, value -> viewModel.setDualScreenShowBatteryPercentage(value) },
                globalReset = { it.setDualScreenShowBatteryPercentage(true) },
            ),
            BooleanSetting(
                id = "dualScreenDim", R.string.dual_screen_dim,
                subtitleRes = R.string.dual_screen_dim_body,
                icon = SettingsIcon.Vector(Icons.Outlined.Brightness4),
                scopes = globalOnly, globalRead = { it?.dualScreenDim ?: true },
                globalWrite = { viewModel, value -> viewModel.setDualScreenDim(value) },
                globalReset = { it.setDualScreenDim(true) },
            ),
        )),
        SettingsSection(items = listOf(
            BooleanSetting(
                id = "dualScreenQuickMenuOnSecondary",
                R.string.dual_screen_quick_menu_on_secondary,
                subtitleRes = R.string.dual_screen_quick_menu_on_secondary_body,
                icon = SettingsIcon.Vector(Icons.Outlined.Tune),
                scopes = globalOnly, globalRead = { it?.dualScreenQuickMenuOnSecondary ?: false },
                globalWrite = { viewModel, value -> viewModel.setDualScreenQuickMenuOnSecondary(value) },
                globalReset = { it.setDualScreenQuickMenuOnSecondary(false) },
            ),
            BooleanSetting(
                id = "dualScreenShowQuickMenuButton",
                R.string.dual_screen_show_quick_menu_button,
                subtitleRes = R.string.dual_screen_show_quick_menu_button_body,
                icon = SettingsIcon.Vector(Icons.Outlined.Tune),
                scopes = globalOnly, globalRead = { it?.dualScreenShowQuickMenuButton ?: true },
                globalWrite = { viewModel, value -> viewModel.setDualScreenShowQuickMenuButton(value) },
                globalReset = { it.setDualScreenShowQuickMenuButton(true) },
            ),
            BooleanSetting(
                id = "dualScreenShowInputButton",
                R.string.dual_screen_show_input_button,
                subtitleRes = R.string.dual_screen_show_input_button_body,
                icon = SettingsIcon.Vector(Icons.Outlined.Keyboard),
                scopes = globalOnly, globalRead = { it?.dualScreenShowInputButton ?: true },
                globalWrite = { viewModel, value -> viewModel.setDualScreenShowInputButton(value) },
                globalReset = { it.setDualScreenShowInputButton(true) },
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
// The rows above read their values, resets and option lists from these entries.
private class SettingEntry<T>(
    val options: @Composable (SettingsState) -> List<DialogOption>,
    val isApplicable: (SettingsState) -> Boolean,
    val isEnabled: (SettingsState) -> Boolean,
    val readGlobal: (AppSettings?) -> T,
    val writeGlobal: (MainViewModel, T) -> Unit,
    val readOverride: (GameSettingsEntity?) -> T?,
    val writeOverride: (GameOverrideSettingsViewModel, T?) -> Unit,
    val reset: (MainViewModel) -> Unit,
    val label: @Composable (SettingsState, T) -> String,
)

/**
 * Builds a SettingEntry<Boolean> for switch settings. Arguments reach the constructor by position,
 * so their order must follow SettingEntry's parameters. isApplicable and isEnabled share a type,
 * so swapping them would still compile. options is always an empty list, and label is
 * value.toString(), so true labels as true. isApplicable and isEnabled default to always true,
 * readOverride to null and writeOverride to a no-op, which is how global-only entries such as
 * notifyFriendUpdatesSetting omit them. reset has no default, so every switch entry must state the
 * value it resets to.
 */
private fun boolSetting(
    isApplicable: (SettingsState) -> Boolean = { true },
    isEnabled: (SettingsState) -> Boolean = { true },
    readGlobal: (AppSettings?) -> Boolean,
    writeGlobal: (MainViewModel, Boolean) -> Unit,
    readOverride: (GameSettingsEntity?) -> Boolean? = { null },
    writeOverride: (GameOverrideSettingsViewModel, Boolean?) -> Unit = { _, _ -> },
    reset: (MainViewModel) -> Unit,
) = SettingEntry({ emptyList() }, isApplicable, isEnabled, readGlobal, writeGlobal, readOverride, writeOverride, reset, { _, value -> value.toString() })

/**
 * Builds a SettingEntry generic in T, for choices and numeric values. Unlike boolSetting, it fixes
 * isEnabled to always true and lets reset default to a no-op and options to an empty list. label
 * defaults to a lambda that ignores the state and calls formatGlobal, which defaults to toString.
 * An entry that sets only formatGlobal, like mouseSensitivitySetting, gets its labels from it:
 * 1.25 times 100 rounds to 125, giving 125%. An entry that passes its own label, like
 * remotePlayJoinModeSetting, bypasses formatGlobal entirely. Arguments again reach SettingEntry by
 * position.
 */
private fun <T> cycleEntry(
    options: @Composable (SettingsState) -> List<DialogOption> = { emptyList() },
    isApplicable: (SettingsState) -> Boolean = { true },
    readGlobal: (AppSettings?) -> T,
    writeGlobal: (MainViewModel, T) -> Unit,
    readOverride: (GameSettingsEntity?) -> T? = { null },
    writeOverride: (GameOverrideSettingsViewModel, T?) -> Unit = { _, _ -> },
    reset: (MainViewModel) -> Unit = {},
    formatGlobal: (T) -> String = { it.toString() },
    label: @Composable (SettingsState, T) -> String = { _, value -> formatGlobal(value) },
) = SettingEntry(options, isApplicable, { true }, readGlobal, writeGlobal, readOverride, writeOverride, reset, label)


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
    readGlobal = { it?.onScreenLayoutOpacity ?: DefaultOnScreenLayoutOpacity },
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
// remotePlayGuestPlayerLimit reads/writes AppSettings.remotePlayGuestLimit.
private val remotePlayGuestPlayerLimitSetting = cycleEntry(
    options = @Composable { _: SettingsState -> remotePlayGuestLimitOptions() },
    isApplicable = { it.general?.remotePlayEnabled == true },
    readGlobal = { it?.remotePlayGuestLimit ?: "4" },
    writeGlobal = { vm, v -> vm.setRemotePlayGuestLimit(v) },
    formatGlobal = { it.toString() },
)

// Remote play entries: defaults read from saved settings, update and reset actions,
// enablement checks, and the option lists and labels for their pickers.
internal fun remotePlayGuestLimitOrDefault(s: AppSettings?): String = s?.remotePlayGuestLimit ?: "4"
/**
 * Passes a guest limit string to MainViewModel.setRemotePlayGuestLimit. The remotePlayGuestLimit
 * row's inline globalWrite lambda and remotePlayGuestPlayerLimitSetting's writeGlobal call the
 * same setter, so all three paths end at one view model call with the value unchanged.
 */
internal fun updateRemotePlayGuestLimit(m: MainViewModel, v: String) { m.setRemotePlayGuestLimit(v) }
/**
 * Resets the guest limit to 4, the same string remotePlayGuestLimitOrDefault and
 * remotePlayGuestPlayerLimitSetting return for a null AppSettings, so a reset and a missing
 * settings object display alike. Each holds its own copy of the literal, so a new default has to
 * be written in all three places. The row takes this by reference as globalReset, so its single
 * MainViewModel parameter must stay as it is for the reference to keep matching.
 */
internal fun resetRemotePlayGuestLimit(m: MainViewModel) { m.setRemotePlayGuestLimit("4") }
/**
 * Enabled check for the guest limit row, taken by reference. The safe call on general yields null
 * when general is missing, and the Elvis turns that into false. Traced: no general gives false,
 * remotePlayEnabled false gives false, and true gives true. The ?: false is also what makes the
 * result a plain Boolean rather than Boolean?.
 */
internal fun remotePlayGuestLimitEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

@Composable
internal fun remotePlayFramerateChoices(s: SettingsState) = remotePlayFramerateOptions()
/**
 * Global read for the max framerate row, taken by reference. It returns auto whenever the left
 * side of the Elvis is null, which includes a null AppSettings, and otherwise returns the stored
 * string unchanged. Its parameter is nullable like the inline globalRead lambdas, which all use a
 * safe call. The fallback equals what resetRemotePlayMaxFramerate writes.
 */
internal fun remotePlayMaxFramerateOrDefault(s: AppSettings?): String = s?.remotePlayMaxFramerate ?: "auto"
/**
 * Passes a framerate string to MainViewModel.setRemotePlayMaxFramerate. The row's inline
 * globalWrite lambda calls that same setter with the value chosen in the picker, so both paths end
 * in the same view model call.
 */
internal fun updateRemotePlayMaxFramerate(m: MainViewModel, v: String) { m.setRemotePlayMaxFramerate(v) }
/**
 * Writes auto as the framerate reset, the same string remotePlayMaxFramerateOrDefault falls back
 * to. Each function holds its own literal, so changing the default means editing both or a reset
 * would show a different value from a null settings object. Taken by reference as the row's
 * globalReset.
 */
internal fun resetRemotePlayMaxFramerate(m: MainViewModel) { m.setRemotePlayMaxFramerate("auto") }
@Composable
internal fun remotePlayFramerateLabelFor(s: SettingsState, v: String) = remotePlayFramerateLabel(v)
/**
 * Enabled check for the max framerate row, with the same rule as remotePlayGuestLimitEnabled: a
 * missing general or remotePlayEnabled false gives false, and only remotePlayEnabled true gives
 * true. Taken by reference as enabled.
 */
internal fun remotePlayMaxFramerateEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

/**
 * Options for the quality row. Like remotePlayFramerateChoices, it is composable, runs inside the
 * row's options lambda, and ignores s, so the list from remotePlayQualityOptions does not change
 * with the settings state.
 */
@Composable
internal fun remotePlayQualityChoices(s: SettingsState) = remotePlayQualityOptions()
/**
 * Global read for the quality row, taken by reference. It returns balanced when AppSettings is
 * null or the field yields null, and the stored string otherwise. It falls back to the same string
 * resetRemotePlayQuality writes.
 */
internal fun remotePlayQualityOrDefault(s: AppSettings?): String = s?.remotePlayQuality ?: "balanced"
/**
 * Passes a quality string to setRemotePlayQuality, the setter the quality row's inline globalWrite
 * lambda also calls, so both routes reach the view model the same way.
 */
internal fun updateRemotePlayQuality(m: MainViewModel, v: String) { m.setRemotePlayQuality(v) }
/**
 * Resets quality to balanced, the same string as the fallback in remotePlayQualityOrDefault. Each
 * function holds its own literal, so changing the default means editing both. Taken by reference
 * as the row's globalReset.
 */
internal fun resetRemotePlayQuality(m: MainViewModel) { m.setRemotePlayQuality("balanced") }
/**
 * Composable label for the quality choice. s is dropped and v alone goes to
 * remotePlayQualityLabel, so the row shows whatever that function returns for the stored quality
 * string.
 */
@Composable
internal fun remotePlayQualityLabelFor(s: SettingsState, v: String) = remotePlayQualityLabel(v)
/**
 * Enabled check for the quality row: false when general is missing or remote play is off, and true
 * only when general.remotePlayEnabled is true. Taken by reference, in the same form as the other
 * *Enabled functions.
 */
internal fun remotePlayQualityEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

/**
 * Global read for the keyboard permission switch, taken by reference. A null AppSettings, or a
 * null on the left of the Elvis, reads as true, so the switch shows on until a value is stored.
 * The inferred return type is Boolean because of the true fallback. It falls back to the same
 * value resetRemotePlayKeyboard writes.
 */
internal fun remotePlayKeyboardAllowed(s: AppSettings?) = s?.remotePlayAllowKeyboard ?: true
/**
 * Passes the keyboard switch value to setRemotePlayAllowKeyboard, the setter the row's inline
 * globalWrite lambda calls as well.
 */
internal fun updateRemotePlayKeyboard(m: MainViewModel, v: Boolean) { m.setRemotePlayAllowKeyboard(v) }
/**
 * Resets keyboard permission to true, the same value remotePlayKeyboardAllowed falls back to, so a
 * reset and a missing settings object agree.
 */
internal fun resetRemotePlayKeyboard(m: MainViewModel) { m.setRemotePlayAllowKeyboard(true) }
/**
 * Enabled check for the keyboard switch: a null general gives false through the Elvis, and
 * otherwise the stored remotePlayEnabled value decides.
 */
internal fun remotePlayKeyboardEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

/**
 * Global read for the mouse permission switch, taken by reference. It falls back to true when
 * AppSettings is null, the same value resetRemotePlayMouse writes. Otherwise it returns the stored
 * remotePlayAllowMouse value.
 */
internal fun remotePlayMouseAllowed(s: AppSettings?) = s?.remotePlayAllowMouse ?: true
/**
 * Passes the mouse switch value to setRemotePlayAllowMouse, the setter the row's inline
 * globalWrite lambda also calls.
 */
internal fun updateRemotePlayMouse(m: MainViewModel, v: Boolean) { m.setRemotePlayAllowMouse(v) }
/**
 * Resets mouse permission to true, matching the fallback in remotePlayMouseAllowed.
 */
internal fun resetRemotePlayMouse(m: MainViewModel) { m.setRemotePlayAllowMouse(true) }
/**
 * Enabled check for the mouse switch, following the same table as the keyboard one: missing
 * general false, remote play off false, remote play on true.
 */
internal fun remotePlayMouseEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

/**
 * Global read for the video permission switch, taken by reference. It returns true when
 * AppSettings is null, the same value resetRemotePlayVideo writes, and the stored
 * remotePlayAllowVideo value otherwise.
 */
internal fun remotePlayVideoAllowed(s: AppSettings?) = s?.remotePlayAllowVideo ?: true
/**
 * Passes the video switch value to setRemotePlayAllowVideo, the setter the row's inline
 * globalWrite lambda also calls.
 */
internal fun updateRemotePlayVideo(m: MainViewModel, v: Boolean) { m.setRemotePlayAllowVideo(v) }
/**
 * Resets video permission to true, matching the fallback in remotePlayVideoAllowed.
 */
internal fun resetRemotePlayVideo(m: MainViewModel) { m.setRemotePlayAllowVideo(true) }
/**
 * Enabled check for the video switch: a null general gives false through the Elvis, and otherwise
 * remotePlayEnabled decides.
 */
internal fun remotePlayVideoEnabled(s: SettingsState) = s.general?.remotePlayEnabled ?: false

/**
 * Global read for the audio permission switch, taken by reference; it returns true when
 * AppSettings is null. The audio row has no *Enabled function and uses the inline check
 * general?.remotePlayEnabled == true. That check gives the same results as the ?: false form: null
 * gives false, false gives false and true gives true.
 */
internal fun remotePlayAudioAllowed(s: AppSettings?) = s?.remotePlayAllowAudio ?: true
/**
 * Passes the audio switch value to setRemotePlayAllowAudio, the setter the row's inline
 * globalWrite lambda also calls.
 */
internal fun updateRemotePlayAudio(m: MainViewModel, v: Boolean) { m.setRemotePlayAllowAudio(v) }
/**
 * Resets audio permission to true, matching the fallback in remotePlayAudioAllowed, so a reset and
 * a null settings object show the switch on.
 */
internal fun resetRemotePlayAudio(m: MainViewModel) { m.setRemotePlayAllowAudio(true) }

/**
 * Returns true for any state, ignoring s. It has the same (SettingsState) -> Boolean shape as the
 * *Enabled functions above, so it can be passed by reference wherever a row takes such an enabled
 * check.
 */
internal fun settingsAlwaysEnabled(s: SettingsState) = true
/**
 * Returns true for any state, ignoring s. It has the same shape as the visible lambdas on rows and
 * categories, which take a SettingsState and return a Boolean.
 */
internal fun settingsAlwaysVisible(s: SettingsState) = true

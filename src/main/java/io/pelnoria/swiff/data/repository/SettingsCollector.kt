/*
 * Turns each DataStore Preferences snapshot into one complete AppSettings value and passes it to a
 * wrapped AppSettings collector. Every setting is read through a key object held on
 * SettingsRepository, and a literal default replaces any missing entry. Numeric values are clamped
 * to fixed ranges, and JSON or separator-joined strings are parsed into maps, lists and sets. The
 * finished object goes to the downstream collector. The class holds only its two constructor
 * values, so no state carries over from one emit to the next.
 */
package io.pelnoria.swiff.data.repository

import android.os.Build
import androidx.datastore.preferences.core.Preferences
import io.pelnoria.swiff.data.input.DefaultOnScreenLayoutOpacity
import io.pelnoria.swiff.data.logging.AppLogLevel
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.domain.decodeRuntimeVariants
import io.pelnoria.swiff.linux.wine.RuntimePerformanceProfile
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONArray
import org.json.JSONObject

/**
 * Adapts one flow to another: collecting a Preferences flow into this object makes each snapshot
 * it maps produce an AppSettings on collector. That includes snapshots where only keys unrelated
 * to these settings changed.
 */
internal class SettingsCollector(
    private val collector: FlowCollector<AppSettings>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    /**
     * Builds the whole AppSettings in one pass, so empty preferences, as on a first run, still
     * yield a fully populated object made only of the defaults. The clamps keep stored values in
     * range: a mouse sensitivity of 8f becomes 5f, and an opacity of 0f becomes 0.01f. Virtual
     * mouse size is limited to 0.75f through 2f.
     */
    override suspend fun emit(value: Preferences) {
        val p = value
        val s = AppSettings(
            onboardingAccepted = p[repository.onboardingAcceptedKey] ?: false,
            dynamicColor = p[repository.dynamicColorKey] ?: false,
            downloadNotifications = p[repository.downloadNotificationsKey] ?: true,
            checkForUpdates = p[repository.checkForUpdatesKey] ?: true,
            ignoredUpdateVersion = p[repository.ignoredUpdateVersionKey] ?: "",
            notifyDatabaseUpdates = p[repository.notifyDatabaseUpdatesKey] ?: true,
            autoUpdateDatabases = p[repository.autoUpdateDatabasesKey] ?: false,
            askForTipOnStartup = p[repository.askForTipOnStartupKey] ?: true,
            showGameOfTheDay = p[repository.showGameOfTheDayKey] ?: true,
            hideNsfwContent = p[repository.hideNsfwContentKey] ?: true,
            databaseRefreshDismissed = p[repository.databaseRefreshDismissedKey] ?: false,
            hidePlaylistGamesFromLibrary = p[repository.hidePlaylistGamesFromLibraryKey] ?: true,
            saveMyLikesOnLibrary = p[repository.saveMyLikesOnLibraryKey] ?: true,
            themeMode = p[repository.themeModeKey] ?: "auto",
            accentColor = p[repository.accentColorKey] ?: "red",
            pureBlack = p[repository.pureBlackKey] ?: false,
            useSystemFont = p[repository.useSystemFontKey] ?: false,
            gamesLayout = p[repository.gamesLayoutKey] ?: "card",
            webViewUserAgent = p[repository.webViewUserAgentKey] ?: "desktop_chrome",
            performanceProfile = RuntimePerformanceProfile.fromId(p[repository.performanceProfileKey]),
            blockAds = p[repository.blockAdsKey] != false,
            blockUrlRedirections = p[repository.blockUrlRedirectionsKey] ?: true,
            allowNetworkConnections = p[repository.allowNetworkConnectionsKey] ?: false,
            injectFlashRuntime = p[repository.injectFlashRuntimeKey] ?: true,
            injectShockwaveRuntime = p[repository.injectShockwaveRuntimeKey] ?: true,
            injectUnityRuntime = p[repository.injectUnityRuntimeKey] ?: true,
            injectedFlashPlayer = p[repository.injectedFlashPlayerKey] ?: "",
            injectedShockwaveRuntime = p[repository.injectedShockwaveRuntimeKey] ?: "",
            lockMouseToGame = p[repository.lockMouseToGameKey] ?: false,
            gameResolution = p[repository.gameResolutionKey] ?: "auto",
            stretchResolution = p[repository.stretchResolutionKey] ?: false,
            gameFramerate = p[repository.gameFramerateKey] ?: "auto",
            flashRuntime = FlashRuntime.fromId(p[repository.flashRuntimeKey] ?: ""),
            shockwaveRuntime = ShockwaveRuntime.fromId(p[repository.shockwaveRuntimeKey] ?: ""),
            webPlayer = WebPlayer.fromId(p[repository.webPlayerKey] ?: ""),
            runtimeVariants = decodeRuntimeVariants(p[repository.runtimeVariantsKey]),
            flashRuntimeWarningDismissed = p[repository.flashRuntimeWarningDismissedKey] ?: false,
            ruffleQuality = p[repository.ruffleQualityKey] ?: "auto",
            ruffleRenderer = p[repository.ruffleRendererKey] ?: "auto",
            mouseMode = p[repository.mouseModeKey] ?: "direct",
            mouseSensitivity = (p[repository.mouseSensitivityKey] ?: 1f).coerceIn(0.5f, 5f),
            showVirtualMouse = p[repository.showVirtualMouseKey] ?: true,
            virtualMouseSize = (p[repository.virtualMouseSizeKey] ?: 1f).coerceIn(0.75f, 2f),
            showOnScreenLayout = p[repository.showOnScreenLayoutKey] ?: true,
            showOnScreenLayoutWithGamepad = p[repository.showOnScreenLayoutWithGamepadKey] ?: true,
            onScreenLayoutOpacity = (p[repository.onScreenLayoutOpacityKey] ?: DefaultOnScreenLayoutOpacity).coerceIn(0.01f, 1f),
            autoHideOnScreenLayout = p[repository.autoHideOnScreenLayoutKey] ?: true,
            directGamepadInput = p[repository.directGamepadInputKey] ?: false,
            enableDiagonalInputMapping = p[repository.enableDiagonalInputMappingKey] ?: false,
            defaultOnScreenLayoutId = p[repository.defaultOnScreenLayoutIdKey] ?: "",
            defaultGamepadLayoutId = p[repository.defaultGamepadLayoutIdKey] ?: "",
            gamepadDeviceLayoutIds = runCatching {
                // A missing or blank value is parsed as "{}" and yields an empty map. Malformed
                // JSON throws inside runCatching, and getOrDefault turns that into an empty map
                // instead of failing the whole emit.
                val obj = JSONObject(p[repository.gamepadDeviceLayoutIdsKey].orEmpty().ifBlank { "{}" })
                // Each JSON key maps to its value coerced by optString. For example,
                // {"pad1":"layoutA"} gives the map pad1 to layoutA.
                obj.keys().asSequence().associateWith { obj.optString(it) }
            }.getOrDefault(emptyMap()),
            allowedOrientations = p[repository.allowedOrientationsKey] ?: "landscape",
            gameAlignment = p[repository.gameAlignmentKey] ?: "center",
            avoidDisplayCutout = p[repository.avoidDisplayCutoutKey] ?: true,
            gameBackground = p[repository.gameBackgroundKey] ?: "",
            quickPanelPausesContent = p[repository.quickPanelPausesContentKey] ?: true,
            dualScreenIntegration = p[repository.dualScreenIntegrationKey] ?: true,
            dualScreenDisplay = p[repository.dualScreenDisplayKey] ?: "",
            dualScreenShowClock = p[repository.dualScreenShowClockKey] ?: true,
            dualScreenClockFormat = p[repository.dualScreenClockFormatKey] ?: "24",
            dualScreenShowBattery = p[repository.dualScreenShowBatteryKey] ?: true,
            dualScreenShowBatteryPercentage = p[repository.dualScreenShowBatteryPercentageKey] ?: true,
            dualScreenDim = p[repository.dualScreenDimKey] ?: true,
            dualScreenQuickMenuOnSecondary = p[repository.dualScreenQuickMenuOnSecondaryKey] ?: false,
            dualScreenShowQuickMenuButton = p[repository.dualScreenShowQuickMenuButtonKey] ?: true,
            dualScreenShowInputButton = p[repository.dualScreenShowInputButtonKey] ?: true,
            confirmExit = p[repository.confirmExitKey] ?: true,
            onlyShowGameContent = p[repository.onlyShowGameContentKey] ?: false,
            trackPlayingTime = p[repository.trackPlayingTimeKey] ?: true,
            enableRichPresence = p[repository.enableRichPresenceKey] ?: true,
            notifyFriendUpdates = p[repository.notifyFriendUpdatesKey] ?: true,
            allowRemotePlayJoin = p[repository.allowRemotePlayJoinKey] ?: true,
            remotePlayEnabled = p[repository.remotePlayEnabledKey] ?: false,
            remotePlayJoinMode = p[repository.remotePlayJoinModeKey] ?: "approval",
            remotePlayGuestLimit = p[repository.remotePlayGuestLimitKey] ?: "4",
            remotePlayMaxFramerate = p[repository.remotePlayMaxFramerateKey] ?: "auto",
            remotePlayQuality = p[repository.remotePlayQualityKey] ?: "balanced",
            remotePlayDisplayName = p[repository.remotePlayDisplayNameKey]?.takeIf { it.isNotBlank() }
                ?: Build.MODEL,
            remotePlayAllowVideo = p[repository.remotePlayAllowVideoKey] ?: true,
            remotePlayAllowMouse = p[repository.remotePlayAllowMouseKey] ?: true,
            remotePlayAllowKeyboard = p[repository.remotePlayAllowKeyboardKey] ?: true,
            remotePlayAllowAudio = p[repository.remotePlayAllowAudioKey] ?: true,
            lastDbSyncByPlatform = p.byPlatform(repository.lastDbSyncKeys, repository.lastDbSyncKey, 0L),
            databaseReadyByPlatform = p.byPlatform(repository.databaseReadyKeys, repository.databaseReadyKey, false),
            frontendSyncUriByPlatform = p.byPlatform(repository.frontendSyncUriKeys, repository.frontendSyncUriKey, ""),
            j2meCatalogSignature = p[repository.j2meCatalogSignatureKey] ?: "",
            gamesLocationUri = p[repository.gamesLocationUriKey] ?: "",
            savedataLocationUri = p[repository.savedataLocationUriKey] ?: "",
            newgroundsGamesIntegration = p[repository.newgroundsGamesIntegrationKey] ?: true,
            newgroundsOfficialGamepadLayout = p[repository.newgroundsOfficialGamepadLayoutKey] ?: true,
            newgroundsUpdateGameInformation = p[repository.newgroundsUpdateGameInformationKey] ?: true,
            // Falls back to the older medal popup settings when the popup settings are unset.
            inGamePopups = p[repository.inGamePopupsKey] ?: p[repository.newgroundsMedalPopupKey] ?: true,
            inGamePopupPosition = p[repository.inGamePopupPositionKey] ?: p[repository.newgroundsMedalPopupPositionKey] ?: "top_center",
            savingIndicator = p[repository.savingIndicatorKey] ?: true,
            customDrives = runCatching {
                // Uses the same blank-to-"[]" fallback. Any throw here, including getJSONObject on
                // an array element that is not an object, discards the entire drive list through
                // getOrDefault, not just that element.
                val arr = JSONArray(p[repository.customDrivesKey].orEmpty().ifBlank { "[]" })
                buildList {
                    // Entries that fail a check are skipped one by one with continue, so the valid
                    // drives are kept in their stored order.
                    for (i in 0 until arr.length()) {
                        val obj = arr.getJSONObject(i)
                        // singleOrNull requires the letter string to be exactly one character
                        // long. "d" becomes 'D', while "" or "DD" cause the entry to be skipped.
                        val letter = obj.optString("letter").singleOrNull()?.uppercaseChar() ?: continue
                        // Only A..Z are accepted, and C, S and Z are not available for custom drives.
                        if (letter !in 'A'..'Z' || letter in setOf('C', 'S', 'Z')) continue
                        // optString returns an empty string for a missing uri, so an entry without
                        // one fails the blank check below and is dropped.
                        val uri = obj.optString("uri")
                        if (uri.isBlank()) continue
                        // Example: a drive with letter E and a blank or missing name is labeled
                        // "E:".
                        val name = obj.optString("name").ifBlank { "$letter:" }
                        add(CustomDrive(letter, name, uri))
                    }
                }
            }.getOrDefault(emptyList()),
            homeCategoryOrder = (p[repository.homeCategoryOrderKey] ?: "").split(*charArrayOf('\u001F')).filter { it.isNotBlank() },
            hiddenHomeCategories = (p[repository.hiddenHomeCategoriesKey] ?: "").split(*charArrayOf('\u001F')).filter { it.isNotBlank() }.toSet(),
            developerSettings = p[repository.developerSettingsKey] ?: false,
            logsFolderUri = p[repository.logsFolderUriKey] ?: "",
            logLevel = AppLogLevel.fromId(p[repository.logLevelKey]),
            dbSyncCheckpoint = p[repository.dbSyncCheckpointCursorsKey]?.let { cursors ->
                DbSyncCheckpoint(
                    cursors = cursors.split(',').filter { it.isNotBlank() },
                    before = p[repository.dbSyncCheckpointBeforeKey] ?: 0L,
                    after = p[repository.dbSyncCheckpointAfterKey] ?: 0L,
                    modules = (p[repository.dbSyncCheckpointModulesKey] ?: "").split(',').filter { it.isNotBlank() }.toSet(),
                )
            },
        )
        // This call suspends while the downstream collector handles the value, so a slow consumer
        // delays the handling of the next preferences snapshot.
        collector.emit(s)
    }
}

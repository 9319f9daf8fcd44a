/*
 * Holds one immutable snapshot of the app's settings: appearance, runtimes, input, dual screen,
 * remote play, catalog sync, storage locations and logging. Because it is a data class, a changed
 * setting is expressed by making a modified copy, and two snapshots compare equal field by field.
 * The per-platform maps for sync time, readiness and frontend sync URI are meant to be read
 * through the three accessor functions, which give a fixed default when a platform has no entry.
 * The derived databaseReady property builds on the per-platform readiness check. It counts only
 * platforms listed in DeviceArchitecture.visiblePlatforms, so a ready database for a platform
 * outside that list does not make it true.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.logging.AppLogLevel
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.linux.wine.RuntimePerformanceProfile

/** App-level configuration snapshot. */
data class AppSettings(
    val onboardingAccepted: Boolean,
    val dynamicColor: Boolean,
    val downloadNotifications: Boolean,
    val checkForUpdates: Boolean,
    val ignoredUpdateVersion: String,
    val notifyDatabaseUpdates: Boolean,
    val autoUpdateDatabases: Boolean,
    val askForTipOnStartup: Boolean,
    val showGameOfTheDay: Boolean,
    val hideNsfwContent: Boolean,
    val databaseRefreshDismissed: Boolean,
    val hidePlaylistGamesFromLibrary: Boolean,
    val saveMyLikesOnLibrary: Boolean,
    val themeMode: String,
    val accentColor: String,
    val pureBlack: Boolean,
    val useSystemFont: Boolean,
    val gamesLayout: String,
    val webViewUserAgent: String,
    val performanceProfile: RuntimePerformanceProfile,
    val blockAds: Boolean,
    val blockUrlRedirections: Boolean,
    val allowNetworkConnections: Boolean,
    val injectFlashRuntime: Boolean,
    val injectShockwaveRuntime: Boolean,
    val injectUnityRuntime: Boolean,
    val injectedFlashPlayer: String,
    val injectedShockwaveRuntime: String,
    val lockMouseToGame: Boolean,
    val gameResolution: String,
    val stretchResolution: Boolean,
    val gameFramerate: String,
    val flashRuntime: FlashRuntime,
    val shockwaveRuntime: ShockwaveRuntime,
    val webPlayer: WebPlayer,
    val runtimeVariants: Map<String, String>,
    val flashRuntimeWarningDismissed: Boolean,
    val ruffleQuality: String,
    val ruffleRenderer: String,
    val mouseMode: String,
    val mouseSensitivity: Float,
    val showVirtualMouse: Boolean,
    val virtualMouseSize: Float,
    val showOnScreenLayout: Boolean,
    val showOnScreenLayoutWithGamepad: Boolean,
    val onScreenLayoutOpacity: Float,
    val autoHideOnScreenLayout: Boolean,
    val directGamepadInput: Boolean,
    val enableDiagonalInputMapping: Boolean,
    val defaultOnScreenLayoutId: String,
    val defaultGamepadLayoutId: String,
    val gamepadDeviceLayoutIds: Map<String, String>,
    val allowedOrientations: String,
    val gameAlignment: String,
    val avoidDisplayCutout: Boolean,
    val gameBackground: String,
    val quickPanelPausesContent: Boolean,
    val dualScreenIntegration: Boolean,
    val dualScreenDisplay: String,
    val dualScreenShowClock: Boolean,
    val dualScreenClockFormat: String,
    val dualScreenShowBattery: Boolean,
    val dualScreenShowBatteryPercentage: Boolean,
    val dualScreenDim: Boolean,
    val dualScreenQuickMenuOnSecondary: Boolean,
    val dualScreenShowQuickMenuButton: Boolean,
    val dualScreenShowInputButton: Boolean,
    val confirmExit: Boolean,
    val onlyShowGameContent: Boolean,
    val trackPlayingTime: Boolean,
    val enableRichPresence: Boolean,
    val notifyFriendUpdates: Boolean,
    val allowRemotePlayJoin: Boolean,
    val remotePlayEnabled: Boolean,
    val remotePlayJoinMode: String,
    val remotePlayGuestLimit: String,
    val remotePlayMaxFramerate: String,
    val remotePlayQuality: String,
    val remotePlayDisplayName: String,
    val remotePlayAllowVideo: Boolean,
    val remotePlayAllowMouse: Boolean,
    val remotePlayAllowKeyboard: Boolean,
    val remotePlayAllowAudio: Boolean,
    val lastDbSyncByPlatform: Map<CatalogPlatform, Long>,
    val databaseReadyByPlatform: Map<CatalogPlatform, Boolean>,
    val frontendSyncUriByPlatform: Map<CatalogPlatform, String>,
    val j2meCatalogSignature: String,
    val gamesLocationUri: String,
    val savedataLocationUri: String,
    val newgroundsGamesIntegration: Boolean,
    val newgroundsOfficialGamepadLayout: Boolean,
    val newgroundsUpdateGameInformation: Boolean,
    val inGamePopups: Boolean,
    val inGamePopupPosition: String,
    val savingIndicator: Boolean,
    val customDrives: List<CustomDrive>,
    /** Home-screen category order. */
    val homeCategoryOrder: List<String>,
    /** Home-screen sections that are hidden. */
    val hiddenHomeCategories: Set<String>,
    val developerSettings: Boolean,
    val logsFolderUri: String,
    val logLevel: AppLogLevel,
    val dbSyncCheckpoint: DbSyncCheckpoint?,
) {
    /** True once at least one visible platform's database is ready. */
    val databaseReady: Boolean
        get() = DeviceArchitecture.visiblePlatforms.any { databaseReady(it) }

    // A platform with no entry in lastDbSyncByPlatform reads as 0L instead of null, so callers
    // always get a Long. For example, an empty map gives 0L for every platform. A missing entry
    // and an explicitly stored 0L cannot be told apart here.
    fun lastDbSync(platform: CatalogPlatform): Long = lastDbSyncByPlatform[platform] ?: 0L

    // Comparing with true folds both a missing key and a stored false into false, so only an
    // explicit true entry counts as ready. With an empty databaseReadyByPlatform map, every
    // platform reads false, and so does the databaseReady property above.
    fun databaseReady(platform: CatalogPlatform): Boolean = databaseReadyByPlatform[platform] == true

    // orEmpty turns a missing platform entry into an empty string, so the result is never null.
    // Callers therefore cannot tell a platform with no stored URI from one whose stored URI is
    // itself empty.
    fun frontendSyncUri(platform: CatalogPlatform): String = frontendSyncUriByPlatform[platform].orEmpty()
}

/*
 * Holds the full set of options a player screen runs with, as one immutable value in which every
 * field has a default, so building it with no arguments gives a complete baseline. It has no logic
 * of its own. Because it is a Kotlin data class, changes are made with copy, and equality compares
 * every field, including the nested lists and maps.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.input.DefaultOnScreenLayoutOpacity
import io.pelnoria.swiff.data.input.GamepadLayoutData
import io.pelnoria.swiff.data.input.OnScreenLayoutData
import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity
import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity
import io.pelnoria.swiff.data.logging.AppLogLevel
import io.pelnoria.swiff.data.repository.CustomDrive
import io.pelnoria.swiff.data.runtime.FlashPlayer
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.linux.wine.RuntimePerformanceProfile

/**
 * The no-argument instance has loaded false while every other field already holds a usable value,
 * so the other fields alone cannot show whether an instance was filled in. Many options are free
 * strings such as "auto", "direct" or "landscape" rather than enums, so this class accepts any
 * other value unchecked. Layouts appear both as an id string, empty by default, and as nullable
 * resolved data, and nothing here keeps the two consistent. Network connections default to off,
 * while ad and redirection blocking default to on.
 */
data class EffectivePlayerSettings(
    val loaded: Boolean = false,
    val flashRuntime: FlashRuntime = FlashRuntime.RUFFLE,
    val webPlayer: WebPlayer = WebPlayer.ANDROID_WEBVIEW,
    val shockwaveRuntime: ShockwaveRuntime = ShockwaveRuntime.DIRPLAYER,
    val resolution: String = "auto",
    val stretchResolution: Boolean = false,
    val framerate: String = "auto",
    val ruffleQuality: String = "auto",
    val ruffleRenderer: String = "auto",
    val mouseMode: String = "direct",
    val mouseSensitivity: Float = 1.0f,
    val showVirtualMouse: Boolean = true,
    val virtualMouseSize: Float = 1f,
    val onScreenLayoutOpacity: Float = DefaultOnScreenLayoutOpacity,
    val webViewUserAgent: String = "desktop_chrome",
    val performanceProfile: RuntimePerformanceProfile = RuntimePerformanceProfile.BALANCED,
    val logLevel: AppLogLevel = AppLogLevel.BASIC,
    val runtimeVariants: Map<String, String> = emptyMap(),
    val blockAds: Boolean = true,
    val blockUrlRedirections: Boolean = true,
    val allowNetworkConnections: Boolean = false,
    val injectFlashRuntime: Boolean = true,
    val injectShockwaveRuntime: Boolean = true,
    val injectUnityRuntime: Boolean = true,
    val injectedFlashPlayer: FlashPlayer? = null,
    val injectedShockwaveRuntime: ShockwaveRuntime? = null,
    val allowedOrientations: String = "landscape",
    val gameAlignment: String = "center",
    val avoidDisplayCutout: Boolean = true,
    val gameBackground: String = "",
    val quickPanelPausesContent: Boolean = true,
    val dualScreenIntegration: Boolean = true,
    val dualScreen: DualScreenOptions = DualScreenOptions(),
    val confirmExit: Boolean = true,
    val onlyShowGameContent: Boolean = false,
    val proxyDomain: String = "",
    val showOnScreenLayout: Boolean = false,
    val showOnScreenLayoutWithGamepad: Boolean = true,
    val autoHideOnScreenLayout: Boolean = false,
    val directGamepadInput: Boolean = false,
    val enableDiagonalInputMapping: Boolean = false,
    val onScreenLayoutId: String = "",
    val onScreenLayout: OnScreenLayoutData? = null,
    val onScreenLayouts: List<OnScreenLayoutEntity> = emptyList(),
    val gamepadLayoutId: String = "",
    val gamepadLayout: GamepadLayoutData? = null,
    val tvRemoteGamepadLayout: GamepadLayoutData? = null,
    val gamepadDeviceLayoutIds: Map<String, String> = emptyMap(),
    val gamepadDeviceLayouts: Map<String, GamepadLayoutData> = emptyMap(),
    val gamepadLayouts: List<GamepadLayoutEntity> = emptyList(),
    val newgroundsGamesIntegration: Boolean = true,
    val inGamePopups: Boolean = true,
    val notifyFriendUpdates: Boolean = true,
    val inGamePopupPosition: String = "top_center",
    val savingIndicator: Boolean = true,
    val remotePlayEnabled: Boolean = false,
    val customDrives: List<CustomDrive> = emptyList()
)

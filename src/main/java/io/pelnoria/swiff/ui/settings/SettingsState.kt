/*
 * SettingsState gathers the global AppSettings, the optional per-game overrides, the catalog
 * platform and device facts into one immutable value, and its computed properties are what
 * settings rows read to decide their values and visibility. Most effective values are resolved
 * with elvis chains: the per-game field first, then the global one, then a hard default, so a null
 * override or a null general simply falls through. Platform flags derived from platform decide
 * which runtime rows apply, and a null platform stands for the global page, where every runtime
 * row is shown. Every property is a getter, so each read recomputes from the current fields;
 * changing a result means copying the state with new fields. dualScreenSummary turns
 * dualScreenIntegration into a localized enabled or disabled string and can only be read inside
 * composition.
 */
package io.pelnoria.swiff.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.discord.NativePresence
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.data.runtime.FlashPlayer
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.data.runtime.effectiveFlashRuntime
import io.pelnoria.swiff.data.runtime.effectiveShockwaveRuntime
import io.pelnoria.swiff.data.runtime.effectiveWebPlayer
import io.pelnoria.swiff.data.runtime.injectedFlashPlayer
import io.pelnoria.swiff.data.runtime.injectedShockwaveRuntime
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.domain.decodeRuntimeVariants

/**
 * Everything a settings row has to consult about the current game/device: the global
 * [AppSettings] and per-game [GameSettingsEntity] overrides plus a few device facts
 * ([isAndroidTv]/[hasFolderPicker]/[hasSecondaryDisplay] and others).
 */
data class SettingsState(
    val general: AppSettings? = null,
    val override: GameSettingsEntity? = null,
    /** `true` = this game inherits the general options; `false` = it has its own. */
    val inheritGeneralOptions: Boolean = true,
    val platform: CatalogPlatform? = null,
    val hasNewgrounds: Boolean = false,
    val isAndroidTv: Boolean = false,
    /** A system folder-picker exists. */
    val hasFolderPicker: Boolean = true,
    val rootfsValid: Boolean = false,
    val navigatorInstalled: Boolean = false,
    /** A secondary display is present. */
    val hasSecondaryDisplay: Boolean = false,
    /** The app was installed from the Play Store, which rules out self-updates. */
    val isPlayStore: Boolean = false,
) {
    // --- effective values: per-game override, else global, else a default ---
    val injectsFlash: Boolean get() = override?.injectFlashRuntime ?: general?.injectFlashRuntime ?: true
    val injectsShockwave: Boolean get() = override?.injectShockwaveRuntime ?: general?.injectShockwaveRuntime ?: true
    val injectsUnity: Boolean get() = override?.injectUnityRuntime ?: general?.injectUnityRuntime ?: true

    // Fallbacks used when no global settings are loaded.
    val flashRuntime: FlashRuntime get() = effectiveFlashRuntime(override?.flashRuntime, general?.flashRuntime ?: FlashRuntime.RUFFLE)
    /**
     * effectiveShockwaveRuntime receives the per-game value, which may be null, plus the global
     * value or DIRPLAYER; which one wins is decided inside that function.
     */
    val shockwaveRuntime: ShockwaveRuntime get() = effectiveShockwaveRuntime(override?.shockwaveRuntime, general?.shockwaveRuntime ?: ShockwaveRuntime.DIRPLAYER)
    val webPlayer: WebPlayer get() = effectiveWebPlayer(override?.webPlayer, general?.webPlayer ?: WebPlayer.ANDROID_WEBVIEW)
    /**
     * The player id is resolved as per-game, then global, then an empty string; an id that no
     * FlashPlayer entry matches yields null. That result is passed along with the effective
     * webPlayer and the effective Flash runtime's player.
     */
    val injectedFlashPlayer: FlashPlayer get() = injectedFlashPlayer(webPlayer, FlashPlayer.entries.find { it.id == (override?.injectedFlashPlayer ?: general?.injectedFlashPlayer ?: "") }, flashRuntime.player)
    /**
     * This depends only on the effective webPlayer; there is no per-game or global field for it
     * here.
     */
    val injectedShockwaveRuntime: ShockwaveRuntime get() = injectedShockwaveRuntime(webPlayer)
    /**
     * Network access stays off unless some level explicitly turns it on.
     */
    val networkAllowed: Boolean get() = override?.allowNetworkConnections ?: general?.allowNetworkConnections ?: false
    /** Effective runtime-variant map: global selections, with per-game entries overriding. */
    val runtimeOptions: Map<String, String> get() = (general?.runtimeVariants ?: emptyMap()) + decodeRuntimeVariants(override?.runtimeVariants)

    /**
     * With a null platform, all of these flags are false.
     */
    val isJ2me get() = platform == CatalogPlatform.J2ME
    val isUnity get() = platform == CatalogPlatform.UNITY
    val isHtml5 get() = platform == CatalogPlatform.HTML5
    val isWeb get() = platform == CatalogPlatform.WEB
    val isScratch get() = platform == CatalogPlatform.SCRATCH
    val isShockwave get() = platform == CatalogPlatform.SHOCKWAVE
    val directGamepadInput: Boolean get() = override?.directGamepadInput ?: general?.directGamepadInput ?: false
    val enableDiagonalInputMapping: Boolean get() = override?.enableDiagonalInputMapping ?: general?.enableDiagonalInputMapping ?: false
    val dualScreenIntegration: Boolean get() = override?.dualScreenIntegration ?: general?.dualScreenIntegration ?: true
    /**
     * J2ME, Unity and Scratch games never get a selectable Flash runtime.
     */
    val fixedRuntime: Boolean get() = isJ2me || isUnity || isScratch
    /**
     * This repeats the flashRuntime resolution instead of reading flashRuntime. A null platform
     * passes every platform check, so on the global page a global AWAY_FL with no override makes
     * this true.
     */
    val awayFl: Boolean get() = !fixedRuntime && !isHtml5 && !isWeb && !isShockwave && effectiveFlashRuntime(override?.flashRuntime, general?.flashRuntime ?: FlashRuntime.RUFFLE) == FlashRuntime.AWAY_FL
    val nativeRuffle: Boolean get() = !fixedRuntime && !isHtml5 && !isWeb && !isShockwave && effectiveFlashRuntime(override?.flashRuntime, general?.flashRuntime ?: FlashRuntime.RUFFLE) == FlashRuntime.RUFFLE_NATIVE
    /**
     * This requires the SHOCKWAVE platform, so it is always false on the global page.
     */
    val shockwaveWine: Boolean get() = isShockwave && effectiveShockwaveRuntime(override?.shockwaveRuntime, general?.shockwaveRuntime ?: ShockwaveRuntime.DIRPLAYER) == ShockwaveRuntime.OG_PLAYER

    // --- which rows apply to this build, device and game (a null platform means the global page) ---
    val updateSettingsAvailable: Boolean get() = !isPlayStore
    /**
     * Only the global setting counts; with no settings loaded, the result is false.
     */
    val dynamicColorEnabled: Boolean get() = general?.dynamicColor == true
    val autoUpdateDatabases: Boolean get() = general?.autoUpdateDatabases ?: false
    /**
     * For example, SHOCKWAVE hides this row and the global page shows it.
     */
    val showFlashRuntime: Boolean get() = platform == null || (!fixedRuntime && !isHtml5 && !isWeb && !isShockwave)
    val showWebPlayer: Boolean get() = platform == null || isHtml5 || isWeb
    val showShockwaveRuntime: Boolean get() = platform == null || isShockwave
    val showScratchRuntime: Boolean get() = platform == null || isScratch
    val showUnityRuntime: Boolean get() = platform == null || isUnity
    /**
     * Unlike fixedRuntime, this covers only J2ME and not Unity or Scratch.
     */
    val hasFixedRuntime: Boolean get() = isJ2me
    /**
     * This is a device fact and ignores the platform.
     */
    val showWindowsRuntime: Boolean get() = DeviceArchitecture.supportsWine
    val dualScreenAvailable: Boolean get() = hasSecondaryDisplay
    val inGamePopups: Boolean get() = override?.inGamePopups ?: general?.inGamePopups ?: true
    val supportsOnScreenLayouts: Boolean get() = !isAndroidTv
    val supportsGamepadLayouts: Boolean get() = !isJ2me && !isScratch
    val supportsMouse: Boolean get() = !isJ2me
    /**
     * J2ME always returns false here, whatever the stored setting.
     */
    val showVirtualMouse: Boolean get() = supportsMouse && (override?.showVirtualMouse ?: general?.showVirtualMouse ?: true)
    /**
     * This is false whenever awayFl is true.
     */
    val supportsDirectGamepadInput: Boolean get() = !awayFl
    val discordRichPresenceEnabled: Boolean get() = override?.enableRichPresence ?: general?.enableRichPresence ?: true
    val discordAvailable: Boolean get() = NativePresence.available
    /**
     * With no override, this is true even if hasNewgrounds is false; with an override, a J2ME game
     * or one without Newgrounds gets false.
     */
    val newgroundsAvailable: Boolean get() = override == null || (hasNewgrounds && !isJ2me)
    /**
     * The clock and battery options exist only globally.
     */
    val dualScreenShowClock: Boolean get() = general?.dualScreenShowClock ?: true
    val dualScreenShowBattery: Boolean get() = general?.dualScreenShowBattery ?: true
}

/** Summary of the dual screen row: whether the integration is on. */
val SettingsState.dualScreenSummary: String
    /**
     * stringResource needs composition, so this getter is composable.
     */
    @Composable get() = stringResource(if (dualScreenIntegration) R.string.enabled else R.string.disabled)


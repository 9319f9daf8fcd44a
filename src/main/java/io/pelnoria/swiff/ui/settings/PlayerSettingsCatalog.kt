/*
 * Builds the declarative catalog of player and runtime settings pages that navigation resolves by
 * route. Each row pairs read, write and reset lambdas for the global settings with matching
 * lambdas for a per-game override entity, where a null override read means the row has no
 * override. Most runtime rows keep their values in the runtimeVariants map under
 * runtimeOptionKey(runtimeId, optionKey), and override reads decode the entity's runtimeVariants
 * on every call. Private builders stamp out repeated rows, and graphics driver rows open the
 * Vortek or Turnip subpage whose route matches the selected driver. Every option list passes
 * through withGeneralOption, so game overrides that inherit general options get an extra leading
 * entry.
 */
package io.pelnoria.swiff.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.AltRoute
import androidx.compose.material.icons.outlined.FileUpload
import androidx.compose.material.icons.outlined.HighQuality
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Memory
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material.icons.outlined.ViewInAr
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource

import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.runtime.FlashPlayer
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.data.runtime.injectableFlashPlayers
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.decodeRuntimeVariants
import io.pelnoria.swiff.domain.runtimeOptionKey
import io.pelnoria.swiff.linux.wine.Direct3DRenderer
import io.pelnoria.swiff.linux.wine.GraphicsDriver
import io.pelnoria.swiff.linux.wine.GraphicsSupport
import io.pelnoria.swiff.linux.wine.RuntimePerformanceProfile
import io.pelnoria.swiff.ui.components.DialogOption
import io.pelnoria.swiff.ui.components.getIconRes

/**
 * Each route id here is also the route of a category below. flashPlayerRoute,
 * shockwavePlayerRoute and the web player page navigate by these values, so they must stay in
 * step.
 */
const val SETTINGS_PLAYER_RUFFLE = "settingsPlayerRuffle"
/**
 * flashPlayerRoute returns this route and the Flash route below, so the injected Flash row opens
 * the page of the selected player.
 */
const val SETTINGS_PLAYER_AWAYFL = "settingsPlayerAwayfl"
const val SETTINGS_PLAYER_FLASH = "settingsPlayerFlash"
/**
 * shockwavePlayerRoute returns this route and SETTINGS_PLAYER_SHOCKWAVE for the injected Shockwave
 * row.
 */
const val SETTINGS_PLAYER_DIRPLAYER = "settingsPlayerDirplayer"
const val SETTINGS_PLAYER_SHOCKWAVE = "settingsPlayerShockwave"
const val SETTINGS_PLAYER_WEB = "settingsPlayerWeb"
/**
 * Besides naming the Unity page, this is the fixed options route of the injectedUnityRuntime row
 * on the web player page.
 */
const val SETTINGS_PLAYER_UNITY = "settingsPlayerUnity"
const val SETTINGS_PLAYER_SCRATCH = "settingsPlayerScratch"
/**
 * Each Vortek route is passed twice: as both the id and the route of a vortekCategory, and as the
 * vortekRoute of the graphicsDriverChoice for the same runtime id, which is what links the two.
 */
const val SETTINGS_VORTEK_FLASH = "settingsVortekFlash"
const val SETTINGS_VORTEK_SHOCKWAVE = "settingsVortekShockwave"
const val SETTINGS_VORTEK_NAVIGATOR = "settingsVortekNavigator"
const val SETTINGS_VORTEK_UNITY = "settingsVortekUnity"
/**
 * The Turnip routes are paired the same way, through turnipCategory and the turnipRoute argument
 * of graphicsDriverChoice.
 */
const val SETTINGS_TURNIP_FLASH = "settingsTurnipFlash"
const val SETTINGS_TURNIP_SHOCKWAVE = "settingsTurnipShockwave"
const val SETTINGS_TURNIP_NAVIGATOR = "settingsTurnipNavigator"
const val SETTINGS_TURNIP_UNITY = "settingsTurnipUnity"

/**
 * No category in playerSettingsCategories has this route. It is the options route of every Vortek
 * driver row, whatever driver value is selected.
 */
const val IMPORT_ADRENOTOOLS_DRIVER = "importAdrenotoolsDriver"

/**
 * Kotlin initialises top-level properties in the order they appear in the file. These icons must
 * stay above playerSettingsCategories, or its initialiser would read them before they are set.
 * Each icon object is built once and shared by every row and category that shows it.
 */
private val flashIcon = SettingsIcon.Resource(getIconRes(CatalogPlatform.FLASH))
private val shockwaveIcon = SettingsIcon.Resource(getIconRes(CatalogPlatform.SHOCKWAVE))
private val unityIcon = SettingsIcon.Resource(getIconRes(CatalogPlatform.UNITY))

/**
 * Navigation resolves routes against the route of these categories. Each runtime with a driver
 * subpage contributes one Vortek and one Turnip category at the end of the list.
 */
val playerSettingsCategories = listOf(
    SettingsCategory(
        id = "playerRuffle", route = SETTINGS_PLAYER_RUFFLE,
        titleRes = R.string.runtime_ruffle, 0, icon = flashIcon, false,
        sections = listOf(SettingsSection(items = listOf(
            ChoiceSetting(
                id = "ruffleType", titleRes = R.string.runtime_type, icon = SettingsIcon.Vector(Icons.AutoMirrored.Outlined.AltRoute),
                options = { state -> withGeneralOption(state, flashModeOptions(FlashPlayer.RUFFLE)) },
                globalRead = { settings -> (settings?.flashRuntime ?: FlashRuntime.RUFFLE).id },
                globalWrite = { model, value -> model.setFlashRuntime(FlashRuntime.fromId(value)) },
                globalReset = { model -> model.setFlashRuntime(FlashRuntime.RUFFLE) },
                overrideRead = { entity -> entity?.flashRuntime },
                overrideWrite = { model, value -> model.setFlashRuntime(value?.let { FlashRuntime.fromId(it) }) },
                label = { _, value -> flashModeLabel(FlashRuntime.fromId(value)) },
            ),
            webPlayerChoice("ruffleWebPlayer", FlashRuntime.RUFFLE.id) { it.flashRuntime != FlashRuntime.RUFFLE_NATIVE },
            ChoiceSetting(
                id = "ruffleRenderer", titleRes = R.string.ruffle_renderer, icon = SettingsIcon.Vector(Icons.Outlined.Image),
                enabled = { it.flashRuntime != FlashRuntime.RUFFLE_NATIVE },
                options = { state -> withGeneralOption(state, ruffleRendererOptions()) },
                globalRead = { it?.ruffleRenderer ?: "auto" },
                globalWrite = { model, value -> model.setRuffleRenderer(value) },
                globalReset = { model -> model.setRuffleRenderer("auto") },
                overrideRead = { entity -> entity?.ruffleRenderer },
                overrideWrite = { model, value -> model.setRuffleRenderer(value.orEmpty()) },
                label = { _, value -> rendererLabel(value) },
            ),
            ChoiceSetting(
                id = "ruffleQuality", titleRes = R.string.ruffle_quality, icon = SettingsIcon.Vector(Icons.Outlined.HighQuality),
                options = { state -> withGeneralOption(state, qualityOptions()) },
                globalRead = { it?.ruffleQuality ?: "auto" },
                globalWrite = { model, value -> model.setRuffleQuality(value) },
                globalReset = { model -> model.setRuffleQuality("auto") },
                overrideRead = { entity -> entity?.ruffleQuality },
                overrideWrite = { model, value -> model.setRuffleQuality(value.orEmpty()) },
                label = { _, value -> qualityLabel(value) },
            ),
            optionChoice(
                id = "rufflePlayerVersion", titleRes = R.string.ruffle_player_version, icon = flashIcon,
                runtimeId = FlashRuntime.RUFFLE.id, optionKey = "playerVersion", defaultValue = "auto",
                options = { state -> withGeneralOption(state, rufflePlayerVersionOptions()) },
                label = { _, value -> rufflePlayerVersionLabel(value) },
            ),
        ))),
    ),
    SettingsCategory(
        id = "playerAwayfl", route = SETTINGS_PLAYER_AWAYFL,
        titleRes = R.string.runtime_awayfl, 0, icon = flashIcon, false,
        sections = listOf(SettingsSection(items = listOf(
            webPlayerChoice("awayflWebPlayer", FlashRuntime.AWAY_FL.id),
        ))),
    ),
    SettingsCategory(
        id = "playerFlash", route = SETTINGS_PLAYER_FLASH,
        titleRes = R.string.runtime_flash_player, 0, icon = flashIcon, false,
        sections = listOf(SettingsSection(items = listOf(
            CustomSetting(id = "flashPlayerMode"),
            variantChoice("flashPlayerVersion", FlashRuntime.OG_PLAYER.id) { it.flashRuntime != FlashRuntime.WEB_PLAYER },
            graphicsDriverChoice("flashPlayerDriver", FlashRuntime.OG_PLAYER.id, SETTINGS_VORTEK_FLASH, SETTINGS_TURNIP_FLASH),
            openglChoice("flashPlayerOpengl", FlashRuntime.OG_PLAYER.id),
            dxWrapperChoice("flashPlayerDxWrapper", FlashRuntime.OG_PLAYER.id),
            performanceProfileChoice("flashPlayerProfile"),
        ))),
    ),
    SettingsCategory(
        id = "playerWeb", route = SETTINGS_PLAYER_WEB,
        titleRes = R.string.web_player, 0, icon = SettingsIcon.Resource(getIconRes(CatalogPlatform.HTML5)), false,
        sections = listOf(SettingsSection(items = listOf<SettingsItem>(
            ChoiceSetting(
                id = "webPlayerUserAgent", titleRes = R.string.webview_user_agent, icon = SettingsIcon.Resource(R.drawable.web),
                enabled = { it.webPlayer != WebPlayer.FLASHPOINT_NAVIGATOR },
                options = { state -> withGeneralOption(state, webUserAgentOptions()) },
                globalRead = { it?.webViewUserAgent ?: "desktop_chrome" },
                globalWrite = { model, value -> model.setWebViewUserAgent(value) },
                globalReset = { model -> model.setWebViewUserAgent("desktop_chrome") },
                overrideRead = { entity -> entity?.webViewUserAgent },
                overrideWrite = { model, value -> model.setWebViewUserAgent(value) },
                label = { _, value -> webUserAgentLabel(value) },
            ),
            BooleanSetting(
                id = "injectFlashRuntime",
                titleRes = R.string.inject_flash_runtime,
                subtitleRes = R.string.inject_flash_runtime_body,
                icon = flashIcon,
                globalRead = { it?.injectFlashRuntime != false },
                globalWrite = { model, value -> model.setInjectFlashRuntime(value) },
                globalReset = { model -> model.setInjectFlashRuntime(true) },
                overrideRead = { entity -> entity?.injectFlashRuntime },
                overrideWrite = { model, value -> model.setInjectFlashRuntime(value) },
            ),
            ChoiceSetting(
                id = "injectedFlashPlayer",
                titleRes = R.string.flash_runtime,
                icon = flashIcon,
                enabled = { it.injectsFlash },
                options = { state ->
                    val players = injectableFlashPlayers(state.webPlayer).map {
                        // The choices depend on state.webPlayer, so switching the web player
                        // changes which Flash players are offered. Each option takes the player's
                        // id as the stored value and its displayName as the text.
                        DialogOption(id = it.id, label = it.displayName)
                    }
                    if (state.override != null) {
                        // When editing an override, the list only gains the general entry if the
                        // override inherits general options. The global default entry below is
                        // never offered here.
                        withGeneralOption(state, players)
                    } else {
                        // On the global page a default entry leads. Its id is the same value that
                        // globalRead falls back to and globalReset writes, so a missing or reset
                        // setting shows this entry as selected. The row label ignores the stored
                        // value and shows state.injectedFlashPlayer.displayName, the player
                        // resolved from state.
                        listOf(DialogOption(
                            id = "",
                            label = stringResource(R.string.injected_flash_player_default),
                            description = stringResource(R.string.injected_flash_player_default_body),
                        )) + players
                    }
                },
                globalRead = { it?.injectedFlashPlayer ?: "" },
                globalWrite = { model, value -> model.setInjectedFlashPlayer(value) },
                globalReset = { model -> model.setInjectedFlashPlayer("") },
                overrideRead = { entity -> entity?.injectedFlashPlayer },
                overrideWrite = { model, value -> model.setInjectedFlashPlayer(value) },
                label = { state, _ -> state.injectedFlashPlayer.displayName },
                optionsRoute = { state, _ -> flashPlayerRoute(state.injectedFlashPlayer) },
                optionsIcon = Icons.Outlined.MoreVert,
            ),
            BooleanSetting(
                id = "injectShockwaveRuntime",
                titleRes = R.string.inject_shockwave_runtime,
                subtitleRes = R.string.inject_shockwave_runtime_body,
                icon = shockwaveIcon,
                globalRead = { it?.injectShockwaveRuntime != false },
                globalWrite = { model, value -> model.setInjectShockwaveRuntime(value) },
                globalReset = { model -> model.setInjectShockwaveRuntime(true) },
                overrideRead = { entity -> entity?.injectShockwaveRuntime },
                overrideWrite = { model, value -> model.setInjectShockwaveRuntime(value) },
            ),
            ChoiceSetting(
                id = "injectedShockwaveRuntime",
                titleRes = R.string.shockwave_runtime,
                icon = shockwaveIcon,
                enabled = { it.injectsShockwave },
                options = { state -> withGeneralOption(
                    state,
                    listOf(DialogOption(
                        id = state.injectedShockwaveRuntime.id,
                        label = state.injectedShockwaveRuntime.displayName,
                    )),
                )},
                globalRead = { it?.injectedShockwaveRuntime ?: "" },
                globalWrite = { model, value -> model.setInjectedShockwaveRuntime(value) },
                globalReset = { model -> model.setInjectedShockwaveRuntime("") },
                overrideRead = { entity -> entity?.injectedShockwaveRuntime },
                overrideWrite = { model, value -> model.setInjectedShockwaveRuntime(value) },
                label = { state, _ -> state.injectedShockwaveRuntime.displayName },
                optionsRoute = { state, _ -> shockwavePlayerRoute(state.injectedShockwaveRuntime) },
                optionsIcon = Icons.Outlined.MoreVert,
            ),
            BooleanSetting(
                id = "injectUnityRuntime",
                titleRes = R.string.inject_unity_runtime,
                subtitleRes = R.string.inject_unity_runtime_body,
                icon = unityIcon,
                enabled = { it.webPlayer == WebPlayer.FLASHPOINT_NAVIGATOR },
                globalRead = { it?.injectUnityRuntime != false },
                globalWrite = { model, value -> model.setInjectUnityRuntime(value) },
                globalReset = { model -> model.setInjectUnityRuntime(true) },
                overrideRead = { entity -> entity?.injectUnityRuntime },
                overrideWrite = { model, value -> model.setInjectUnityRuntime(value) },
            ),
            ChoiceSetting(
                id = "injectedUnityRuntime",
                titleRes = R.string.unity_runtime,
                icon = unityIcon,
                enabled = { it.webPlayer == WebPlayer.FLASHPOINT_NAVIGATOR && it.injectsUnity },
                options = { _ -> listOf(
                    DialogOption(id = "unity-webplayer", label = stringResource(R.string.unity_web_player)),
                )},
                globalRead = { "unity-webplayer" },
                label = { _, _ -> stringResource(R.string.unity_web_player) },
                optionsRoute = { _, _ -> SETTINGS_PLAYER_UNITY },
                optionsIcon = Icons.Outlined.MoreVert,
            ),
            graphicsDriverChoice("webPlayerDriver", WebPlayer.FLASHPOINT_NAVIGATOR.id, SETTINGS_VORTEK_NAVIGATOR, SETTINGS_TURNIP_NAVIGATOR) {
                // Every Navigator-only row repeats this predicate as its own lambda, so a new row
                // needs it too to stay disabled for other web players.
                it.webPlayer == WebPlayer.FLASHPOINT_NAVIGATOR
            },
            openglChoice("webPlayerOpengl", WebPlayer.FLASHPOINT_NAVIGATOR.id) {
                // The OpenGL and DX wrapper rows here store under the Navigator's runtime id.
                // Their keys are therefore separate from the Flash Player, Shockwave and Unity
                // rows of the same kind.
                it.webPlayer == WebPlayer.FLASHPOINT_NAVIGATOR
            },
            dxWrapperChoice("webPlayerDxWrapper", WebPlayer.FLASHPOINT_NAVIGATOR.id) {
                // The trailing lambda binds to enabled, the last parameter of dxWrapperChoice, so
                // defaultValue keeps GraphicsSupport.defaultRenderer.
                it.webPlayer == WebPlayer.FLASHPOINT_NAVIGATOR
            },
            performanceProfileChoice("webPlayerProfile") {
                // performanceProfileChoice writes the single global performanceProfile. This row,
                // flashPlayerProfile and shockwavePlayerProfile therefore edit one shared value,
                // unlike the Unity page, which uses a per-runtime key.
                it.webPlayer == WebPlayer.FLASHPOINT_NAVIGATOR
            },
        ))),
    ),
    SettingsCategory(
        id = "playerDirplayer", route = SETTINGS_PLAYER_DIRPLAYER,
        titleRes = R.string.runtime_dirplayer, 0, icon = shockwaveIcon, false,
        sections = listOf(SettingsSection(items = listOf(
            webPlayerChoice("dirplayerWebPlayer", ShockwaveRuntime.DIRPLAYER.id),
        ))),
    ),
    SettingsCategory(
        id = "playerShockwave", route = SETTINGS_PLAYER_SHOCKWAVE,
        titleRes = R.string.runtime_shockwave_player, 0, icon = shockwaveIcon, false,
        sections = listOf(SettingsSection(items = listOf(
            variantChoice("shockwavePlayerVersion", ShockwaveRuntime.OG_PLAYER.id),
            graphicsDriverChoice("shockwavePlayerDriver", ShockwaveRuntime.OG_PLAYER.id, SETTINGS_VORTEK_SHOCKWAVE, SETTINGS_TURNIP_SHOCKWAVE),
            openglChoice("shockwavePlayerOpengl", ShockwaveRuntime.OG_PLAYER.id),
            dxWrapperChoice("shockwavePlayerDxWrapper", ShockwaveRuntime.OG_PLAYER.id),
            performanceProfileChoice("shockwavePlayerProfile"),
        ))),
    ),
    SettingsCategory(
        id = "playerScratch", route = SETTINGS_PLAYER_SCRATCH,
        titleRes = R.string.scratch_runtime, 0, icon = SettingsIcon.Resource(getIconRes(CatalogPlatform.SCRATCH)), false,
        sections = listOf(SettingsSection(items = listOf(
            webPlayerChoice("scratchWebPlayer", "scratch"),
        ))),
    ),
    SettingsCategory(
        id = "playerUnity", route = SETTINGS_PLAYER_UNITY,
        titleRes = R.string.unity_runtime, 0, icon = unityIcon, false,
        sections = listOf(SettingsSection(items = listOf(
            variantChoice("unityPlayerVersion", "unity-webplayer"),
            graphicsDriverChoice("unityPlayerDriver", "unity-webplayer", SETTINGS_VORTEK_UNITY, SETTINGS_TURNIP_UNITY),
            openglChoice("unityPlayerOpengl", "unity-webplayer"),
            dxWrapperChoice("unityPlayerDxWrapper", "unity-webplayer"),
            runtimePerformanceProfileChoice("unityPlayerProfile", "unity-webplayer"),
        ))),
    ),
    vortekCategory(SETTINGS_VORTEK_FLASH, FlashRuntime.OG_PLAYER.id),
    vortekCategory(SETTINGS_VORTEK_SHOCKWAVE, ShockwaveRuntime.OG_PLAYER.id),
    vortekCategory(SETTINGS_VORTEK_NAVIGATOR, WebPlayer.FLASHPOINT_NAVIGATOR.id),
    vortekCategory(SETTINGS_VORTEK_UNITY, "unity-webplayer"),
    turnipCategory(SETTINGS_TURNIP_FLASH, FlashRuntime.OG_PLAYER.id),
    turnipCategory(SETTINGS_TURNIP_SHOCKWAVE, ShockwaveRuntime.OG_PLAYER.id),
    turnipCategory(SETTINGS_TURNIP_NAVIGATOR, WebPlayer.FLASHPOINT_NAVIGATOR.id),
    turnipCategory(SETTINGS_TURNIP_UNITY, "unity-webplayer"),
)

/**
 * Builds a version row that stores the version under runtimeVariants keyed by the bare runtimeId,
 * with no runtimeOptionKey suffix, so versions share that map with option keys. The global read
 * falls back to "auto" when the key is absent. The override read decodes the entity's
 * runtimeVariants and returns null when runtimeId is absent, which means the game keeps the
 * general value. Only the Flash page passes a predicate here, disabling the row while the Flash
 * runtime is the web player one.
 */
private fun variantChoice(
    id: String,
    runtimeId: String,
    enabled: (SettingsState) -> Boolean = { true },
) = ChoiceSetting(
    id = id, titleRes = R.string.runtime_version, icon = SettingsIcon.Vector(Icons.Outlined.Tune), enabled = enabled,
    options = { state -> withGeneralOption(state, runtimeVariantOptions(runtimeId)) },
    globalRead = { it?.runtimeVariants?.get(runtimeId) ?: "auto" },
    globalWrite = { model, value -> model.setRuntimeVariant(runtimeId, value) },
    globalReset = { model -> model.setRuntimeVariant(runtimeId, "") },
    overrideRead = { entity -> decodeRuntimeVariants(entity?.runtimeVariants)[runtimeId] },
    overrideWrite = { model, value -> model.setRuntimeVariant(runtimeId, value) },
    label = { _, value -> runtimeVariantLabel(runtimeId, value) },
)

// Game overrides that inherit general options get a leading "use general setting" entry.
@Composable
internal fun withGeneralOption(
    state: SettingsState,
    options: List<DialogOption>,
) = if (state.override != null && state.inheritGeneralOptions) {
    // An override editor that inherits general options gets the extra entry first. For example,
    // three renderer options become four, with the general entry at index 0.
    listOf(useGeneralOption()) + options
} else {
    // The global page, or an override that does not inherit, gets the caller's list unchanged.
    options
}

/**
 * Booleans are stored as the strings "1" and "0" in runtimeVariants. On global read, a missing key
 * takes the default's string form, so a true default reads as true, and any stored text other than
 * "1" reads as false. On override read, a missing key stays null, meaning no override, and any
 * other value is compared with "1". An override write passes a null value through as null instead
 * of encoding it.
 */
private fun optionSwitch(
    id: String,
    titleRes: Int,
    icon: SettingsIcon,
    runtimeId: String,
    optionKey: String,
    defaultValue: Boolean,
): BooleanSetting {
    // The key is computed once, when the catalog is built, and captured by every lambda, so reads,
    // writes and resets of this row always use the same map entry.
    val key = runtimeOptionKey(runtimeId, optionKey)
    return BooleanSetting(
        id = id, titleRes = titleRes, icon = icon,
        globalRead = { (it?.runtimeVariants?.get(key) ?: if (defaultValue) "1" else "0") == "1" },
        globalWrite = { model, value -> model.setRuntimeVariant(key, if (value) "1" else "0") },
        globalReset = { model -> model.setRuntimeVariant(key, "") },
        overrideRead = { entity -> decodeRuntimeVariants(entity?.runtimeVariants)[key]?.let { it == "1" } },
        overrideWrite = { model, value -> model.setRuntimeVariant(key, value?.let { if (it) "1" else "0" }) },
    )
}

/**
 * General builder for string-valued runtime options stored under runtimeOptionKey(runtimeId,
 * optionKey). defaultValue is used only by the global read when the key is absent. Override reads
 * return null for an absent key, and the route and navigationIcon arguments become the row's
 * optionsRoute and optionsIcon. Most of the specialised builders below delegate here.
 */
private fun optionChoice(
    id: String,
    titleRes: Int,
    icon: SettingsIcon,
    runtimeId: String,
    optionKey: String,
    defaultValue: String,
    options: @Composable (SettingsState) -> List<DialogOption>,
    label: @Composable (SettingsState, String) -> String,
    enabled: (SettingsState) -> Boolean = { true },
    route: (SettingsState, String) -> String? = { _, _ -> null },
    navigationIcon: ImageVector? = null,
): ChoiceSetting {
    // Captured by all six lambdas of the row. Two rows with the same runtimeId and optionKey would
    // therefore read and write one shared value.
    val key = runtimeOptionKey(runtimeId, optionKey)
    return ChoiceSetting(
        id = id, titleRes = titleRes, icon = icon, enabled = enabled, options = options,
        globalRead = { settings -> settings?.runtimeVariants?.get(key) ?: defaultValue },
        globalWrite = { model, value -> model.setRuntimeVariant(key, value) },
        globalReset = { model -> model.setRuntimeVariant(key, "") },
        overrideRead = { entity -> decodeRuntimeVariants(entity?.runtimeVariants)[key] },
        overrideWrite = { model, value -> model.setRuntimeVariant(key, value) },
        label = label, optionsRoute = route, optionsIcon = navigationIcon,
    )
}

/**
 * Per-runtime choice of which web player hosts a runtime, stored under the "webPlayer" option with
 * the Android WebView player as default. Ruffle passes a predicate that disables it while the
 * native Ruffle runtime is chosen. Scratch passes the literal runtime id "scratch".
 */
private fun webPlayerChoice(
    id: String,
    runtimeId: String,
    enabled: (SettingsState) -> Boolean = { true },
): ChoiceSetting = optionChoice(
    id = id, titleRes = R.string.web_player, icon = SettingsIcon.Resource(getIconRes(CatalogPlatform.HTML5)),
    runtimeId = runtimeId, optionKey = "webPlayer", defaultValue = WebPlayer.ANDROID_WEBVIEW.id,
    options = { state -> withGeneralOption(state, engineWebPlayerOptions()) },
    label = { _, value -> engineWebPlayerLabel(value) },
    enabled = enabled,
)

/**
 * Unlike the optionChoice builders, this row reads the global performanceProfile through its id,
 * with "balanced" as the fallback. The override side reads and writes the entity's
 * performanceProfile string directly.
 */
private fun performanceProfileChoice(id: String, enabled: (SettingsState) -> Boolean = { true }): ChoiceSetting =
    ChoiceSetting(
        id = id,
        titleRes = R.string.performance_profiles,
        icon = SettingsIcon.Vector(Icons.Outlined.SportsEsports),
        enabled = enabled,
        options = { state -> withGeneralOption(state, performanceProfileOptions()) },
        globalRead = { it?.performanceProfile?.id ?: "balanced" },
        globalWrite = { model, value -> model.setPerformanceProfile(value) },
        globalReset = { model -> model.setPerformanceProfile("balanced") },
        overrideRead = { entity -> entity?.performanceProfile },
        overrideWrite = { model, value -> model.setPerformanceProfile(value) },
        label = { _, value -> performanceProfileLabel(value) },
    )

/**
 * Per-runtime variant of the profile row, stored under the "performanceProfile" option with the
 * COMPATIBILITY profile's id as default. It reuses the shared option list and label, so both row
 * kinds offer the same choices.
 */
private fun runtimePerformanceProfileChoice(id: String, runtimeId: String): ChoiceSetting =
    optionChoice(
        id = id,
        titleRes = R.string.performance_profiles,
        icon = SettingsIcon.Vector(Icons.Outlined.SportsEsports),
        runtimeId = runtimeId,
        optionKey = "performanceProfile",
        defaultValue = RuntimePerformanceProfile.COMPATIBILITY.id,
        options = { state -> withGeneralOption(state, performanceProfileOptions()) },
        label = { _, value -> performanceProfileLabel(value) },
    )

/**
 * The route lambda chooses the options subpage from the row's current value, so changing the
 * driver changes which page the options button opens. The default is
 * GraphicsSupport.defaultDriver.id.
 */
private fun graphicsDriverChoice(
    id: String,
    runtimeId: String,
    vortekRoute: String,
    turnipRoute: String,
    enabled: (SettingsState) -> Boolean = { true },
): ChoiceSetting = optionChoice(
    id = id, titleRes = R.string.graphics_driver, icon = SettingsIcon.Vector(Icons.Outlined.Memory),
    runtimeId = runtimeId, optionKey = "graphicsDriver", defaultValue = GraphicsSupport.defaultDriver.id,
    options = { state -> withGeneralOption(state, graphicsDriverOptions()) },
    label = { _, value -> graphicsDriverLabel(value) },
    enabled = enabled,
    route = { _, value ->
        when (value) {
            // Example: when flashPlayerDriver holds GraphicsDriver.VORTEK.id, the route is
            // SETTINGS_VORTEK_FLASH. That Vortek page was registered with
            // FlashRuntime.OG_PLAYER.id, the same runtime id this row stores under.
            GraphicsDriver.VORTEK.id -> vortekRoute
            // Any other driver value falls to the else branch and yields a null route, so no
            // subpage is linked.
            GraphicsDriver.TURNIP.id -> turnipRoute
            else -> null
        }
    },
)

/**
 * The category id doubles as its route, which is what graphicsDriverChoice navigates to. Item
 * ids are prefixed with runtimeId, for example "unity-webplayerVortekDriver", so the four copies
 * of this page keep distinct ids. The driver row always routes to the import screen, whatever
 * driver is selected.
 */
private fun vortekCategory(id: String, runtimeId: String) = SettingsCategory(
    id = id, route = id, titleRes = R.string.vortek_settings, 0, icon = SettingsIcon.Vector(Icons.Outlined.Memory), false,
    sections = listOf(SettingsSection(items = listOf(
        optionChoice(
            id = "${runtimeId}VortekDriver", titleRes = R.string.adrenotools_driver,
            icon = SettingsIcon.Vector(Icons.Outlined.Memory), runtimeId = runtimeId,
            optionKey = "vortekDriver", defaultValue = "system",
            options = { state -> withGeneralOption(state, adrenotoolsDriverOptions()) },
            label = { _, value -> adrenotoolsDriverLabel(value) },
            route = { _, _ -> IMPORT_ADRENOTOOLS_DRIVER },
            navigationIcon = Icons.Outlined.FileUpload,
        ),
        optionChoice(
            id = "${runtimeId}VortekVulkanVersion", titleRes = R.string.vulkan_version,
            icon = SettingsIcon.Vector(Icons.Outlined.Tune), runtimeId = runtimeId,
            optionKey = "vortekVulkanVersion", defaultValue = "1.3",
            options = { state -> withGeneralOption(state, vulkanVersionOptions()) },
            label = { _, value -> vulkanVersionLabel(value) },
        ),
        optionChoice(
            id = "${runtimeId}VortekMaxDeviceMemory", titleRes = R.string.max_device_memory,
            icon = SettingsIcon.Vector(Icons.Outlined.Memory), runtimeId = runtimeId,
            optionKey = "vortekMaxDeviceMemory", defaultValue = "0",
            options = { state -> withGeneralOption(state, maxDeviceMemoryOptions()) },
            label = { _, value -> maxDeviceMemoryLabel(value) },
        ),
    ))),
)

/**
 * Same per-runtime pattern as vortekCategory: two string options, with "26.0.6" and "0" as the
 * stored defaults, plus two switches stored as "1" or "0". Direct rendering defaults to true and
 * sync every frame to false. Item ids carry the runtimeId prefix, so the four copies stay
 * distinct.
 */
private fun turnipCategory(id: String, runtimeId: String) = SettingsCategory(
    id = id, route = id, titleRes = R.string.turnip_settings, 0, icon = SettingsIcon.Vector(Icons.Outlined.Memory), false,
    sections = listOf(SettingsSection(items = listOf(
        optionChoice(
            id = "${runtimeId}TurnipVersion", titleRes = R.string.runtime_version,
            icon = SettingsIcon.Vector(Icons.Outlined.Tune), runtimeId = runtimeId,
            optionKey = "turnipVersion", defaultValue = "26.0.6",
            options = { state -> withGeneralOption(state, turnipVersionOptions()) },
            label = { _, value -> turnipVersionLabel(value) },
        ),
        optionChoice(
            id = "${runtimeId}TurnipMaxDeviceMemory", titleRes = R.string.max_device_memory,
            icon = SettingsIcon.Vector(Icons.Outlined.Memory), runtimeId = runtimeId,
            optionKey = "turnipMaxDeviceMemory", defaultValue = "0",
            options = { state -> withGeneralOption(state, maxDeviceMemoryOptions()) },
            label = { _, value -> maxDeviceMemoryLabel(value) },
        ),
        optionSwitch(
            id = "${runtimeId}TurnipDirectRendering", titleRes = R.string.turnip_direct_rendering,
            icon = SettingsIcon.Vector(Icons.Outlined.Image), runtimeId = runtimeId,
            optionKey = "turnipDirectRendering", defaultValue = true,
        ),
        optionSwitch(
            id = "${runtimeId}TurnipSyncEveryFrame", titleRes = R.string.turnip_sync_every_frame,
            icon = SettingsIcon.Vector(Icons.Outlined.Tune), runtimeId = runtimeId,
            optionKey = "turnipSyncEveryFrame", defaultValue = false,
        ),
    ))),
)

/**
 * Stores the DX wrapper choice under the "direct3dRenderer" option. No caller here passes
 * defaultValue, so every row defaults to GraphicsSupport.defaultRenderer.id.
 */
private fun dxWrapperChoice(
    id: String,
    runtimeId: String,
    defaultValue: Direct3DRenderer = GraphicsSupport.defaultRenderer,
    enabled: (SettingsState) -> Boolean = { true },
): ChoiceSetting = optionChoice(
    id = id, titleRes = R.string.dx_wrapper, icon = SettingsIcon.Vector(Icons.Outlined.Image),
    runtimeId = runtimeId, optionKey = "direct3dRenderer", defaultValue = defaultValue.id,
    options = { state -> withGeneralOption(state, direct3dRendererOptions()) },
    label = { _, value -> direct3dRendererLabel(value) },
    enabled = enabled,
)

/**
 * Stores the OpenGL driver under the "openglDriver" option, with "virgl" as the global default.
 */
private fun openglChoice(
    id: String,
    runtimeId: String,
    enabled: (SettingsState) -> Boolean = { true },
): ChoiceSetting = optionChoice(
    id = id, titleRes = R.string.opengl_driver, icon = SettingsIcon.Vector(Icons.Outlined.ViewInAr),
    runtimeId = runtimeId, optionKey = "openglDriver", defaultValue = "virgl",
    options = { state -> withGeneralOption(state, openglDriverOptions()) },
    label = { _, value -> openglDriverLabel(value) },
    enabled = enabled,
)

/**
 * There is no else branch, so a new FlashPlayer value will not compile until it is given a route
 * here. Each route should match a category route in playerSettingsCategories.
 */
fun flashPlayerRoute(player: FlashPlayer): String = when (player) {
    // The injectedFlashPlayer row uses this mapping as its optionsRoute, opening the page of
    // whichever player the resolved state holds.
    FlashPlayer.RUFFLE -> SETTINGS_PLAYER_RUFFLE
    FlashPlayer.AWAY_FL -> SETTINGS_PLAYER_AWAYFL
    FlashPlayer.FLASH_PLAYER -> SETTINGS_PLAYER_FLASH
}

/**
 * There is no else branch, so a new ShockwaveRuntime value must be routed here before this
 * compiles. Each route should match a category route.
 */
fun shockwavePlayerRoute(runtime: ShockwaveRuntime): String = when (runtime) {
    // Used as the optionsRoute of the injectedShockwaveRuntime row, so its options button opens
    // the page of the resolved runtime.
    ShockwaveRuntime.DIRPLAYER -> SETTINGS_PLAYER_DIRPLAYER
    ShockwaveRuntime.OG_PLAYER -> SETTINGS_PLAYER_SHOCKWAVE
}

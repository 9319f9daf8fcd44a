/*
 * Builds the choice lists and display labels for the settings dialogs. Each options function
 * returns DialogOption entries that pair a stored id with a label, and the matching label function
 * maps a stored id back to display text. Most label functions rebuild their own options list and
 * fall back to a fixed entry when the id is unknown; the rest use a when or a parser instead.
 * Composable functions read string resources, and some also read runtime state: installed
 * Adrenotools drivers, WebView support and secondary displays. Because of that, their lists can
 * change between recompositions.
 */
package io.pelnoria.swiff.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.runtime.AdrenotoolsDrivers
import io.pelnoria.swiff.data.runtime.FlashPlayer
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.data.runtime.WebViewSupport
import io.pelnoria.swiff.data.runtime.runtimeVariants
import io.pelnoria.swiff.domain.explicitFramerate
import io.pelnoria.swiff.domain.explicitResolution
import io.pelnoria.swiff.domain.isAutoResolution
import io.pelnoria.swiff.domain.webUserAgent
import io.pelnoria.swiff.domain.webUserAgents
import io.pelnoria.swiff.linux.wine.GraphicsSupport
import io.pelnoria.swiff.ui.rememberSecondaryDisplays
import io.pelnoria.swiff.ui.components.DialogOption
import io.pelnoria.swiff.ui.components.FocusIconButton

/**
 * Frames per second offered by framerateOptions, in the order shown; each value becomes an id as
 * its decimal string.
 */
internal val framerateValues = listOf(5, 10, 15, 20, 24, 25, 30, 40, 45, 50, 60, 75, 90, 100, 120, 144, 165, 180, 200, 240, 300)
/**
 * These strings serve both as option ids and as format arguments. rufflePlayerVersionLabel checks
 * membership in this list, so any id not listed here is shown as automatic.
 */
internal val ruffleFlashVersions = listOf("8", "9", "10", "11", "32")

/**
 * Composable only because its label comes from stringResource, which needs a composition.
 */
@Composable
internal fun useGeneralOption() = DialogOption("", stringResource(R.string.use_general_setting))

/**
 * Not composable, since its labels come from the webUserAgents data rather than resources; the ids
 * and labels are copied one to one, in list order.
 */
internal fun webUserAgentOptions() = webUserAgents.map { DialogOption(it.id, it.label) }

/**
 * Resolving the id is left entirely to webUserAgent, so whatever it does with an unknown id
 * decides the label.
 */
internal fun webUserAgentLabel(id: String): String = webUserAgent(id).label

@Composable
internal fun performanceProfileOptions() = listOf(
    DialogOption("compatibility", stringResource(R.string.performance_profile_compatibility)),
    DialogOption("balanced", stringResource(R.string.performance_profile_balanced)),
    DialogOption("performance", stringResource(R.string.performance_profile_performance))
)

/**
 * An unknown id falls back to options[1], the balanced profile; for example, "turbo" shows the
 * balanced label. Reordering the list changes this fallback.
 */
@Composable
internal fun performanceProfileLabel(id: String): String =
    performanceProfileOptions().let { options -> options.firstOrNull { it.id == id }?.label ?: options[1].label }

/**
 * Only the "none" label is localized; the other two labels are fixed renderer names.
 */
@Composable
internal fun direct3dRendererOptions() = listOf(
    DialogOption("dxvk", "DXVK"),
    DialogOption("wined3d", "WineD3D"),
    DialogOption("none", stringResource(R.string.direct3d_renderer_none))

)

/**
 * An unmatched id shows the first entry, DXVK.
 */
@Composable
internal fun direct3dRendererLabel(id: String): String =
    direct3dRendererOptions().let { options -> options.firstOrNull { it.id == id }?.label ?: options[0].label }

/**
 * The list contents depend on GraphicsSupport.systemDriverAvailable, but "vortek" is always added,
 * so the list is never empty and index 0 is always valid.
 */
@Composable
internal fun graphicsDriverOptions() = buildList {
    if (GraphicsSupport.systemDriverAvailable) {
        add(DialogOption("wrapper", stringResource(R.string.graphics_driver_system)))
    }
    add(DialogOption("vortek", "Vortek"))
}

/**
 * When the system driver is unavailable, a stored "wrapper" id has no match and shows the Vortek
 * label. When it is available, an unknown id shows the system driver label instead.
 */
@Composable
internal fun graphicsDriverLabel(id: String): String =
    graphicsDriverOptions().let { options -> options.firstOrNull { it.id == id }?.label ?: options[0].label }

internal fun openglDriverOptions() = listOf(
    DialogOption("gladio", "Gladio"),
    DialogOption("virgl", "VirGL")
)

/**
 * The id and the label are the same version string.
 */
internal fun turnipVersionOptions(): List<DialogOption> = listOf(DialogOption("26.0.6", "26.0.6"))

/**
 * The fallback is a literal kept apart from the list, so an unknown id shows "26.0.6" even if the
 * list changes.
 */
internal fun turnipVersionLabel(id: String): String =
    turnipVersionOptions().firstOrNull { it.id == id }?.label ?: "26.0.6"

/**
 * The id and label of each entry are the same version string.
 */
internal fun vulkanVersionOptions(): List<DialogOption> =
    listOf("1.0", "1.1", "1.2", "1.3").map { DialogOption(it, it) }

/**
 * An id that is not listed, such as "1.4", shows "1.3".
 */
internal fun vulkanVersionLabel(id: String): String =
    vulkanVersionOptions().firstOrNull { it.id == id }?.label ?: "1.3"

internal fun virglGlVersionOptions() = listOf("2.1", "3.0", "3.1", "3.2", "3.3", "4.0", "4.5")
    .map { DialogOption(it, it) }

/**
 * An id that is not listed, such as "4.6", shows "3.1" rather than the first entry.
 */
internal fun virglGlVersionLabel(id: String): String =
    virglGlVersionOptions().firstOrNull { it.id == id }?.label ?: "3.1"

/**
 * An unmatched id shows the first entry, Gladio.
 */
internal fun openglDriverLabel(id: String): String =
    openglDriverOptions().let { options -> options.firstOrNull { it.id == id }?.label ?: options[0].label }

/**
 * Puts "system" first, then one entry per installed driver. Each driver entry gets a trailing
 * delete button that receives the focus modifier passed in by DialogOption. The onClick lambda is
 * remembered, keyed on context and driver, so it stays the same object across recompositions until
 * either key changes.
 */
@Composable
internal fun adrenotoolsDriverOptions(): List<DialogOption> {
    // Read here in the composable scope because the delete callback inside trailing needs a
    // Context.
    val context = LocalContext.current
    // collectAsState without an initial value means installed is a StateFlow. Because of that,
    // installing or deleting a driver recomposes every caller with the new list.
    val installed by AdrenotoolsDrivers.installed.collectAsState()
    return listOf(DialogOption("system", stringResource(R.string.graphics_driver_system))) +
        installed.map { driver ->
            DialogOption(
                id = driver.id,
                label = driver.name,
                description = driver.description,
                trailingFocusable = true,
                trailing = {
                    val remove: () -> Unit = remember(context, driver) { { AdrenotoolsDrivers.delete(context, driver.id) } }
                    FocusIconButton(
                        onClick = remove,
                        modifier = it
                    ) {
                        // The content description is formatted with the driver name, so each
                        // delete button is announced with the driver it removes.
                        Icon(
                            Icons.Outlined.Delete,
                            contentDescription = stringResource(R.string.adrenotools_driver_remove, driver.name)
                        )
                    }
                }
            )
        }
}

/**
 * Rebuilds the full options list, including the collected state. A driver id that no longer
 * exists, for example after deletion, shows the "system" label.
 */
@Composable
internal fun adrenotoolsDriverLabel(id: String): String =
    adrenotoolsDriverOptions().let { options -> options.firstOrNull { it.id == id }?.label ?: options[0].label }

/**
 * Ids are sizes in megabytes written as strings; for example, "12288" is 12 × 1024 and is labelled
 * 12 GB. "0" carries the localized label for no limit.
 */
@Composable
internal fun maxDeviceMemoryOptions() = listOf(
    DialogOption("0", stringResource(R.string.max_device_memory_none)),
    DialogOption("512", "512 MB"),
    DialogOption("1024", "1 GB"),
    DialogOption("2048", "2 GB"),
    DialogOption("4096", "4 GB"),
    DialogOption("6144", "6 GB"),
    DialogOption("8192", "8 GB"),
    DialogOption("12288", "12 GB")
)

/**
 * An unlisted size such as "3072" shows the no-limit label from index 0.
 */
@Composable
internal fun maxDeviceMemoryLabel(id: String): String =
    maxDeviceMemoryOptions().let { options -> options.firstOrNull { it.id == id }?.label ?: options[0].label }


/**
 * An unknown id resolves to ANDROID_WEBVIEW. If the resolved player is WebView and the device
 * cannot run it, GECKOVIEW is shown instead. For example, "bogus" on a device without player
 * support shows GeckoView's name.
 */
@Composable
internal fun engineWebPlayerLabel(id: String): String {
    val context = LocalContext.current
    val resolved = WebPlayer.fromIdOrNull(id) ?: WebPlayer.ANDROID_WEBVIEW
    return (resolved.takeUnless { it == WebPlayer.ANDROID_WEBVIEW && !WebViewSupport.supportsPlayer(context) }
        ?: WebPlayer.GECKOVIEW).displayName
}

/**
 * GeckoView is always listed first. WebView is added only when WebViewSupport.supportsPlayer is
 * true, matching the fallback in engineWebPlayerLabel.
 */
@Composable
internal fun engineWebPlayerOptions(): List<DialogOption> {
    val context = LocalContext.current
    return listOf(WebPlayer.GECKOVIEW, WebPlayer.ANDROID_WEBVIEW)
        .filter { it != WebPlayer.ANDROID_WEBVIEW || WebViewSupport.supportsPlayer(context) }
        .map { DialogOption(it.id, it.displayName) }
}

/**
 * Ids are "WIDTHxHEIGHT" strings, plus "auto" and "custom". resolutionLabel parses the id instead
 * of searching this list, so resolutions that are not listed still get a label.
 */
@Composable
internal fun screenResolutionOptions() = listOf(
    DialogOption("auto", stringResource(R.string.resolution_auto)),
    DialogOption("1920x1080", "1920 x 1080"),
    DialogOption("1600x900", "1600 x 900"),
    DialogOption("1366x768", "1366 x 768"),
    DialogOption("1280x720", "1280 x 720"),
    DialogOption("960x540", "960 x 540"),
    DialogOption("854x480", "854 x 480"),
    DialogOption("640x360", "640 x 360"),
    DialogOption("1600x1200", "1600 x 1200"),
    DialogOption("1280x960", "1280 x 960"),
    DialogOption("1024x768", "1024 x 768"),
    DialogOption("800x600", "800 x 600"),
    DialogOption("640x480", "640 x 480"),
    DialogOption("360x640", "360 x 640"),
    DialogOption("320x240", "320 x 240"),
    DialogOption("240x400", "240 x 400"),
    DialogOption("240x320", "240 x 320"),
    DialogOption("176x220", "176 x 220"),
    DialogOption("176x208", "176 x 208"),
    DialogOption("128x160", "128 x 160"),
    DialogOption("128x128", "128 x 128"),
    DialogOption("custom", stringResource(R.string.custom))
)

/**
 * Puts "auto" first, then each framerate value. The integer fps is passed as the format argument
 * of the framerate_value string.
 */
@Composable
internal fun framerateOptions() = listOf(DialogOption("auto", stringResource(R.string.framerate_auto))) +
    framerateValues.map { fps -> DialogOption(fps.toString(), stringResource(R.string.framerate_value, fps)) }

@Composable
internal fun ruffleRendererOptions() = listOf(
    DialogOption("auto", stringResource(R.string.renderer_auto)),
    DialogOption("webgpu", stringResource(R.string.renderer_webgpu)),
    DialogOption("webgl", stringResource(R.string.renderer_webgl)),
    DialogOption("canvas", stringResource(R.string.renderer_canvas))
)

@Composable
internal fun qualityOptions() = listOf(
    DialogOption("auto", stringResource(R.string.quality_auto)),
    DialogOption("low", stringResource(R.string.quality_low)),
    DialogOption("medium", stringResource(R.string.quality_medium)),
    DialogOption("high", stringResource(R.string.quality_high)),
    DialogOption("best", stringResource(R.string.quality_best))
)

/**
 * Ids match the cases handled by mouseModeLabel, which maps anything other than "touchpad" or
 * "none" to direct input.
 */
@Composable
internal fun mouseModeOptions() = listOf(
    DialogOption("direct", stringResource(R.string.mouse_direct_input)),
    DialogOption("touchpad", stringResource(R.string.mouse_touchpad)),
    DialogOption("none", stringResource(R.string.mouse_none))
)

/**
 * Puts the automatic entry first, then one entry per display from rememberSecondaryDisplays, using
 * the display id as a decimal string.
 */
@Composable
internal fun secondaryDisplayOptions() = listOf(
    DialogOption("", stringResource(R.string.dual_screen_display_automatic))
) + rememberSecondaryDisplays().map { DialogOption(it.displayId.toString(), it.name) }

/**
 * The id of a display that is no longer present, such as "7" after disconnecting, has no match and
 * shows the automatic label.
 */
@Composable
internal fun secondaryDisplayLabel(id: String): String =
    secondaryDisplayOptions().let { options ->
        options.firstOrNull { it.id == id }?.label ?: options.first().label
    }

@Composable
internal fun clockFormatOptions() = listOf(
    DialogOption("24", stringResource(R.string.dual_screen_clock_24)),
    DialogOption("12", stringResource(R.string.dual_screen_clock_12))
)

/**
 * An unmatched id shows the 24-hour label.
 */
@Composable
internal fun clockFormatLabel(id: String): String =
    clockFormatOptions().let { options ->
        options.firstOrNull { it.id == id }?.label ?: options.first().label
    }

@Composable
internal fun popupPositionOptions() = listOf(
    DialogOption("top_left", stringResource(R.string.medal_position_top_left)),
    DialogOption("top_center", stringResource(R.string.medal_position_top_center)),
    DialogOption("top_right", stringResource(R.string.medal_position_top_right)),
    DialogOption("bottom_left", stringResource(R.string.medal_position_bottom_left)),
    DialogOption("bottom_center", stringResource(R.string.medal_position_bottom_center)),
    DialogOption("bottom_right", stringResource(R.string.medal_position_bottom_right))
)

@Composable
internal fun gameAlignmentOptions() = listOf(
    DialogOption("center", stringResource(R.string.position_center)),
    DialogOption("top", stringResource(R.string.position_top)),
    DialogOption("bottom", stringResource(R.string.position_bottom)),
    DialogOption("left", stringResource(R.string.position_left)),
    DialogOption("right", stringResource(R.string.position_right))
)

/**
 * The fallback is looked up separately as the center string, not taken from the list, though the
 * text is the same as the first entry.
 */
@Composable
internal fun gameAlignmentLabel(id: String): String =
    gameAlignmentOptions().firstOrNull { it.id == id }?.label ?: stringResource(R.string.position_center)

@Composable
internal fun gamesLayoutOptions() = listOf(
    DialogOption("card", stringResource(R.string.games_layout_card)),
    DialogOption("list", stringResource(R.string.games_layout_list)),
    DialogOption("capsule", stringResource(R.string.games_layout_capsule))
)

/**
 * The auto check runs first. Otherwise explicitResolution parses the id, so "1280x720" shows "1280
 * x 720". An id that does not parse is shown exactly as stored.
 */
@Composable
internal fun resolutionLabel(id: String): String = when {
    isAutoResolution(id) -> stringResource(R.string.resolution_auto)
    else -> explicitResolution(id)?.let { resolution -> "${resolution.width} x ${resolution.height}" } ?: id
}

/**
 * Any id for which explicitFramerate returns null shows the auto label. Otherwise the parsed fps
 * is formatted into framerate_value.
 */
@Composable
internal fun framerateLabel(id: String): String {
    val fps = explicitFramerate(id)
    return if (fps == null) stringResource(R.string.framerate_auto) else stringResource(R.string.framerate_value, fps)
}

/**
 * "high" has no branch of its own and reaches the else. So does any unmatched id, such as "ultra",
 * which shows the high label rather than auto.
 */
@Composable
internal fun qualityLabel(id: String): String = when (id) {
    "auto" -> stringResource(R.string.quality_auto)
    "low" -> stringResource(R.string.quality_low)
    "medium" -> stringResource(R.string.quality_medium)
    "best" -> stringResource(R.string.quality_best)
    else -> stringResource(R.string.quality_high)
}

/**
 * Unmatched ids, including "auto", reach the else and show the auto renderer label.
 */
@Composable
internal fun rendererLabel(id: String): String = when (id) {
    "webgpu" -> stringResource(R.string.renderer_webgpu)
    "webgl" -> stringResource(R.string.renderer_webgl)
    "canvas" -> stringResource(R.string.renderer_canvas)
    else -> stringResource(R.string.renderer_auto)
}

@Composable
internal fun gamesLayoutLabel(id: String): String =
    gamesLayoutOptions().let { options ->
        options.firstOrNull { it.id == id }?.label ?: options.first().label
    }

/**
 * Unlike the other list lookups, an unmatched id shows the last entry, bottom right.
 */
@Composable
internal fun popupPositionLabel(id: String): String =
    popupPositionOptions().let { options ->
        options.firstOrNull { it.id == id }?.label ?: options.last().label
    }

/**
 * Any variant id not found for the runtime, including "auto", shows the automatic label.
 */
@Composable
internal fun runtimeVariantLabel(runtimeId: String, variantId: String): String =
    runtimeVariants(runtimeId).firstOrNull { it.id == variantId }?.label
        ?: stringResource(R.string.automatic)

@Composable
internal fun mouseModeLabel(id: String): String = when (id) {
    "touchpad" -> stringResource(R.string.mouse_touchpad)
    "none" -> stringResource(R.string.mouse_none)
    else -> stringResource(R.string.mouse_direct_input)
}

@Composable
internal fun orientationLabel(id: String): String = when (id) {
    "portrait" -> stringResource(R.string.orientation_portrait)
    "both" -> stringResource(R.string.orientation_both)
    else -> stringResource(R.string.orientation_landscape)
}

/**
 * One option per mode of the player; the mode supplies the id, and flashModeLabel supplies the
 * text.
 */
@Composable
internal fun flashModeOptions(player: FlashPlayer): List<DialogOption> =
    player.modes.map { DialogOption(it.id, flashModeLabel(it)) }

/**
 * The when has no else branch, so it must cover every FlashRuntime value. RUFFLE and AWAY_FL share
 * the web label.
 */
@Composable
internal fun flashModeLabel(runtime: FlashRuntime): String = stringResource(
    when (runtime) {
        FlashRuntime.RUFFLE -> R.string.runtime_mode_web
        FlashRuntime.RUFFLE_NATIVE -> R.string.runtime_mode_native
        FlashRuntime.OG_PLAYER -> R.string.runtime_mode_projector
        FlashRuntime.WEB_PLAYER -> R.string.runtime_mode_plugin
        FlashRuntime.AWAY_FL -> R.string.runtime_mode_web
    }
)

/**
 * The automatic entry is the only one with a description. The runtime's own variants follow in
 * their given order.
 */
@Composable
internal fun runtimeVariantOptions(runtimeId: String): List<DialogOption> = listOf(
    DialogOption(
        "auto",
        stringResource(R.string.automatic),
        stringResource(R.string.automatic_variant_description)
    )
) + runtimeVariants(runtimeId).map { DialogOption(it.id, it.label) }

@Composable
internal fun rufflePlayerVersionOptions() = listOf(
    DialogOption("auto", stringResource(R.string.ruffle_player_version_auto))
) + ruffleFlashVersions.map { version ->
    DialogOption(version, stringResource(R.string.ruffle_player_version_value, version))
}

/**
 * Only ids in ruffleFlashVersions are formatted as versions; for example, "7" shows the auto
 * label.
 */
@Composable
internal fun rufflePlayerVersionLabel(id: String): String = when (id) {
    in ruffleFlashVersions -> stringResource(R.string.ruffle_player_version_value, id)
    else -> stringResource(R.string.ruffle_player_version_auto)
}

@Composable
internal fun remotePlayJoinModeOptions() = listOf(
    DialogOption("open", stringResource(R.string.remote_play_join_open)),
    DialogOption("approval", stringResource(R.string.remote_play_join_approval))
)

/**
 * Any id other than "open" shows the approval label.
 */
@Composable
internal fun remotePlayJoinModeLabel(id: String): String =
    stringResource(if (id == "open") R.string.remote_play_join_open else R.string.remote_play_join_approval)

/**
 * Not composable: ids and labels are the numbers 1 to 4 as strings.
 */
internal fun remotePlayGuestLimitOptions() = (1..4).map { DialogOption(it.toString(), it.toString()) }

@Composable
internal fun remotePlayFramerateOptions() = listOf(
    DialogOption("auto", stringResource(R.string.remote_play_framerate_auto))
) + listOf("30", "45", "60").map {
    // The format argument here is the string id, not an integer.
    DialogOption(it, stringResource(R.string.remote_play_framerate_value, it))
}

/**
 * Any integer string shows as a framerate value, even if it is not offered; "90" shows the value
 * label, while "auto" shows the auto label.
 */
@Composable
internal fun remotePlayFramerateLabel(id: String): String = if (id.toIntOrNull() == null) {
    stringResource(R.string.remote_play_framerate_auto)
} else {
    stringResource(R.string.remote_play_framerate_value, id)
}

@Composable
internal fun remotePlayQualityOptions() = listOf(
    DialogOption("low", stringResource(R.string.remote_play_quality_low)),
    DialogOption("balanced", stringResource(R.string.remote_play_quality_balanced)),
    DialogOption("high", stringResource(R.string.remote_play_quality_high))
)

/**
 * An unmatched id, like "balanced" itself, shows the balanced label.
 */
@Composable
internal fun remotePlayQualityLabel(id: String): String = when (id) {
    "low" -> stringResource(R.string.remote_play_quality_low)
    "high" -> stringResource(R.string.remote_play_quality_high)
    else -> stringResource(R.string.remote_play_quality_balanced)
}

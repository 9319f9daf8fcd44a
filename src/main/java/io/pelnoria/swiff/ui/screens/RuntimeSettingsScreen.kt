package io.pelnoria.swiff.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DesktopWindows
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.ui.components.DialogOption
import io.pelnoria.swiff.ui.settings.GlobalSettingsPage
import io.pelnoria.swiff.ui.settings.SETTINGS_DUAL_SCREEN
import io.pelnoria.swiff.ui.settings.SETTINGS_PLAYER_SCRATCH
import io.pelnoria.swiff.ui.settings.SETTINGS_PLAYER_UNITY
import io.pelnoria.swiff.ui.settings.SETTINGS_PLAYER_WEB
import io.pelnoria.swiff.ui.settings.SETTINGS_RUNTIME
import io.pelnoria.swiff.ui.settings.SettingsNavItem
import io.pelnoria.swiff.ui.settings.SettingsNavigator
import io.pelnoria.swiff.ui.settings.SettingsValueItem
import io.pelnoria.swiff.ui.settings.flashPlayerRoute
import io.pelnoria.swiff.ui.settings.shockwavePlayerRoute
import io.pelnoria.swiff.ui.state.MainViewModel

/**
 * The runtime settings page ("settingsRuntime"). [onEditPlayer] opens a player page by its
 * catalog route; the dual screen row opens [onEditDualScreen].
 */
@Composable
fun RuntimeSettingsScreen(
    model: MainViewModel,
    onBack: () -> Unit,
    onEditDrives: () -> Unit,
    onEditDualScreen: () -> Unit,
    onEditPlayer: (String) -> Unit,
) {
    val runtimeInfo by model.linuxSetup.runtimeInfo.collectAsState()
    GlobalSettingsPage(
        categoryId = SETTINGS_RUNTIME,
        model = model,
        onBack = onBack,
        navigator = SettingsNavigator { route -> if (route == SETTINGS_DUAL_SCREEN) onEditDualScreen() else onEditPlayer(route) },
        customSettings = mapOf(
            "flashRuntime" to { s ->
                ChoiceRow(
                    title = stringResource(R.string.flash_runtime),
                    value = s.flashRuntime.displayName,
                    icon = { Icon(Icons.Outlined.PlayCircle, null) },
                    options = FlashRuntime.entries.map { DialogOption(it.id, it.displayName) },
                    selected = s.flashRuntime.id,
                    onSelected = { model.setFlashRuntime(FlashRuntime.fromId(it)) },
                    onMore = { onEditPlayer(flashPlayerRoute(s.flashRuntime.player)) },
                )
            },
            "webPlayer" to { s ->
                ChoiceRow(
                    title = stringResource(R.string.web_player),
                    value = s.webPlayer.displayName,
                    icon = { Icon(Icons.Outlined.PlayCircle, null) },
                    options = WebPlayer.selectable().map { DialogOption(it.id, it.displayName) },
                    selected = s.webPlayer.id,
                    onSelected = { model.setWebPlayer(WebPlayer.fromId(it)) },
                    onMore = { onEditPlayer(SETTINGS_PLAYER_WEB) },
                )
            },
            "shockwaveRuntime" to { s ->
                ChoiceRow(
                    title = stringResource(R.string.shockwave_runtime),
                    value = s.shockwaveRuntime.displayName,
                    icon = { Icon(Icons.Outlined.PlayCircle, null) },
                    options = ShockwaveRuntime.selectable().map { DialogOption(it.id, it.displayName) },
                    selected = s.shockwaveRuntime.id,
                    onSelected = { model.setShockwaveRuntime(ShockwaveRuntime.fromId(it)) },
                    onMore = { onEditPlayer(shockwavePlayerRoute(s.shockwaveRuntime)) },
                )
            },
            "scratchRuntime" to { _ ->
                SettingsNavItem(
                    title = stringResource(R.string.scratch_runtime),
                    icon = { Icon(Icons.Outlined.PlayCircle, null) },
                    onClick = { onEditPlayer(SETTINGS_PLAYER_SCRATCH) },
                )
            },
            "unityRuntime" to { _ ->
                SettingsNavItem(
                    title = stringResource(R.string.unity_runtime),
                    icon = { Icon(Icons.Outlined.PlayCircle, null) },
                    onClick = { onEditPlayer(SETTINGS_PLAYER_UNITY) },
                )
            },
            "rootfs" to { _ ->
                SettingsValueItem(
                    title = stringResource(R.string.linux_rootfs),
                    value = runtimeInfo.installedVersion.orEmpty(),
                    icon = { Icon(Icons.Outlined.DesktopWindows, null) },
                    enabled = !runtimeInfo.checking,
                    onClick = { model.linuxSetup.installRootfs() },
                )
            },
            "customDrives" to { _ ->
                SettingsNavItem(
                    title = stringResource(R.string.custom_drives),
                    icon = { Icon(Icons.Outlined.Storage, null) },
                    onClick = onEditDrives,
                )
            },
        ),
    )
}

package io.pelnoria.swiff.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.DesktopWindows
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.ShockwaveRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.ui.components.ConfirmationDialog
import io.pelnoria.swiff.ui.components.DialogOption
import io.pelnoria.swiff.ui.components.getFixedRuntimeRes
import io.pelnoria.swiff.ui.components.getRuntimeTitleRes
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
import io.pelnoria.swiff.ui.state.RuntimeDependency

/**
 * The runtime settings page ("settingsRuntime"). [onEditPlayer] opens a player page by its
 * catalog route; the dual screen row opens [onEditDualScreen]. The Windows runtime row shows the
 * Linux runtime setup's steps and failures, and offers each component it installs: a tap
 * downloads it, a long press imports it from a file.
 */
@Composable
fun RuntimeSettingsScreen(
    model: MainViewModel,
    onBack: () -> Unit,
    onEditDrives: () -> Unit,
    onEditDualScreen: () -> Unit,
    onEditPlayer: (String) -> Unit,
) {
    val setup = model.linuxSetup
    val runtimeInfo by setup.runtimeInfo.collectAsState()
    val rootfsStep by setup.rootfsStep.collectAsState()
    val step by setup.step.collectAsState()
    val activeDependency by setup.activeDependency.collectAsState()
    val queue by model.downloadQueue.collectAsState()
    val installed = mapOf(
        RuntimeDependency.NAVIGATOR to setup.navigatorInstalled.collectAsState().value,
        RuntimeDependency.FLASH_PLAYER to setup.playerImported.collectAsState().value,
        RuntimeDependency.UNITY_PLUGIN to setup.unityPluginInstalled.collectAsState().value,
        RuntimeDependency.SHOCKWAVE_PLAYER to setup.shockwaveProjectorInstalled.collectAsState().value,
    )
    LaunchedEffect(Unit) { setup.refreshPlayerState() }
    var importing by remember { mutableStateOf<RuntimeDependency?>(null) }
    val importPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val dependency = importing
        importing = null
        if (uri != null && dependency != null) setup.importDependency(dependency, uri)
    }
    rootfsStep?.let {
        ConfirmationDialog(
            title = stringResource(R.string.linux_rootfs),
            message = it.message,
            onDismiss = setup::dismissRootfsStep,
            confirmText = stringResource(R.string.retry),
            onConfirm = setup::installRootfs,
        )
    }
    step?.let {
        ConfirmationDialog(
            title = stringResource(R.string.settings_section_windows_runtime),
            message = it.message,
            onDismiss = setup::cancel,
            confirmText = stringResource(R.string.retry),
            onConfirm = setup::retry,
        )
    }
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
            "j2meRuntime" to { _ ->
                SettingsValueItem(
                    title = stringResource(CatalogPlatform.J2ME.getRuntimeTitleRes()),
                    value = stringResource(CatalogPlatform.J2ME.getFixedRuntimeRes()!!),
                    icon = { Icon(Icons.Outlined.PlayCircle, null) },
                    onClick = {},
                )
            },
            "rootfs" to { _ ->
                Column {
                    SettingsValueItem(
                        title = stringResource(R.string.linux_rootfs),
                        value = runtimeInfo.installedVersion.orEmpty(),
                        icon = { Icon(Icons.Outlined.DesktopWindows, null) },
                        enabled = !runtimeInfo.checking && activeDependency == null,
                        onClick = { setup.installRootfs() },
                        supportingText = runtimeInfo.error.orEmpty(),
                        downloadItem = queue.firstOrNull { it.game.id == RuntimeDependency.ROOTFS.id },
                    )
                    RuntimeDependency.entries.filter { it != RuntimeDependency.ROOTFS }.forEach { dependency ->
                        SettingsValueItem(
                            title = dependency.title,
                            value = stringResource(if (installed[dependency] == true) R.string.installed else R.string.download),
                            icon = { Icon(Icons.Outlined.Download, null) },
                            enabled = activeDependency == null,
                            onClick = {
                                when (dependency) {
                                    RuntimeDependency.NAVIGATOR -> setup.beginNavigator(flashPlugin = false) {}
                                    RuntimeDependency.FLASH_PLAYER -> setup.downloadRuntime {}
                                    RuntimeDependency.UNITY_PLUGIN -> setup.downloadUnityRuntime {}
                                    RuntimeDependency.SHOCKWAVE_PLAYER -> setup.downloadShockwaveRuntime {}
                                    RuntimeDependency.ROOTFS -> Unit
                                }
                            },
                            onLongClick = {
                                importing = dependency
                                importPicker.launch(arrayOf("application/zip"))
                            },
                            supportingText = dependency.subtitle,
                            downloadItem = queue.firstOrNull { it.game.id == dependency.id },
                        )
                    }
                }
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

package io.pelnoria.swiff.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.DriveFileMove
import androidx.compose.material.icons.outlined.FileUpload
import androidx.compose.material.icons.outlined.Gamepad
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.input.DEFAULT_GAMEPAD_LAYOUT_ID
import io.pelnoria.swiff.data.input.DEFAULT_ON_SCREEN_LAYOUT_ID
import io.pelnoria.swiff.data.input.isDefaultInputLayout
import io.pelnoria.swiff.data.repository.GAMEPAD_LAYOUT_TYPE
import io.pelnoria.swiff.data.repository.ImportedLayout
import io.pelnoria.swiff.data.repository.LAYOUT_FILE_MIME
import io.pelnoria.swiff.data.repository.ON_SCREEN_LAYOUT_TYPE
import io.pelnoria.swiff.data.repository.layoutFileName
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.platformOf
import io.pelnoria.swiff.ui.LocalSnackbarHostState
import io.pelnoria.swiff.ui.components.DialogOption
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.SelectionDialog
import io.pelnoria.swiff.ui.components.focusHighlight
import io.pelnoria.swiff.ui.components.notFocusable
import io.pelnoria.swiff.ui.rememberConnectedGamepads
import io.pelnoria.swiff.ui.settings.SettingsPanel
import io.pelnoria.swiff.ui.settings.SettingsSectionHeader
import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModel
import io.pelnoria.swiff.ui.state.MainViewModel
import kotlinx.coroutines.launch

/** One layout of a list: its id, name, owning game ("" for general) and Newgrounds origin. */
internal data class LayoutEntry(
    val id: String,
    val name: String,
    val ownerId: String,
    val official: Boolean = false,
)

/** What the list does with a layout; the copy and move targets are owner ids ("" for general). */
internal class LayoutListActions(
    val select: (owner: String, id: String) -> Unit,
    val edit: (LayoutEntry) -> Unit,
    val delete: (String) -> Unit,
    val copy: (id: String, owner: String) -> Unit,
    val move: (id: String, owner: String) -> Unit,
    val export: (Uri, String) -> Unit,
    val import: (Uri) -> Unit,
    val new: (owner: String) -> Unit,
)

/**
 * The shared layout list: one section per owner (general first, then each game by title), a radio
 * for the owner's selected layout, and per layout an actions menu (edit, copy, move, export,
 * delete). The top bar imports a layout file and makes a new layout.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LayoutList(
    title: String,
    entries: List<LayoutEntry>,
    owners: List<LayoutOwner>,
    selectedId: (String) -> String?,
    actions: LayoutListActions,
    onBack: () -> Unit,
    newOwner: String = "",
    header: @Composable () -> Unit = {},
) {
    var target by remember { mutableStateOf<LayoutEntry?>(null) }
    var moveOrCopy by remember { mutableStateOf<Pair<LayoutEntry, Boolean>?>(null) }
    var exporting by remember { mutableStateOf<LayoutEntry?>(null) }
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument(LAYOUT_FILE_MIME)) { uri ->
        val entry = exporting
        exporting = null
        if (uri != null && entry != null) actions.export(uri, entry.id)
    }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) actions.import(uri)
    }
    val generalTitle = stringResource(R.string.settings_general)
    val sections = entries.groupBy { it.ownerId }
        .toList()
        .sortedWith(compareBy({ it.first.isNotBlank() }, { owner -> owners.firstOrNull { it.id == owner.first }?.title?.lowercase() ?: owner.first }))

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { FocusIconButton(onClick = onBack, content = layoutBackIcon) },
                actions = {
                    FocusIconButton(onClick = { importLauncher.launch(arrayOf(LAYOUT_FILE_MIME, "application/json", "application/octet-stream")) }, content = importLayoutIcon)
                    FocusIconButton(onClick = { actions.new(newOwner) }, content = layoutAddIcon)
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            item(key = "header") { header() }
            sections.forEach { (owner, layouts) ->
                item(key = "owner:$owner") {
                    val ownerInfo = owners.firstOrNull { it.id == owner }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (ownerInfo != null) LayoutOwnerArtwork(ownerInfo.artwork)
                        SettingsSectionHeader(ownerInfo?.title ?: if (owner.isBlank()) generalTitle else owner)
                    }
                }
                val ordered = layouts.sortedWith(compareBy<LayoutEntry>({ !isDefaultInputLayout(it.id) }, { it.name.lowercase() }, { it.id }))
                ordered.forEachIndexed { index, layout ->
                    item(key = "layout:${layout.id}") {
                        SettingsPanel(index, ordered.size) {
                            LayoutRow(
                                layout = layout,
                                selected = selectedId(owner) == layout.id,
                                onSelect = { actions.select(owner, layout.id) },
                                onMore = { target = layout },
                            )
                        }
                        if (target?.id == layout.id) {
                            DropdownMenu(expanded = true, onDismissRequest = { target = null }) {
                                MenuItem(stringResource(R.string.edit), layoutEditIcon) {
                                    target = null
                                    actions.edit(layout)
                                }
                                MenuItem(stringResource(R.string.copy_layout), { Icon(Icons.Outlined.ContentCopy, null) }) {
                                    target = null
                                    moveOrCopy = layout to false
                                }
                                MenuItem(stringResource(R.string.move_layout), { Icon(Icons.Outlined.DriveFileMove, null) }) {
                                    target = null
                                    moveOrCopy = layout to true
                                }
                                MenuItem(stringResource(R.string.export), { Icon(Icons.Outlined.FileUpload, null) }) {
                                    target = null
                                    exporting = layout
                                    exportLauncher.launch(layoutFileName(layout.name))
                                }
                                MenuItem(stringResource(R.string.delete), layoutDeleteMenuIcon) {
                                    target = null
                                    actions.delete(layout.id)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    moveOrCopy?.let { (layout, move) ->
        SelectionDialog(
            title = stringResource(if (move) R.string.move_layout else R.string.copy_layout),
            options = listOf(DialogOption("", generalTitle)) + owners.map { DialogOption(it.id, it.title) },
            selected = layout.ownerId,
            onDismiss = { moveOrCopy = null },
            onSelected = { owner ->
                moveOrCopy = null
                if (move) actions.move(layout.id, owner) else actions.copy(layout.id, owner)
            },
        )
    }
}

/** A layout: tap or the radio selects it; built-in layouts have no actions button. */
@Composable
private fun LayoutRow(
    layout: LayoutEntry,
    selected: Boolean,
    onSelect: () -> Unit,
    onMore: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .focusHighlight()
            .clickable(onClick = onSelect)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (layout.official) {
            Icon(painterResource(R.drawable.newgrounds_logo), stringResource(R.string.newgrounds), Modifier.padding(end = 4.dp))
        }
        Text(
            text = if (layout.official) stringResource(R.string.official_layout) else layout.name,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.Medium,
        )
        RadioButton(selected = selected, onClick = onSelect, modifier = Modifier.notFocusable())
        if (!isDefaultInputLayout(layout.id)) {
            FocusIconButton(onClick = onMore, content = layoutMoreIcon)
        }
    }
}

/** Shows the outcome of an export or an import. */
@Composable
private fun rememberTransferReporter(): (Boolean, Boolean, String) -> Unit {
    val snackbarHostState = LocalSnackbarHostState.current
    val scope = rememberCoroutineScope()
    val exported = stringResource(R.string.layout_exported)
    val exportFailed = stringResource(R.string.layout_export_failed)
    val imported = stringResource(R.string.layout_imported)
    val importFailed = stringResource(R.string.layout_import_failed)
    return { export, ok, message ->
        scope.launch {
            val error = message.takeIf { !ok && it.isNotBlank() }
            snackbarHostState.showSnackbar(
                if (export) (if (ok) exported else error ?: exportFailed) else (if (ok) imported else error ?: importFailed),
            )
        }
    }
}

/**
 * The general on-screen layouts: the layout every game uses unless it picks its own, and the
 * games' own layouts. [onNew] gets the owning game id ("" for a general layout).
 */
@Composable
fun OnScreenLayoutsScreen(
    model: MainViewModel,
    onBack: () -> Unit,
    onEdit: (String) -> Unit,
    onNew: (String) -> Unit,
) {
    val layouts by model.onScreenLayouts.collectAsState()
    val settings by model.settings.collectAsState()
    val gameSettings by model.gameSettings.collectAsState()
    val installedGames by model.installedGames.collectAsState()
    val customGames by model.customGames.collectAsState()
    val owners = layoutOwners(installedGames, customGames)
    val report = rememberTransferReporter()
    LayoutList(
        title = stringResource(R.string.settings_section_on_screen),
        entries = layouts.map { LayoutEntry(it.id, it.name, it.gameId) },
        owners = owners,
        selectedId = { owner ->
            if (owner.isBlank()) settings?.defaultOnScreenLayoutId?.ifBlank { null } ?: DEFAULT_ON_SCREEN_LAYOUT_ID
            else gameSettings.firstOrNull { it.gameId == owner }?.onScreenLayoutId
        },
        actions = LayoutListActions(
            select = { owner, id -> if (owner.isBlank()) model.setDefaultOnScreenLayoutId(id) else model.setGameOnScreenLayoutId(owner, id) },
            edit = { onEdit(it.id) },
            delete = { model.deleteOnScreenLayout(it) },
            copy = { id, owner -> model.copyOnScreenLayout(id, owner, ownerPlatform(owners, owner)) },
            move = { id, owner -> model.moveOnScreenLayout(id, owner, ownerPlatform(owners, owner)) },
            export = { uri, id -> model.exportLayout(uri, ON_SCREEN_LAYOUT_TYPE, id) { ok, message -> report(true, ok, message) } },
            import = { uri -> importInto(model, uri, ON_SCREEN_LAYOUT_TYPE, report) },
            new = onNew,
        ),
        onBack = onBack,
    )
}

/**
 * The general gamepad layouts, per connected controller: with a controller picked, the general
 * selection is that controller's layout; without one, the default layout. The games' own layouts
 * follow. The editor callbacks get the layout (or owning game) id, the picked controller's
 * descriptor and its index among the connected ones (-1 for none).
 */
@Composable
fun GamepadLayoutsScreen(
    model: MainViewModel,
    onBack: () -> Unit,
    onEditLayout: (String, String?, Int) -> Unit,
    onNewLayout: (String, String?, Int) -> Unit,
) {
    val layouts by model.gamepadLayouts.collectAsState()
    val settings by model.settings.collectAsState()
    val gameSettings by model.gameSettings.collectAsState()
    val installedGames by model.installedGames.collectAsState()
    val customGames by model.customGames.collectAsState()
    val gamepads = rememberConnectedGamepads()
    var deviceIndex by remember { mutableStateOf(-1) }
    val device = gamepads.getOrNull(deviceIndex)
    val owners = layoutOwners(installedGames, customGames)
    val report = rememberTransferReporter()
    val allDevices = stringResource(R.string.automatic)
    LayoutList(
        title = stringResource(R.string.settings_section_gamepad),
        entries = layouts.map { LayoutEntry(it.id, it.name, it.gameId, official = it.origin == "newgrounds") },
        owners = owners,
        selectedId = { owner ->
            when {
                owner.isNotBlank() -> gameSettings.firstOrNull { it.gameId == owner }?.gamepadLayoutId
                device != null -> settings?.gamepadDeviceLayoutIds?.get(device.descriptor)
                else -> settings?.defaultGamepadLayoutId?.ifBlank { null } ?: DEFAULT_GAMEPAD_LAYOUT_ID
            }
        },
        actions = LayoutListActions(
            select = { owner, id ->
                when {
                    owner.isNotBlank() -> model.setGameGamepadLayoutId(owner, id)
                    device != null -> model.setGamepadDeviceLayoutId(device.descriptor, id)
                    else -> model.setDefaultGamepadLayoutId(id)
                }
            },
            edit = { onEditLayout(it.id, device?.descriptor, deviceIndex) },
            delete = { model.deleteGamepadLayout(it) },
            copy = { id, owner -> model.copyGamepadLayout(id, owner, ownerPlatform(owners, owner)) },
            move = { id, owner -> model.moveGamepadLayout(id, owner, ownerPlatform(owners, owner)) },
            export = { uri, id -> model.exportLayout(uri, GAMEPAD_LAYOUT_TYPE, id) { ok, message -> report(true, ok, message) } },
            import = { uri -> importInto(model, uri, GAMEPAD_LAYOUT_TYPE, report) },
            new = { owner -> onNewLayout(owner, device?.descriptor, deviceIndex) },
        ),
        onBack = onBack,
        header = {
            if (gamepads.isNotEmpty()) {
                ChoiceRow(
                    title = stringResource(R.string.settings_section_gamepad),
                    value = device?.name ?: allDevices,
                    icon = { Icon(Icons.Outlined.Gamepad, null) },
                    options = listOf(DialogOption("-1", allDevices)) + gamepads.mapIndexed { i, pad -> DialogOption("$i", pad.name) },
                    selected = "$deviceIndex",
                    onSelected = { deviceIndex = it.toIntOrNull() ?: -1 },
                )
            }
        },
    )
}

// Reads a layout file of [type] and imports it as a general layout.
private fun importInto(model: MainViewModel, uri: Uri, type: String, report: (Boolean, Boolean, String) -> Unit) {
    model.readLayout(uri, type) { layout: ImportedLayout?, message ->
        if (layout == null) report(false, false, message)
        else model.importLayout(layout, "", null) { ok, importMessage -> report(false, ok, importMessage) }
    }
}

/**
 * The gamepad layouts one game can use (the general ones and its own), with the game's choice
 * selected; choosing it again goes back to the general layout. [onEditLayout] gets a layout id,
 * [onNewLayout] makes one for the game.
 */
@Composable
fun GameGamepadLayoutsScreen(
    viewModel: GameOverrideSettingsViewModel,
    onBack: () -> Unit,
    onEditLayout: (String) -> Unit,
    onNewLayout: () -> Unit,
) {
    val ui by viewModel.settings.collectAsState()
    val installedGames by viewModel.installedGames.collectAsState()
    val customGames by viewModel.customGames.collectAsState()
    val owners = layoutOwners(installedGames, customGames)
    val platform = gamePlatform(ui.game?.platform ?: ui.customGame?.platform)
    val report = rememberTransferReporter()
    val selected = ui.override?.gamepadLayoutId
    LayoutList(
        title = ui.game?.title ?: ui.customGame?.title ?: stringResource(R.string.settings_section_gamepad),
        entries = ui.gamepadLayouts.map { LayoutEntry(it.id, it.name, it.gameId, official = it.origin == "newgrounds") },
        owners = owners,
        selectedId = { selected },
        actions = LayoutListActions(
            select = { _, id -> viewModel.setGamepadLayoutId(id.takeUnless { it == selected }) },
            edit = { onEditLayout(it.id) },
            delete = { viewModel.deleteGamepadLayout(it) },
            copy = { id, owner -> viewModel.copyGamepadLayout(id, owner, ownerPlatform(owners, owner)) },
            move = { id, owner -> viewModel.moveGamepadLayout(id, owner, ownerPlatform(owners, owner)) },
            export = { uri, id -> viewModel.exportLayout(uri, GAMEPAD_LAYOUT_TYPE, id) { ok, message -> report(true, ok, message) } },
            import = { uri ->
                viewModel.readLayout(uri, GAMEPAD_LAYOUT_TYPE) { layout, message ->
                    if (layout == null) report(false, false, message)
                    else viewModel.importLayout(layout, viewModel.gameId, platform) { ok, importMessage -> report(false, ok, importMessage) }
                }
            },
            new = { onNewLayout() },
        ),
        onBack = onBack,
        newOwner = viewModel.gameId,
    )
}

/**
 * The on-screen layouts one game can use (the general ones and its own), with the game's choice
 * selected; choosing it again goes back to the general layout. [onSelect] opens a layout in the
 * editor, [onNew] makes one for the game.
 */
@Composable
fun GameOnScreenLayoutsScreen(
    viewModel: GameOverrideSettingsViewModel,
    onBack: () -> Unit,
    onSelect: (String) -> Unit,
    onNew: () -> Unit,
) {
    val ui by viewModel.settings.collectAsState()
    val installedGames by viewModel.installedGames.collectAsState()
    val customGames by viewModel.customGames.collectAsState()
    val owners = layoutOwners(installedGames, customGames)
    val platform = gamePlatform(ui.game?.platform ?: ui.customGame?.platform)
    val report = rememberTransferReporter()
    val selected = ui.override?.onScreenLayoutId
    LayoutList(
        title = ui.game?.title ?: ui.customGame?.title ?: stringResource(R.string.settings_section_on_screen),
        entries = ui.layouts.map { LayoutEntry(it.id, it.name, it.gameId) },
        owners = owners,
        selectedId = { selected },
        actions = LayoutListActions(
            select = { _, id -> viewModel.setOnScreenLayoutId(id.takeUnless { it == selected }) },
            edit = { onSelect(it.id) },
            delete = { viewModel.deleteOnScreenLayout(it) },
            copy = { id, owner -> viewModel.copyOnScreenLayout(id, owner, ownerPlatform(owners, owner)) },
            move = { id, owner -> viewModel.moveOnScreenLayout(id, owner, ownerPlatform(owners, owner)) },
            export = { uri, id -> viewModel.exportLayout(uri, ON_SCREEN_LAYOUT_TYPE, id) { ok, message -> report(true, ok, message) } },
            import = { uri ->
                viewModel.readLayout(uri, ON_SCREEN_LAYOUT_TYPE) { layout, message ->
                    if (layout == null) report(false, false, message)
                    else viewModel.importLayout(layout, viewModel.gameId, platform) { ok, importMessage -> report(false, ok, importMessage) }
                }
            },
            new = { onNew() },
        ),
        onBack = onBack,
        newOwner = viewModel.gameId,
    )
}

// A catalog game's platform wins over a custom game's; neither gives no platform.
private fun gamePlatform(platform: String?): CatalogPlatform? = platform?.let { platformOf(it) }

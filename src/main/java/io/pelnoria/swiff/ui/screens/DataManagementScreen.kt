/*
 * Builds the stored-data screen from the MainViewModel's state flows and routes deletions back to
 * it. Each recomposition rebuilds three lists of ManagedDataItem (catalog databases, runtime
 * components, installed and custom games) and shows them as sections of a LazyColumn, or an empty
 * message when all three are empty. Byte sizes and extra data-pack counts load in a LaunchedEffect
 * that restarts whenever any state behind the lists changes. A row's button sets deleteTarget,
 * which opens a confirmation dialog that dispatches on ManagedDataKind to the matching model
 * delete call. For a game with extra data packs, the button sets dataPacksTarget instead, which
 * opens a dialog for removing single packs. Non-game entries are wrapped in placeholder GameEntity
 * values so that every row can reuse GameCardRow.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.DesktopWindows
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Extension
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.platformOf
import io.pelnoria.swiff.ui.LocalSnackbarHostState
import io.pelnoria.swiff.ui.components.AppDialog
import io.pelnoria.swiff.ui.components.ConfirmationDialog
import io.pelnoria.swiff.ui.components.EmptyGridMessage
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.GameCardRow
import io.pelnoria.swiff.ui.components.Kaomojis
import io.pelnoria.swiff.ui.components.iconRes
import io.pelnoria.swiff.ui.settings.SettingsPanel
import io.pelnoria.swiff.ui.state.InstalledDataPack
import io.pelnoria.swiff.ui.state.MainViewModel
import java.util.Locale
import kotlinx.coroutines.launch

/** Lists stored data (databases, runtime components and games) and lets the user delete it. */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun DataManagementScreen(
    model: MainViewModel,
    onBack: () -> Unit,
) {
    // Each collected flow triggers a recomposition when it emits, so the item lists below always
    // reflect the latest settings and install flags.
    val settings by model.settings.collectAsState()
    val installedGames by model.installedGames.collectAsState()
    val customGames by model.customGames.collectAsState()
    val runtimeInfo by model.linuxSetup.runtimeInfo.collectAsState()
    val playerImported by model.linuxSetup.playerImported.collectAsState()
    val navigatorInstalled by model.linuxSetup.navigatorInstalled.collectAsState()
    val unityPluginInstalled by model.linuxSetup.unityPluginInstalled.collectAsState()
    val shockwaveInstalled by model.linuxSetup.shockwaveProjectorInstalled.collectAsState()
    val snackbar = LocalSnackbarHostState.current
    val scope = rememberCoroutineScope()
    // A non-null deleteTarget shows the confirmation dialog at the end of this function. A
    // non-null dataPacksTarget shows the data-pack dialog instead.
    var deleteTarget by remember { mutableStateOf<ManagedDataItem?>(null) }
    // Keyed by ManagedDataItem.key, for example "game-42". A row whose key is absent gets a null
    // size and shows no size label.
    var sizes by remember { mutableStateOf(emptyMap<String, Long>()) }
    // Keyed by game id, not by item key. A game whose count is missing or 0 gets no data-pack
    // button.
    var extraDataPacks by remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    var dataPacksTarget by remember { mutableStateOf<ManagedDataItem?>(null) }
    var installedDataPacks by remember { mutableStateOf<List<InstalledDataPack>>(emptyList()) }

    // Keyed on Unit, so it runs once when the screen enters composition. It asks the setup object
    // to re-read runtime and player state, whose flows are collected above.
    LaunchedEffect(Unit) {
        model.linuxSetup.refreshRuntimeState(false)
        model.linuxSetup.refreshPlayerState()
    }
    // Any change to these keys cancels the running block and starts it again. A delete that flips
    // an install flag or a settings field therefore reloads sizes and pack counts without any
    // explicit call.
    LaunchedEffect(
        installedGames,
        customGames,
        runtimeInfo.installed,
        playerImported,
        navigatorInstalled,
        unityPluginInstalled,
        shockwaveInstalled,
        settings?.databaseReadyByPlatform,
        settings?.dbSyncCheckpoint,
    ) {
        // Receives the current custom games list so that the sizes it returns can cover "custom-"
        // keys as well.
        sizes = model.managedDataSizes(customGames)
        extraDataPacks = model.extraDataPackCounts()
    }
    // Restarts whenever the dialog target changes. Closing the dialog clears the list, so the next
    // game opened does not briefly show the previous game's packs.
    LaunchedEffect(dataPacksTarget) {
        val target = dataPacksTarget ?: run {
            installedDataPacks = emptyList()
            return@LaunchedEffect
        }
        installedDataPacks = model.installedDataPacks(target.game.id)
    }

    // Item keys carry distinct prefixes ("database-", "runtime-", "game-", "custom-") because they
    // serve both as LazyColumn keys, which must be unique across the whole column, and as lookup
    // keys into sizes.
    val databaseItems = buildList {
        // Every ready Flashpoint platform collapses into one row. With two ready platforms whose
        // ids are a and b, the subtitle reads "a · b". A single delete removes the whole catalog.
        val ready = CatalogPlatform.flashpointPlatforms.filter { settings?.databaseReady(it) == true }
        if (ready.isNotEmpty()) add(
            ManagedDataItem(
                "database-flashpoint",
                managedGame(
                    "database-flashpoint",
                    stringResource(R.string.flashpoint_database),
                    ready.joinToString(" · ") { it.id },
                    "",
                ),
                ManagedDataKind.FLASHPOINT_DATABASE,
            ),
        )
        // Added only while a partial-sync checkpoint exists in settings, so an interrupted
        // download can be discarded on its own.
        settings?.dbSyncCheckpoint?.let {
            add(
                ManagedDataItem(
                    "database-flashpoint-checkpoint",
                    managedGame(
                        "database-flashpoint-checkpoint",
                        stringResource(R.string.database_partial_download),
                        stringResource(R.string.sync_partial_progress),
                        "",
                    ),
                    ManagedDataKind.FLASHPOINT_DATABASE_CHECKPOINT,
                ),
            )
        }
        // The J2ME catalog gets its own row and carries CatalogPlatform.J2ME, separate from the
        // Flashpoint platforms.
        if (settings?.databaseReady(CatalogPlatform.J2ME) == true) {
            add(
                ManagedDataItem(
                    "database-kahvibreak",
                    managedGame(
                        "database-kahvibreak",
                        stringResource(R.string.kahvibreak_database),
                        stringResource(R.string.database_data),
                        "",
                    ),
                    ManagedDataKind.KAHVIBREAK_DATABASE,
                    CatalogPlatform.J2ME,
                ),
            )
        }
    }

    val appItems = buildList {
        // Each runtime component that reports as installed contributes exactly one row. Its kind
        // later selects both the icon and the delete call.
        if (runtimeInfo.installed == true) add(
            ManagedDataItem(
                "runtime-rootfs",
                managedGame(
                    "runtime-rootfs",
                    stringResource(R.string.linux_rootfs),
                    runtimeInfo.installedVersion.orEmpty(),
                    "",
                ),
                ManagedDataKind.ROOTFS,
            ),
        )
        if (playerImported) add(
            ManagedDataItem(
                "runtime-player",
                managedGame("runtime-player", "Flash players", "Flashpoint player set", ""),
                ManagedDataKind.FLASH_PLAYER,
            ),
        )
        if (navigatorInstalled) add(
            ManagedDataItem(
                "runtime-navigator",
                managedGame("runtime-navigator", "Flashpoint Navigator", "Legacy web browser", ""),
                ManagedDataKind.NAVIGATOR,
            ),
        )
        if (unityPluginInstalled) add(
            ManagedDataItem(
                "runtime-unity-plugin",
                managedGame("runtime-unity-plugin", "Unity Web Player", "Browser support pack", ""),
                ManagedDataKind.UNITY_PLUGIN,
            ),
        )
        if (shockwaveInstalled) add(
            ManagedDataItem(
                "runtime-shockwave-player",
                managedGame(
                    "runtime-shockwave-player",
                    "Shockwave players",
                    "Flashpoint player set",
                    "",
                ),
                ManagedDataKind.SHOCKWAVE_PLAYER,
            ),
        )
    }

    // Installed and custom games may share an id, so the "game-" and "custom-" prefixes keep their
    // keys apart. platformOf converts each entity's platform string into the item's platform.
    val games = installedGames.map {
        ManagedDataItem("game-${it.id}", it, ManagedDataKind.GAME, platformOf(it.platform))
    } + customGames.map {
        ManagedDataItem(
            "custom-${it.id}",
            it.asGameEntity(),
            ManagedDataKind.CUSTOM_GAME,
            platformOf(it.platform),
        )
    }

    // The screen shows the empty message only when all three lists are empty. Otherwise each empty
    // list simply omits its header.
    val hasAnyData = databaseItems.isNotEmpty() || appItems.isNotEmpty() || games.isNotEmpty()
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.data_management)) },
                navigationIcon = {
                    FocusIconButton(onClick = onBack) {
                        Icon(Icons.Outlined.ArrowBack, stringResource(R.string.back))
                    }
                },
            )
        },
    ) { padding ->
        if (!hasAnyData) {
            // remember keeps the same kaomoji across recompositions instead of picking a new one
            // every frame.
            val emptyMessage = remember { Kaomojis.happy() }
            EmptyGridMessage(
                emptyMessage,
                stringResource(R.string.data_management_empty),
                Modifier.padding(padding).fillMaxSize(),
            )
        } else {
            LazyColumn(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .focusGroup(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                if (databaseItems.isNotEmpty()) {
                    item {
                        Text(
                            stringResource(R.string.section_databases),
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                    // Using the item key as the lazy key preserves each row's state and focus when
                    // items before it disappear after a delete.
                    items(
                        databaseItems,
                        key = { it.key },
                        contentType = { null },
                    ) { item -> ManagedDataRow(item, sizes[item.key], onDelete = { deleteTarget = item }) }
                }
                if (appItems.isNotEmpty()) {
                    item {
                        Text(
                            stringResource(R.string.section_applications),
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                    items(
                        appItems,
                        key = { it.key },
                        contentType = { null },
                    ) { item -> ManagedDataRow(item, sizes[item.key], onDelete = { deleteTarget = item }) }
                }
                if (games.isNotEmpty()) {
                    item {
                        Text(
                            stringResource(R.string.section_games),
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                    // Only this section passes onManageDataPacks. Database and runtime rows always
                    // show the delete button.
                    items(
                        games,
                        key = { it.key },
                        contentType = { null },
                    ) { item ->
                        ManagedDataRow(
                            item = item,
                            size = sizes[item.key],
                            onDelete = { deleteTarget = item },
                            onManageDataPacks = if (item.kind == ManagedDataKind.GAME &&
                                (extraDataPacks[item.game.id] ?: 0) > 0
                            )
                                ({ dataPacksTarget = item })
                            else null,
                        )
                    }
                }
            }
        }
    }

    // The delegated var is copied to a local val so that it can be smart-cast to non-null and
    // captured stably by the lambdas below.
    val packsTarget = dataPacksTarget
    if (packsTarget != null) {
        DataPacksDialog(
            title = packsTarget.game.title,
            packs = installedDataPacks,
            onRemove = { id ->
                model.deleteDataPack(packsTarget.game.id, id) { ok, message ->
                    if (!ok) scope.launch { snackbar.showSnackbar(message) }
                }
                scope.launch {
                    // Reloads the pack list, the per-game counts and all sizes in sequence inside
                    // one coroutine after the removal request is issued.
                    installedDataPacks = model.installedDataPacks(packsTarget.game.id)
                    extraDataPacks = model.extraDataPackCounts()
                    sizes = model.managedDataSizes(customGames)
                    // The dialog closes by itself once no removable pack remains, for example when
                    // the last pack left is marked as in use.
                    if (installedDataPacks.none { it.removable }) dataPacksTarget = null
                }
            },
            onDismiss = { dataPacksTarget = null },
        )
    }

    // Confirm clears deleteTarget before dispatching, so the dialog closes at once while the model
    // performs the deletion.
    deleteTarget?.let { item ->
        ConfirmationDialog(
            title = stringResource(R.string.delete_stored_data),
            text = stringResource(R.string.delete_stored_data_confirm, item.game.title),
            onDismiss = { deleteTarget = null },
            confirmLabel = stringResource(R.string.delete),
            onConfirm = {
                deleteTarget = null
                val done: (Boolean, String?) -> Unit = { ok, message ->
                    if (!ok) scope.launch { snackbar.showSnackbar(message.orEmpty()) }
                }
                when (item.kind) {
                    // The when covers every ManagedDataKind, and each branch shares the same done
                    // callback, which shows a snackbar only on failure and substitutes an empty
                    // text for a null message.
                    ManagedDataKind.FLASHPOINT_DATABASE -> model.deleteFlashpointCatalog(done)
                    ManagedDataKind.FLASHPOINT_DATABASE_CHECKPOINT -> model.clearFlashpointCheckpoint(done)
                    ManagedDataKind.KAHVIBREAK_DATABASE -> model.deleteCatalog(CatalogPlatform.J2ME, done)
                    ManagedDataKind.ROOTFS -> model.deleteRootfs(done)
                    ManagedDataKind.FLASH_PLAYER -> model.deleteFlashPlayer(done)
                    ManagedDataKind.NAVIGATOR -> model.deleteNavigator(done)
                    ManagedDataKind.UNITY_PLUGIN -> model.deleteUnityPlugin(done)
                    ManagedDataKind.SHOCKWAVE_PLAYER -> model.deleteShockwavePlayer(done)
                    // The Boolean argument is false for catalog games and true for custom games.
                    // The two otherwise use the same delete call with the game id.
                    ManagedDataKind.GAME -> model.deleteManagedGame(item.game.id, false, done)
                    ManagedDataKind.CUSTOM_GAME -> model.deleteManagedGame(item.game.id, true, done)
                }
            },
            icon = { Icon(Icons.Outlined.Delete, contentDescription = null) },
        )
    }
}

/**
 * Renders one ManagedDataItem through GameCardRow with a trailing column holding an optional size
 * label above a single action button. The Column's 86 dp height matches the 86 dp icon tile, and
 * SpaceBetween pins the label to the top and the button to the bottom.
 */
@Composable
internal fun ManagedDataRow(
    item: ManagedDataItem,
    size: Long? = null,
    onDelete: () -> Unit,
    onManageDataPacks: (() -> Unit)? = null,
) {
    GameCardRow(
        game = item.game,
        trailing = {
            Column(
                modifier = Modifier.height(86.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.End,
            ) {
                if (size != null) {
                    Text(
                        text = formatBytes(size),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // A non-null onManageDataPacks takes precedence over onDelete for the click, and
                // the icon and label switch to edit accordingly.
                FocusIconButton(onClick = onManageDataPacks ?: onDelete) {
                    if (onManageDataPacks == null) Icon(
                        Icons.Outlined.Delete,
                        stringResource(R.string.delete),
                    ) else Icon(
                        Icons.Outlined.Edit,
                        stringResource(R.string.manage_data_packs),
                    )
                }
            }
        },
        subtitle = if (item.kind == ManagedDataKind.GAME || item.kind == ManagedDataKind.CUSTOM_GAME) {
            item.game.platform
        } else {
            ""
        },
        icon = if (item.kind in setOf(
                ManagedDataKind.FLASHPOINT_DATABASE,
                ManagedDataKind.FLASHPOINT_DATABASE_CHECKPOINT,
                ManagedDataKind.KAHVIBREAK_DATABASE,
                ManagedDataKind.ROOTFS,
                ManagedDataKind.FLASH_PLAYER,
                ManagedDataKind.NAVIGATOR,
                ManagedDataKind.UNITY_PLUGIN,
                ManagedDataKind.SHOCKWAVE_PLAYER,
            )
        ) {
            {
                Surface(
                    modifier = Modifier.size(86.dp),
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) {
                    Box(contentAlignment = Alignment.Center, modifier = Modifier) {
                        when (item.kind) {
                            // The full database and its partial checkpoint share the same
                            // Flashpoint drawable.
                            ManagedDataKind.FLASHPOINT_DATABASE,
                            ManagedDataKind.FLASHPOINT_DATABASE_CHECKPOINT -> Icon(
                                painterResource(R.drawable.flashpoint),
                                contentDescription = null,
                                modifier = Modifier.size(38.dp),
                            )

                            ManagedDataKind.KAHVIBREAK_DATABASE -> Icon(
                                painterResource(CatalogPlatform.J2ME.iconRes),
                                contentDescription = null,
                                modifier = Modifier.size(38.dp),
                            )

                            ManagedDataKind.ROOTFS -> Icon(
                                Icons.Outlined.DesktopWindows,
                                contentDescription = null,
                                modifier = Modifier.size(38.dp),
                            )

                            ManagedDataKind.FLASH_PLAYER -> Icon(
                                Icons.Outlined.Extension,
                                contentDescription = null,
                                modifier = Modifier.size(38.dp),
                            )

                            ManagedDataKind.NAVIGATOR -> Icon(
                                Icons.Outlined.DesktopWindows,
                                contentDescription = null,
                                modifier = Modifier.size(38.dp),
                            )

                            ManagedDataKind.UNITY_PLUGIN -> Icon(
                                painterResource(
                                    CatalogPlatform.UNITY.iconRes,
                                ),
                                contentDescription = null,
                                modifier = Modifier.size(38.dp),
                            )

                            ManagedDataKind.SHOCKWAVE_PLAYER -> Icon(
                                painterResource(
                                    CatalogPlatform.SHOCKWAVE.iconRes,
                                ),
                                contentDescription = null,
                                modifier = Modifier.size(38.dp),
                            )

                            // These branches only keep the when exhaustive, because the
                            // surrounding condition already excludes both game kinds.
                            ManagedDataKind.GAME,
                            ManagedDataKind.CUSTOM_GAME,
                            -> Unit
                        }
                    }
                }
            }
        } else {
            null
        },
    )
}

/**
 * Lists a game's installed data packs, one panel each. Removable packs get a delete button that
 * reports the pack id through onRemove, while packs marked as in use show an explanatory note and
 * no button.
 */
@Composable
private fun DataPacksDialog(
    title: String,
    packs: List<InstalledDataPack>,
    onRemove: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    AppDialog(
        title = stringResource(R.string.installed_data_packs),
        onDismiss = onDismiss,
        headerIcon = { Icon(Icons.Outlined.Edit, contentDescription = null) },
        subtitle = title,
        scrollable = true,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            packs.forEachIndexed { index, pack ->
                SettingsPanel(index, packs.size) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The weight lets the label column take the remaining width, which keeps
                        // the delete button against the end edge.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(pack.label)
                            if (!pack.removable) Text(
                                stringResource(R.string.data_pack_in_use),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        if (pack.removable) FocusIconButton(onClick = { onRemove(pack.id) }) {
                            Icon(Icons.Outlined.Delete, stringResource(R.string.delete))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Formats a byte count with 1024-based units and one decimal, in the device's default locale, so
 * the decimal separator may be a comma. For example, 1536 gives "1.5 KB", 1572864 gives "1.5 MB",
 * and 500 gives "0.5 KB".
 */
fun formatBytes(bytes: Long): String {
    // Negative input is clamped to 0, so it prints "0.0 KB" rather than a negative size.
    val b = bytes.coerceAtLeast(0)
    return when {
        b >= 1024L * 1024L * 1024L -> String.format(
            Locale.getDefault(),
            "%.1f GB",
            b / 1024.0 / 1024.0 / 1024.0,
        )

        // Anything below 1 MiB falls through to KB, so there is no separate bytes unit. A 10-byte
        // value shows as "0.0 KB".
        b >= 1024L * 1024L -> String.format(Locale.getDefault(), "%.1f MB", b / 1024.0 / 1024.0)
        else -> String.format(Locale.getDefault(), "%.1f KB", b / 1024.0)
    }
}

/** Placeholder [GameEntity] so non-game data can be shown with the regular game card row. */
private fun managedGame(id: String, title: String, developer: String, platform: String): GameEntity =
    GameEntity(
        id, title, emptyList(), "", developer, "", "", "", platform, "", "",
        emptyList(), "", "", "", "", "", "", "", null,
    )

/** Same as [managedGame], plus the custom game's description and cover. */
private fun CustomGameEntity.asGameEntity(): GameEntity =
    GameEntity(
        id, title, emptyList(), description, developer, "", "", "", platform, "", "",
        emptyList(), "", "", "", coverPath, "", "", "", null,
    )

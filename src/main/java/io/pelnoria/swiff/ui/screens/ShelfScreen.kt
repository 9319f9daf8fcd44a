/*
 * Shows one shelf's games in a grid under a top app bar, with an overflow menu that downloads or
 * uninstalls the shelf's games. The view model's state flows are collected, and the shelf is
 * looked up by id. Each recomposition works out which of its games are installed, and that sets
 * both the menu label and what the menu item does. Uninstalling, and downloading more than 50
 * missing games, go through confirmation dialogs that two remembered flags open. Opening the menu
 * starts an effect that moves focus to the menu item one frame later.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.withFrameNanos
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.components.ConfirmationDialog
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.GameGrid
import io.pelnoria.swiff.ui.components.PlaylistHeader
import io.pelnoria.swiff.ui.components.RequestInitialFocus
import io.pelnoria.swiff.ui.components.catalogEntries
import io.pelnoria.swiff.ui.components.focusHighlight
import io.pelnoria.swiff.ui.state.MainViewModel

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun ShelfScreen(
    model: MainViewModel,
    shelfId: String,
    onBack: () -> Unit,
    onGameClick: (String) -> Unit,
) {
    // Each emission from these flows recomposes the screen, so the installed sets, the missing
    // list and the label below are recomputed from fresh data every time.
    val shelves by model.playlistShelves.collectAsState()
    val installedGames by model.installedGames.collectAsState()
    val likedIds by model.likedIds.collectAsState()
    val settings by model.settings.collectAsState()

    // This is null when no shelf has this id. In that case the overflow menu and the grid header
    // are not shown, but the title and games still come from the model's helpers.
    val data = shelves.firstOrNull { it.id == shelfId }
    val title = model.shelfTitle(shelfId, shelves)
    val shelfGames = model.shelfGames(shelfId, shelves)

    // Download/uninstall-all state derived from which games are installed.
    val installedIds = installedGames.map { it.id }.toSet()
    // This list is used three times: the download call, the dialog's count and the label choice
    // all read it.
    val missing = shelfGames.filter { it.id !in installedIds }
    // An empty or unknown shelf never counts as fully installed. For example, with 3 games the
    // label is uninstall when 3 are installed, download missing when 1 is installed, and download
    // all when none are.
    val allInstalled = data != null && shelfGames.isNotEmpty() && missing.isEmpty()
    val hasInstalled = shelfGames.any { it.id in installedIds }

    // Overflow menu with the download/uninstall item.
    var menuOpen by remember { mutableStateOf(false) }
    // This is attached to the single dropdown item and only requested by the effect below.
    val menuFocus = remember { FocusRequester() }
    var showDownloadDialog by remember { mutableStateOf(false) }
    var showUninstallDialog by remember { mutableStateOf(false) }
    val downloadLabel =
        when {
            allInstalled -> stringResource(R.string.uninstall_all_games)
            hasInstalled -> stringResource(R.string.download_missing_games)
            else -> stringResource(R.string.download_all_games)
        }

    val initialFocus = remember { FocusRequester() }
    // Passes null while the shelf has no games.
    initialFocus.RequestInitialFocus(shelfGames.takeIf { it.isNotEmpty() })
    // Grab focus when the menu opens, one frame after it is shown.
    LaunchedEffect(menuOpen) {
        // The effect restarts whenever menuOpen changes, and closing the menu does nothing here.
        if (menuOpen) {
            // Waits one frame so the dropdown item is composed and its focus requester is attached
            // before focus is requested.
            withFrameNanos {}
            menuFocus.requestFocus()
        }
    }

    // The header is only shown when the shelf was found, and the layout falls back to "card" while
    // settings are null.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(title) },
                navigationIcon = { FocusIconButton(onClick = onBack, content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }) },
                actions = {
                    if (data != null) {
                        FocusIconButton(onClick = { menuOpen = true }, content = { Icon(Icons.Default.MoreVert, null) })
                        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                            // A click closes the menu first. Then a fully installed shelf asks
                            // before uninstalling, and more than 50 missing games ask before
                            // downloading. Otherwise the download starts at once: with 50 missing
                            // it starts directly, and with 51 the dialog opens.
                            DropdownMenuItem(
                                text = { Text(downloadLabel) },
                                modifier = Modifier.focusRequester(menuFocus).focusHighlight(),
                                onClick = {
                                    menuOpen = false
                                    if (allInstalled) showUninstallDialog = true else if (missing.size > 50) showDownloadDialog = true else model.downloadGames(missing)
                                },
                            )
                        }
                    }
                },
            )
        },
    ) { padding ->
        GameGrid(
            entries = shelfGames.catalogEntries(),
            onGameClick = onGameClick,
            modifier = Modifier.padding(padding).fillMaxSize(),
            header = data?.let { d -> { PlaylistHeader(d) } },
            downloadedIds = installedIds,
            likedIds = likedIds,
            gamesLayout = settings?.gamesLayout ?: "card",
            initialFocusRequester = initialFocus,
        )
    }

    // Confirm and perform downloading the missing games / uninstalling the whole shelf.
    if (showDownloadDialog) {
        // The confirm action reads the missing list from the latest composition, so it downloads
        // whatever is missing at that moment.
        ConfirmationDialog(
            title = stringResource(R.string.download_playlist_question),
            message = stringResource(R.string.download_playlist_body, missing.size),
            onDismiss = { showDownloadDialog = false },
            confirmText = stringResource(R.string.download),
            onConfirm = {
                showDownloadDialog = false
                model.downloadGames(missing)
            },
            icon = { Icon(Icons.Default.Info, null) },
        )
    }
    if (showUninstallDialog) {
        // The count and the delete call cover every game on the shelf, not only the installed
        // ones.
        ConfirmationDialog(
            title = stringResource(R.string.uninstall_playlist_question),
            message = stringResource(R.string.uninstall_playlist_body, shelfGames.size),
            onDismiss = { showUninstallDialog = false },
            confirmText = stringResource(R.string.delete),
            onConfirm = {
                showUninstallDialog = false
                model.deleteDownloadedGames(shelfGames)
            },
            icon = { Icon(Icons.Default.Delete, null) },
        )
    }
}

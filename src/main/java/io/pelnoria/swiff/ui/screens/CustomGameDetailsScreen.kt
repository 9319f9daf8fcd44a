/*
 * Shows a custom game's details and the actions on it, driven by the state flows and callbacks of
 * CustomGameDetailsViewModel. While the game is null, a bare loading scaffold is shown. Once the
 * game arrives, the body, a top bar with edit, settings and an overflow menu, and up to three
 * dialogs are composed. Each action calls the view model with a callback that reports success as a
 * nullable Boolean plus an error. Those results become snackbars launched in the screen's
 * coroutine scope. Deletion leaves the screen through the deleted flag, not through the delete
 * callback.
 */
package io.pelnoria.swiff.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.LocalSnackbarHostState
import io.pelnoria.swiff.ui.components.ConfirmationDialog
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.PlaylistPickerDialog
import io.pelnoria.swiff.ui.state.CustomGameDetailsViewModel
import kotlinx.coroutines.launch

/**
 * A custom (imported) game: cover, title, play, like and the description, with the edited
 * metadata's publisher and tags; the overflow menu holds the delete, savefile, playlist, shortcut
 * and Newgrounds actions of [CustomGameDetailsViewModel].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomGameDetailsScreen(
    viewModel: CustomGameDetailsViewModel,
    onBack: () -> Unit,
    onPlay: (String) -> Unit,
    onSettings: (String) -> Unit,
    onEdit: (String) -> Unit,
    onTag: (String) -> Unit,
    onDeveloper: (String) -> Unit,
    onPublisher: (String) -> Unit,
    playlistId: String? = null,
    snackbarHostState: SnackbarHostState? = LocalSnackbarHostState.current,
) {
    // Every flow is collected here, so a change in any of them recomposes the screen.
    val game by viewModel.game.collectAsState()
    val customMetadata by viewModel.customMetadata.collectAsState()
    val liked by viewModel.liked.collectAsState()
    val playlists by viewModel.userPlaylists.collectAsState()
    // Raised by the view model once the game is gone; the effect below then calls onBack.
    val deleted by viewModel.deleted.collectAsState()
    val newgroundsInfo by viewModel.newgroundsInfo.collectAsState()
    val playHistory by viewModel.playHistory.collectAsState()
    val context = LocalContext.current
    // The snackbar helpers are suspend functions, so the view-model callbacks launch them in this
    // scope.
    val scope = rememberCoroutineScope()

    // The messages are resolved now because stringResource is composable and cannot be called
    // inside the callbacks and coroutines that show them.
    val gameDeleted = stringResource(R.string.game_deleted)
    val savefilesDeleted = stringResource(R.string.savefiles_deleted)
    val savefilesExported = stringResource(R.string.savefiles_exported)
    val savefilesExportFailed = stringResource(R.string.savefiles_export_failed)
    val savefilesImported = stringResource(R.string.savefiles_imported)
    val savefilesImportFailed = stringResource(R.string.savefiles_import_failed)
    val newgroundsUpdated = stringResource(R.string.newgrounds_game_updated)
    val newgroundsUpToDate = stringResource(R.string.newgrounds_game_up_to_date)

    // Flags for the overflow menu and the three dialogs; each menu action lowers menuOpen before
    // doing its work.
    var menuOpen by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    var confirmDeleteSavefiles by remember { mutableStateOf(false) }
    var pickPlaylist by remember { mutableStateOf(false) }

    // A deleted game has nothing left to show.
    LaunchedEffect(deleted) { if (deleted) onBack() }

    // Creates a zip document; a cancelled picker gives null and nothing is exported. A null
    // success counts as a failure.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri != null) {
            viewModel.exportSavefiles(uri) { success, error ->
                scope.launch { showSavefilesExportResultSnackbar(snackbarHostState, success == true, savefilesExported, error, savefilesExportFailed) }
            }
        }
    }
    // Opens a document typed as zip or as generic binary; the result is reported in the same way
    // as the export.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            viewModel.importSavefiles(uri) { success, error ->
                scope.launch { showSavefilesImportResultSnackbar(snackbarHostState, success == true, savefilesImported, error, savefilesImportFailed) }
            }
        }
    }

    // Copied to a local so it can be smart-cast after the null check, which the delegated property
    // cannot be.
    val current = game
    if (current == null) {
        // The loading layout has the same title and a back button, with the loading content slot
        // as its body.
        Scaffold(
            topBar = {
                CenterAlignedTopAppBar(
                    title = GameDetailsSlots.customGameDetailsTitle,
                    navigationIcon = { FocusIconButton(onClick = onBack, content = GameDetailsSlots.customGameLoadingBackIcon) },
                )
            },
            content = GameDetailsSlots.customGameLoadingContent,
        )
        // Everything remembered sits above this return, so the launchers and flags exist in both
        // the loading and the loaded states.
        return
    }
    // Edited tags are stored as "+tag" (added) and "-tag" (hidden); a custom game has no others.
    val tags = customMetadata?.tags.orEmpty().filterNot { it.startsWith("-") }.map { it.removePrefix("+") }

    // The top bar offers edit and settings for this game's id, then the overflow button with its
    // menu beside it.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = GameDetailsSlots.customGameDetailsTitle,
                navigationIcon = { FocusIconButton(onClick = onBack, content = GameDetailsSlots.customGameBackIcon) },
                actions = {
                    FocusIconButton(onClick = { onEdit(current.id) }, content = GameDetailsSlots.editGameIcon)
                    FocusIconButton(onClick = { onSettings(current.id) }, content = GameDetailsSlots.gameSettingsIcon)
                    FocusIconButton(onClick = { menuOpen = true }) { Icon(Icons.Outlined.MoreVert, stringResource(R.string.more_options)) }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        // Only raises the confirmation flag; nothing is deleted until the dialog
                        // is confirmed.
                        MenuItem(stringResource(R.string.delete_savefiles), GameDetailsSlots.deleteSavefilesMenuIcon) {
                            menuOpen = false
                            confirmDeleteSavefiles = true
                        }
                        MenuItem(stringResource(R.string.export_savefiles), GameDetailsSlots.exportSavefilesMenuIcon) {
                            menuOpen = false
                            // The picker's suggested file name is the game title plus .zip, for
                            // example "Snake.zip".
                            exportLauncher.launch("${current.title}.zip")
                        }
                        MenuItem(stringResource(R.string.import_savefiles), GameDetailsSlots.importSavefilesMenuIcon) {
                            menuOpen = false
                            importLauncher.launch(arrayOf("application/zip", "application/octet-stream"))
                        }
                        MenuItem(stringResource(R.string.add_to_playlist), GameDetailsSlots.addToPlaylistMenuIcon) {
                            menuOpen = false
                            pickPlaylist = true
                        }
                        // Offered only when the screen was opened from a playlist. On success the
                        // screen closes; on failure it stays and shows an error snackbar.
                        if (playlistId != null) {
                            MenuItem(stringResource(R.string.remove), GameDetailsSlots.customGameRemoveFromPlaylistMenuIcon) {
                                menuOpen = false
                                viewModel.removeFromPlaylist(playlistId) { success, error ->
                                    if (success == true) onBack() else scope.launch { showErrorSnackbar(snackbarHostState, error) }
                                }
                            }
                        }
                        MenuItem(stringResource(R.string.add_shortcut), GameDetailsSlots.addShortcutMenuIcon) {
                            menuOpen = false
                            // Pinning and reporting happen in one suspend call launched in the
                            // screen's scope.
                            scope.launch { showPinnedShortcutSnackbar(context, current, snackbarHostState) }
                        }
                        // Link actions for the source URL; the trailing lambda lets them close the
                        // menu.
                        GameLinkMenuItems(viewModel.container, current.sourceUrl, scope, snackbarHostState) { menuOpen = false }
                        // The update check is offered only when the view model has Newgrounds info
                        // for this game.
                        if (newgroundsInfo != null) {
                            MenuItem(stringResource(R.string.check_newgrounds_update), GameDetailsSlots.checkNewgroundsUpdateMenuIcon) {
                                menuOpen = false
                                // The callback gets whether an update happened and an error; the
                                // helper picks the updated, up-to-date or error message from them.
                                viewModel.checkNewgroundsUpdate { updated, error ->
                                    scope.launch { showNewgroundsUpdateSnackbar(snackbarHostState, updated, newgroundsUpdated, newgroundsUpToDate, error) }
                                }
                            }
                        }
                        // Delete is the last entry and, like savefile deletion, only raises a
                        // confirmation flag.
                        MenuItem(stringResource(R.string.delete), GameDetailsSlots.deleteGameMenuIcon) {
                            menuOpen = false
                            confirmDelete = true
                        }
                    }
                },
            )
        },
    ) { padding ->
        GameDetailsBody(
            modifier = Modifier.padding(padding),
            artwork = current.coverPath,
            platform = current.platform,
            title = current.title,
            developer = current.developer,
            publisher = customMetadata?.publisher.orEmpty(),
            description = current.description,
            tags = tags,
            liked = liked,
            onLikedChange = gameLikedCallback(viewModel),
            friends = emptyList(),
            onPlay = { onPlay(current.id) },
            onDeveloperClick = onDeveloper,
            onPublisherClick = onPublisher,
            onTagClick = onTag,
            metadata = {
                if (current.sourceUrl.isNotBlank()) {
                    // The source URL is shown as plain text only when it is set; the play history
                    // always follows it.
                    Text(current.sourceUrl, modifier = Modifier.fillMaxWidth())
                }
                PlayHistoryText(viewModel.container, current.id, playHistory)
            },
        )
    }

    // The confirm callback only reports the result; leaving the screen follows from the deleted
    // flag's effect.
    if (confirmDelete) {
        ConfirmationDialog(
            title = stringResource(R.string.delete),
            message = stringResource(R.string.delete_stored_data_confirm, current.title),
            onDismiss = { confirmDelete = false },
            confirmText = stringResource(R.string.delete),
            onConfirm = {
                confirmDelete = false
                viewModel.deleteCustomGame { success, error ->
                    scope.launch { showGameDeleteResultSnackbar(snackbarHostState, success == true, gameDeleted, error) }
                }
            },
            icon = GameDetailsSlots.deleteGameDialogIcon,
        )
    }
    // The message names the game, and both success and failure produce a snackbar.
    if (confirmDeleteSavefiles) {
        ConfirmationDialog(
            title = stringResource(R.string.delete_savefiles),
            message = stringResource(R.string.delete_savefiles_confirm, current.title),
            onDismiss = { confirmDeleteSavefiles = false },
            confirmText = stringResource(R.string.delete),
            onConfirm = {
                confirmDeleteSavefiles = false
                viewModel.deleteSavefiles { success, error ->
                    scope.launch { showSavefilesDeleteResultSnackbar(snackbarHostState, success == true, savefilesDeleted, error) }
                }
            },
            icon = GameDetailsSlots.deleteSavefilesDialogIcon,
        )
    }
    if (pickPlaylist) {
        // Both choices close the picker first. Only a failed add or create shows a snackbar; a
        // successful one is silent.
        PlaylistPickerDialog(
            playlists = playlists,
            onDismiss = { pickPlaylist = false },
            onSelect = { id ->
                pickPlaylist = false
                viewModel.addToPlaylist(id) { success, error -> if (success != true) scope.launch { showErrorSnackbar(snackbarHostState, error) } }
            },
            onCreate = { title ->
                pickPlaylist = false
                viewModel.createPlaylistAndAdd(title) { success, error -> if (success != true) scope.launch { showErrorSnackbar(snackbarHostState, error) } }
            },
        )
    }
}

/*
 * Two Compose screens for one user playlist: one lists its games, the other edits its cover,
 * title, author and description. UserPlaylistScreen reads several MainViewModel state flows and
 * finds the playlist by id. It merges catalog games from playlistGames with custom games resolved
 * from customGames into one grid list, and sends menu actions and bulk removal through
 * confirmation dialogs back to the model. PlaylistEditScreen keeps local editable copies of the
 * fields, keyed to the playlist id, and passes an updated copy to model.updatePlaylist on save.
 * Both screens leave through onBack, called from a LaunchedEffect, when the id can't be found.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.withFrameNanos
import androidx.core.graphics.scale
import io.pelnoria.swiff.data.repository.CustomGameRepository
import io.pelnoria.swiff.data.repository.GameShelfData
import io.pelnoria.swiff.ui.components.ConfirmationDialog
import io.pelnoria.swiff.ui.components.ExpressiveLoadingIndicator
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.GameGrid
import io.pelnoria.swiff.ui.components.GameGridEntry
import io.pelnoria.swiff.ui.components.PlaylistHeader
import io.pelnoria.swiff.ui.components.RequestInitialFocus
import io.pelnoria.swiff.ui.components.focusHighlight
import io.pelnoria.swiff.ui.state.MainViewModel
import io.pelnoria.swiff.R

// Shows a playlist's games with an overflow menu for edit, download,
// export and delete, plus a selection bar for removing games.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserPlaylistScreen(
    model: MainViewModel,
    playlistId: String,
    onBack: () -> Unit,
    onGameSelected: (String) -> Unit,
    onLikeToggle: (String) -> Unit,
    onEdit: (String) -> Unit,
) {
    // Collecting these flows recomposes the screen whenever any of them changes; playlistGames is
    // a map keyed by playlist id, as the lookups below show.
    val userPlaylists by model.libraryPlaylists.collectAsState()
    val playlistGames by model.playlistGames.collectAsState()
    val customGames by model.customGames.collectAsState()
    val installedGames by model.installedGames.collectAsState()
    val likedIds by model.likedIds.collectAsState()

    // The lookup uses libraryPlaylists, while the editor below uses userPlaylists; a null result
    // is handled only after every remember call, further down.
    val playlist = userPlaylists.firstOrNull { it.id == playlistId }
    // Overflow menu state.
    val (menuOpen, setMenuOpen) = remember { mutableStateOf(false) }
    // Confirmation dialogs for deleting the playlist, removing the
    // selected games and exporting.
    val (deleteOpen, setDeleteOpen) = remember { mutableStateOf(false) }
    val (removeOpen, setRemoveOpen) = remember { mutableStateOf(false) }
    // Export asks for confirmation first when the playlist contains
    // custom games.
    val (exportOpen, setExportOpen) = remember { mutableStateOf(false) }

    // Multi-select for bulk removal.
    val (selectedIds, setSelectedIds) = remember { mutableStateOf<Set<String>>(emptySet()) }

    // The playlist is still nullable here, hence the check; a null uri means the save-document
    // picker was dismissed, and nothing is exported.
    val exportLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.CreateDocument("application/json")
    ) { uri ->
        if (uri != null && playlist != null) {
            model.exportPlaylist(playlist, uri)
        }
    }

    // An effect, so onBack is called once when the id isn't found, e.g. after the playlist is
    // deleted, and not on each composition. All the remember calls above still run first, which
    // keeps their order the same on every pass.
    if (playlist == null) {
        LaunchedEffect(Unit) { onBack() }
        // Returning draws nothing on this pass, and because the effect is keyed on Unit, onBack is
        // not called again while the playlist stays missing.
        return
    }

    // A playlist counts as loaded once playlistGames holds an entry for it,
    // even an empty one.
    val items = playlistGames[playlist.id] ?: emptyList()
    // Telling "no entry" apart from "empty list" lets an empty playlist reach the grid and its
    // empty message instead of keeping the spinner up.
    val loaded = playlist.id in playlistGames
    // Custom games are resolved by id from the custom game list.
    val customInPlaylist = playlist.gameIds.mapNotNull { id ->
        customGames.firstOrNull { it.id == id }
    }
    // The prefix check catches custom ids whose game is no longer in customGames: with gameIds
    // ["abc", prefix + "7"] and no match in customGames, customInPlaylist is empty but
    // hasCustomGames is still true, so export still asks first.
    val hasCustomGames = customInPlaylist.isNotEmpty() ||
        playlist.gameIds.any { it.startsWith(CustomGameRepository.CustomIdPrefix, ignoreCase = true) }
    // Catalog entries come first, then custom ones.
    val gameEntries = items.map { GameGridEntry.Catalog(it) } +
        customInPlaylist.map { GameGridEntry.Custom(it) }
    // Catalog games that aren't installed yet; the menu offers them for download.
    val installedIds = installedGames.map { it.id }.toSet()
    // Only catalog items are filtered, so custom games are never passed to downloadGames; when
    // everything is installed the list is empty.
    val uninstalledGames = items.filter { it.id !in installedIds }

    // Playlists whose origin is "likes" hide Edit and Delete; Download and Export stay in the
    // menu.
    val editAvailable = playlist.origin != "likes"
    // Both requesters are remembered so the same instances stay attached across recompositions;
    // shelfFocus goes to the grid, menuFocus to the first menu item.
    val shelfFocus = remember { FocusRequester() }
    val menuFocus = remember { FocusRequester() }
    // Passing the entry list as the key, or null while it is empty, gives RequestInitialFocus a
    // value that changes as soon as the grid gains or changes entries.
    val focusKey = if (gameEntries.isNotEmpty()) gameEntries else null
    RequestInitialFocus(shelfFocus, focusKey)
    // The effect restarts on every change of menuOpen but acts only when the menu opens.
    LaunchedEffect(menuOpen) { if (menuOpen) {
        // Menu items have no initial focus target of their own, so claim it
        // explicitly once the menu is composed.
        withFrameNanos { }
        // Waiting one frame lets the menu items, and the focusRequester modifier on one of them,
        // be composed first, so the request has an attached item to move focus to.
        menuFocus.requestFocus()
    } }

    Scaffold(
        topBar = {
            // The selection bar overlays the regular top bar while games are selected.
            Box {
                // The back arrow calls onBack directly; the overflow button only opens the menu,
                // which is dismissed by outside taps through onDismissRequest.
                CenterAlignedTopAppBar(
                    title = { Text(playlist.title) },
                    navigationIcon = { FocusIconButton(onClick = onBack) { androidx.compose.material3.Icon(io.pelnoria.swiff.ui.components.SwiffIcons.ArrowBack, null, modifier = io.pelnoria.swiff.ui.components.iconDp(io.pelnoria.swiff.ui.components.NavIconSize, MaterialTheme.colorScheme.onSurface) ) } },
                    actions = {
                        FocusIconButton(onClick = { setMenuOpen(true) }) { androidx.compose.material3.Icon(io.pelnoria.swiff.ui.components.SwiffIcons.MoreVert, androidx.compose.ui.res.stringResource(R.string.more_options), modifier = io.pelnoria.swiff.ui.components.iconDp(io.pelnoria.swiff.ui.components.NavIconSize, MaterialTheme.colorScheme.onSurface) ) }
                        DropdownMenu(
                            expanded = menuOpen,
                            onDismissRequest = { setMenuOpen(false) },
                        ) {
                            // Edit carries menuFocus when shown, since it is then the first item.
                            if (editAvailable) {
                                DropdownMenuItem(
                                    text = { Text(androidx.compose.ui.res.stringResource(R.string.edit)) },
                                    onClick = {
                                        setMenuOpen(false)
                                        onEdit(playlist.id)
                                    },
                                    modifier = Modifier.focusRequester(menuFocus).focusHighlight(),
                                )
                            }
                            // menuFocus must be attached to exactly one item; when Edit is hidden,
                            // Download is the first item, so it takes the requester instead.
                            DropdownMenuItem(
                                text = { Text(androidx.compose.ui.res.stringResource(R.string.download)) },
                                onClick = {
                                    setMenuOpen(false)
                                    model.downloadGames(uninstalledGames)
                                },
                                modifier = (if (editAvailable) Modifier else Modifier.focusRequester(menuFocus)).focusHighlight(),
                            )
                            // Playlists with custom games ask for confirmation before exporting.
                            DropdownMenuItem(
                                text = { Text(androidx.compose.ui.res.stringResource(R.string.export)) },
                                onClick = {
                                    setMenuOpen(false)
                                    if (!hasCustomGames) {
                                        // Every character outside letters, digits, dot, underscore
                                        // and hyphen becomes an underscore, so "My Games!" is
                                        // suggested as "My_Games_.json"; the replacement never
                                        // yields whitespace, so "playlist" is used only for an
                                        // empty title.
                                        val safeName = playlist.title.replace(Regex("[^A-Za-z0-9._-]"), "_")
                                            .ifBlank { "playlist" }
                                        exportLauncher.launch("$safeName.json")
                                    } else {
                                        // The dialog's confirm builds the same file name and
                                        // launches the same export picker.
                                        setExportOpen(true)
                                    }
                                },
                            )
                            // Delete only opens the confirmation; nothing is deleted from the menu
                            // itself.
                            if (editAvailable) {
                                DropdownMenuItem(
                                    text = { Text(androidx.compose.ui.res.stringResource(R.string.delete)) },
                                    onClick = {
                                        setMenuOpen(false)
                                        setDeleteOpen(true)
                                    },
                                )
                            }
                        }
                    }
                )
                // Inside the Box this bar is drawn over the regular one and fades out when the
                // selection empties, whether through Close, a toggle or removal.
                AnimatedVisibility(
                    visible = selectedIds.isNotEmpty(),
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    // The selected count fills the format argument of the title string, and its
                    // Close button clears the whole selection at once.
                    CenterAlignedTopAppBar(
                        title = { Text(stringResource(R.string.selected_games, selectedIds.size)) },
                        navigationIcon = { FocusIconButton(onClick = { setSelectedIds(emptySet()) }) { androidx.compose.material3.Icon(io.pelnoria.swiff.ui.components.SwiffIcons.Close, null, modifier = io.pelnoria.swiff.ui.components.iconDp(io.pelnoria.swiff.ui.components.NavIconSize, MaterialTheme.colorScheme.onSurface) ) } },
                        actions = {
                            FocusIconButton(onClick = { setRemoveOpen(true) }) { androidx.compose.material3.Icon(io.pelnoria.swiff.ui.components.SwiffIcons.Delete, null, modifier = io.pelnoria.swiff.ui.components.iconDp(io.pelnoria.swiff.ui.components.NavIconSize, MaterialTheme.colorScheme.onSurface) ) }
                        },
                        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                            scrolledContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                        ),
                    )
                }
            }
        }
    ) { inner ->
        // Show a spinner until the playlist's games have been loaded.
        if (!loaded) {
            // The spinner fills the Scaffold's inner area, so the top bar and menu stay usable
            // while games load.
            Box(
                modifier = Modifier.padding(inner).fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                ExpressiveLoadingIndicator()
            }
        } else {
        // Settings are read only once the games are loaded; the layout falls back to "card" when
        // settings is null or has no gamesLayout.
        val settings by model.settings.collectAsState()
        val gamesLayout = (settings?.gamesLayout ?: "card")
        // onSelect only adds an id, while onToggle adds or removes it; with selection {a},
        // toggling a gives an empty set and the selection bar hides. The header receives only
        // catalog items as its games; custom entries appear in the grid alone.
        GameGrid(
            items = gameEntries,
            onClick = { id -> onGameSelected(id) },
            modifier = Modifier.padding(inner).fillMaxSize(),
            header = {
                PlaylistHeader(
                    GameShelfData(
                        id = playlist.id,
                        title = playlist.title,
                        description = playlist.description,
                        author = playlist.author,
                        icon = playlist.icon,
                        games = items,
                    )
                )
            },
            installedIds = installedIds,
            likedIds = likedIds,
            layout = gamesLayout,
            onLikeToggle = onLikeToggle,
            selectedIds = selectedIds,
            onSelect = { id -> setSelectedIds(selectedIds + id) },
            onToggle = { id ->
                val next = if (id in selectedIds) selectedIds - id else selectedIds + id
                setSelectedIds(next)
            },
            emptyMessage = stringResource(R.string.add_more_games_to_playlist),
            focusRequester = shelfFocus,
        )
        }  // else (loaded)
    }

    // Delete confirmation.
    if (deleteOpen) {
        // The dialog closes before the model call, and onBack runs only when the callback reports
        // success; on failure the screen stays open.
        ConfirmationDialog(
            title = androidx.compose.ui.res.stringResource(R.string.delete_playlist),
            body = androidx.compose.ui.res.stringResource(
                R.string.delete_playlist_body,
                playlist.title,
            ),
            onConfirm = {
                setDeleteOpen(false)
                model.deletePlaylist(playlist.id) { ok, _ ->
                    if (ok) onBack()
                }
            },
            onDismiss = { setDeleteOpen(false) },
            confirmLabel = androidx.compose.ui.res.stringResource(R.string.delete),
            icon = { androidx.compose.material3.Icon(io.pelnoria.swiff.ui.components.SwiffIcons.Delete, null) },
        )
    }

    // Export confirmation for playlists that contain custom games.
    if (exportOpen) {
        // This dialog is reached only from the Export item when hasCustomGames is true, and
        // confirming opens the same save-document picker.
        ConfirmationDialog(
            title = androidx.compose.ui.res.stringResource(R.string.export_custom_playlist),
            body = androidx.compose.ui.res.stringResource(
                R.string.export_custom_playlist_body,
            ),
            onConfirm = {
                setExportOpen(false)
                val safeName = playlist.title.replace(Regex("[^A-Za-z0-9._-]"), "_")
                    .ifBlank { "playlist" }
                exportLauncher.launch("$safeName.json")
            },
            onDismiss = { setExportOpen(false) },
            confirmLabel = androidx.compose.ui.res.stringResource(R.string.export),
            icon = { androidx.compose.material3.Icon(io.pelnoria.swiff.ui.components.SwiffIcons.Share, null) },
        )
    }

    // Confirmation before removing the selected games.
    if (removeOpen) {
        // toRemove holds the set before the selection is cleared, so the model receives exactly
        // the ids named in the dialog's count.
        ConfirmationDialog(
            title = androidx.compose.ui.res.stringResource(R.string.remove_selected_games),
            body = androidx.compose.ui.res.stringResource(
                R.string.remove_selected_games_body,
                selectedIds.size,
                playlist.title,
            ),
            onConfirm = {
                val toRemove = selectedIds
                setRemoveOpen(false)
                setSelectedIds(emptySet())
                model.removeGamesFromPlaylist(playlist.id, toRemove)
            },
            onDismiss = { setRemoveOpen(false) },
            confirmLabel = androidx.compose.ui.res.stringResource(R.string.remove),
            icon = { androidx.compose.material3.Icon(io.pelnoria.swiff.ui.components.SwiffIcons.Delete, null) },
        )
    }
}

/** Longest edge, in pixels, of a picked playlist cover; a 512 px PNG stays well under a row's 2 MB. */
private const val PlaylistCoverMaxDimension = 512

// Editor for a user playlist's cover, title, author and description.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaylistEditScreen(
    model: MainViewModel,
    playlistId: String,
    onBack: () -> Unit,
) {
    // A missing id sends the editor back once through the effect, as in UserPlaylistScreen, before
    // any field state is created.
    val userPlaylists by model.userPlaylists.collectAsState()
    val playlist = userPlaylists.firstOrNull { it.id == playlistId }
    if (playlist == null) {
        LaunchedEffect(Unit) { onBack() }
        return
    }
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // Keying on playlist.id keeps typed text across recompositions and flow updates of the same
    // playlist; the fields reset to the stored values only if the id changes.
    val title = androidx.compose.runtime.remember(playlist.id) { mutableStateOf(playlist.title) }
    val author = androidx.compose.runtime.remember(playlist.id) { mutableStateOf(playlist.author) }
    val description = androidx.compose.runtime.remember(playlist.id) { mutableStateOf(playlist.description) }
    val cover = androidx.compose.runtime.remember(playlist.id) { mutableStateOf(playlist.icon) }
    // Picked images are stored inline as a base64 data URI.
    val imagePicker = androidx.activity.compose.rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            // Any failure while reading, decoding or encoding is swallowed, and since the
            // assignment to cover sits inside the block, the previous cover is kept.
            runCatching {
                val mime = ctx.contentResolver.getType(uri)
                // When no stream can be opened the bytes are empty, decoding returns null, and the
                // cover becomes a data URI with the reported type and an empty payload.
                val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
                // A picture larger than a cover needs is scaled down to a PNG first: a playlist row
                // over 2 MB can't be read back, and the app would then stop at its loading screen.
                val scaled = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    ?.takeIf { maxOf(it.width, it.height) > PlaylistCoverMaxDimension }
                    ?.let { bitmap ->
                        val factor = PlaylistCoverMaxDimension.toFloat() / maxOf(bitmap.width, bitmap.height)
                        // Both edges are scaled by one factor so the aspect ratio holds: 2048×1024
                        // gives factor 0.25 and 512×256; 100×3000 gives about 0.171 and 17×512.
                        // coerceAtLeast(1) keeps a very thin image, such as 1×5000, from reaching
                        // a zero edge. Images whose longest edge is at most 512 keep their
                        // original bytes.
                        java.io.ByteArrayOutputStream().also { out ->
                            bitmap.scale((bitmap.width * factor).toInt().coerceAtLeast(1), (bitmap.height * factor).toInt().coerceAtLeast(1))
                                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out)
                        }.toByteArray()
                    }
                // Scaled output is always PNG; unscaled bytes keep the content resolver's MIME
                // type, or image/png when it is null or blank.
                val type = if (scaled != null) "image/png" else mime.orEmpty().ifBlank { "image/png" }
                // NO_WRAP keeps the base64 text free of line breaks, so the data URI stays one
                // unbroken string.
                cover.value = "data:$type;base64," + android.util.Base64.encodeToString(scaled ?: bytes, android.util.Base64.NO_WRAP)
            }
        }
    }
    // Save trims title, author and description and ignores the tap when the trimmed title is
    // blank; the cover string is passed as is, and onBack runs only when the update reports
    // success.
    androidx.compose.material3.Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.edit)) },
                navigationIcon = { FocusIconButton(onClick = onBack) { androidx.compose.material3.Icon(io.pelnoria.swiff.ui.components.SwiffIcons.ArrowBack, null, modifier = io.pelnoria.swiff.ui.components.iconDp(io.pelnoria.swiff.ui.components.NavIconSize, MaterialTheme.colorScheme.onSurface) ) } },
                actions = {
                    TextButton(
                        onClick = {
                            val newTitle = title.value.trim()
                            if (newTitle.isBlank()) return@TextButton
                            model.updatePlaylist(
                                playlist.copy(
                                    title = newTitle,
                                    description = description.value.trim(),
                                    author = author.value.trim(),
                                    icon = cover.value,
                                )
                            ) { ok, _ -> if (ok) onBack() }
                        },
                    ) { Text(stringResource(R.string.save)) }
                },
            )
        },
    ) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Tapping the 180 dp cover opens the system content picker filtered to image types; a
            // picked image replaces cover and is redrawn right away.
            Box(
                modifier = Modifier
                    .size(180.dp)
                    .clip(androidx.compose.foundation.shape.RoundedCornerShape(20.dp))
                    .clickable { imagePicker.launch("image/*") },
                contentAlignment = Alignment.TopStart,
            ) {
                // GameArtwork gets the cover string, which may be the stored icon or a new data
                // URI, with a square drawable and the playlist fallback for when no artwork can be
                // shown.
                io.pelnoria.swiff.ui.components.GameArtwork(
                    coverData = cover.value,
                    fallbackResId = R.drawable.game_default_square,
                    fallback = io.pelnoria.swiff.ui.components.ArtworkFallback.PLAYLIST,
                    modifier = Modifier.fillMaxSize(),
                )
                // A translucent circle centred over the artwork holds the image icon, marking the
                // cover as tappable.
                androidx.compose.material3.Surface(
                    modifier = Modifier.align(Alignment.Center),
                    shape = androidx.compose.foundation.shape.CircleShape,
                    color = MaterialTheme.colorScheme.surface.copy(alpha = 0.88f),
                ) {
                    androidx.compose.material3.Icon(
                        io.pelnoria.swiff.ui.components.SwiffIcons.Image,
                        contentDescription = androidx.compose.ui.res.stringResource(R.string.select_image),
                        modifier = io.pelnoria.swiff.ui.components.iconDp(34.dp, MaterialTheme.colorScheme.onSurface),
                    )
                }
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                    Text(androidx.compose.ui.res.stringResource(R.string.title), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                    // Each field writes straight into its remembered state, so nothing is saved
                    // until Save is pressed; title and author stay single-line.
                    OutlinedTextField(value = title.value, onValueChange = { title.value = it }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                }
                Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                    Text(androidx.compose.ui.res.stringResource(R.string.author), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                    OutlinedTextField(value = author.value, onValueChange = { author.value = it }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                }
                Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                    Text(androidx.compose.ui.res.stringResource(R.string.description), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                    // The description field is multi-line with room for at least four lines.
                    OutlinedTextField(value = description.value, onValueChange = { description.value = it }, minLines = 4, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}

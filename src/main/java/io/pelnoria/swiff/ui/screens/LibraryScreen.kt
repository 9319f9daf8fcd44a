/*
 * Renders the game library: it collects the view model's state flows, derives the visible custom
 * games, playlists, filter choices and playlist cover previews, and passes them to a grid inside a
 * scaffold whose top bar collapses on scroll. The grid reports selection through callbacks that
 * keep prefixed keys ("game:", "custom:", "playlist:") in one set. A non-empty set swaps in a
 * selection header whose actions add the selected games to a playlist or delete every selected
 * item, chosen by prefix. Boolean flags decide which dialog shows: add content leads to the
 * document picker, URL import or playlist creation, and a finished SWF import may raise a prompt
 * to delete the original file. A short settle delay holds back the grid and moves initial focus
 * from the empty-state box to the grid once content is stable.
 */
package io.pelnoria.swiff.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import io.pelnoria.swiff.data.repository.FilterOptions
import io.pelnoria.swiff.ui.LocalSnackbarHostState
import io.pelnoria.swiff.ui.components.AppDialog
import io.pelnoria.swiff.ui.components.AppTextField
import io.pelnoria.swiff.ui.components.ConfirmationDialog
import io.pelnoria.swiff.ui.components.DialogButton
import io.pelnoria.swiff.ui.components.DialogPadding
import io.pelnoria.swiff.ui.components.DownloadButton
import io.pelnoria.swiff.ui.components.ExpressiveLoadingIndicator
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.LibraryGrid
import io.pelnoria.swiff.ui.components.PlaylistPickerDialog
import io.pelnoria.swiff.ui.components.RequestInitialFocus
import io.pelnoria.swiff.ui.components.SettingsAvatarButton
import io.pelnoria.swiff.ui.components.focusHighlight
import io.pelnoria.swiff.ui.hasDocumentPicker
import io.pelnoria.swiff.ui.settings.SettingsIconSlot
import io.pelnoria.swiff.ui.settings.SettingsPanel
import io.pelnoria.swiff.ui.state.MainViewModel
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(
    model: MainViewModel,
    onOpenSettings: () -> Unit,
    onOpenDownloads: () -> Unit,
    onOpenGame: (String) -> Unit,
    onOpenCustomGame: (String) -> Unit,
    onOpenPlaylist: (String) -> Unit,
    canOpenFilesFromLauncher: Boolean = false,
    sharedUrl: String? = null,
    onSharedUrlHandled: () -> Unit = {},
) {
    // Each collectAsState recomposes the screen whenever its flow emits; settings can be null,
    // which is why later reads use ?. with a fallback.
    val installedGames by model.installedGames.collectAsState()
    val libraryGames by model.libraryGames.collectAsState()
    val customGames by model.customGames.collectAsState()
    val filters by model.libraryFilters.collectAsState()
    val downloadQueue by model.downloadQueue.collectAsState()
    val databaseHighlight by model.databaseHighlight.collectAsState()
    val newgroundsLoggedIn by model.newgroundsLoggedIn.collectAsState()
    val newgroundsProfileIconPath by model.newgroundsProfileIconPath.collectAsState()
    val settings by model.settings.collectAsState()
    val context = LocalContext.current
    // Keyed on the context so the document picker check runs once per context instead of on every
    // recomposition.
    val hasDocumentPicker = remember(context) { context.hasDocumentPicker() }
    val resources = LocalResources.current
    val snackbar = LocalSnackbarHostState.current
    val scope = rememberCoroutineScope()
    // These strings are resolved here, during composition, because the import and delete callbacks
    // run outside it, where stringResource cannot be called.
    val customGameAddedText = stringResource(R.string.custom_game_added)
    val customGamesBulkAddedText = stringResource(R.string.custom_games_bulk_added)
    val originalSwfDeletedText = stringResource(R.string.original_swf_deleted)
    // Filter choices come only from installed games and are rebuilt when that list changes; blank
    // developer, publisher, series and play mode values are dropped, duplicates removed and each
    // list sorted, while tags are only deduplicated and sorted.
    val filterOptions = remember(installedGames) {
        FilterOptions(
            developers = installedGames.map { it.developer }.filter { it.isNotBlank() }.distinct().sorted(),
            publishers = installedGames.map { it.publisher }.filter { it.isNotBlank() }.distinct().sorted(),
            series = installedGames.map { it.series }.filter { it.isNotBlank() }.distinct().sorted(),
            playModes = installedGames.map { it.playMode }.filter { it.isNotBlank() }.distinct().sorted(),
            tags = installedGames.flatMap { it.tags }.distinct().sorted()
        )
    }
    // Each of these flags controls one of the dialogs composed after the Scaffold.
    var showAddContentSheet by remember { mutableStateOf(false) }
    var showUrlImportSheet by remember { mutableStateOf(false) }
    var importUrl by remember { mutableStateOf("") }
    // Kept as a State holder and read through .value; a non-null value shows the delete-original
    // confirmation, and setting it back to null hides it.
    val pendingDeleteUri = remember { mutableStateOf<Uri?>(null) }
    var showCreatePlaylistDialog by remember { mutableStateOf(false) }
    var newPlaylistName by remember { mutableStateOf("") }
    // Holds prefixed keys such as "game:7" or "playlist:3"; while the set is non-empty the
    // selection header is shown, the filter row is hidden and the top bar stops collapsing.
    var selectedIds by remember { mutableStateOf<Set<String>>(emptySet()) }
    // The master requester is attached to the grid, and the empty-state requester to the
    // placeholder box while content is missing or unsettled.
    val masterFocusRequester = remember { FocusRequester() }
    val emptyStateFocusRequester = remember { FocusRequester() }
    // Prefixed key of the item opened last, handed to the grid.
    var lastOpenedKey by remember { mutableStateOf<String?>(null) }
    // Opening game "42" sets lastOpenedKey to "game:42" before navigating, so the grid can tell
    // which item was opened last.
    val openGame: (String) -> Unit = { id ->
        lastOpenedKey = "game:$id"
        onOpenGame(id)
    }
    val openCustomGame: (String) -> Unit = { id ->
        lastOpenedKey = "custom:$id"
        onOpenCustomGame(id)
    }
    val openPlaylist: (String) -> Unit = { id ->
        lastOpenedKey = "playlist:$id"
        onOpenPlaylist(id)
    }
    var showPlaylistPicker by remember { mutableStateOf(false) }
    var showDeleteSelectedConfirm by remember { mutableStateOf(false) }
    val userPlaylists by model.userPlaylists.collectAsState()
    val libraryPlaylists by model.libraryPlaylists.collectAsState()
    val likedIds by model.likedIds.collectAsState()
    val playlistGames by model.playlistGames.collectAsState()

    // Ids of the selected games without their prefix; selected playlists are left out.
    val selectedGameIds = remember(selectedIds) {
        // Example: {"game:a", "custom:b", "playlist:c"} gives ["a", "b"]; substringAfter cuts at
        // the first colon only, so an id that itself contains a colon stays whole.
        selectedIds.filterNot { it.startsWith("playlist:") }.map { it.substringAfter(':') }
    }
    // Null settings count as false, so playlist games stay visible until settings load.
    val hidePlaylistGames = settings?.hidePlaylistGamesFromLibrary == true
    // When hiding is on, any custom game that appears in any user playlist is dropped; with My
    // Likes on, only liked custom games remain. Both filters apply in that order, and the remember
    // keys cover every input they read.
    val visibleCustomGames = remember(customGames, userPlaylists, hidePlaylistGames, filters.myLikes, likedIds) {
        val hiddenIds: Set<String> = if (hidePlaylistGames) {
            userPlaylists.flatMapTo(LinkedHashSet()) { it.gameIds }
        } else {
            emptySet()
        }
        customGames
            .filter { it.id !in hiddenIds }
            .filter { !filters.myLikes || likedIds.contains(it.id) }
    }
    // My Likes hides every playlist. Otherwise playlists pass through model.playlistMatches and
    // are sorted so the one with origin "likes" comes first, because false sorts before true, and
    // the rest follow by lowercase title compared with Locale.ROOT.
    val visiblePlaylists = remember(libraryPlaylists, filters, playlistGames) {
        if (filters.myLikes) {
            emptyList()
        } else {
            libraryPlaylists
                .filter { model.playlistMatches(it, filters) }
                .sortedWith(
                    compareBy<PlaylistEntity>(
                        { it.origin != "likes" },
                        { it.title.lowercase(Locale.ROOT) }
                    )
                )
        }
    }
    // Up to four cover images per user playlist, taken from game logos or custom game covers.
    val playlistPreviews = remember(playlistGames, visiblePlaylists, customGames) {
        // Flattens the games of all playlists into one id-to-logo map; if an id occurs more than
        // once, associate keeps its last entry.
        val gameLogos = playlistGames.values.flatten().associate { it.id to it.logoUrl }
        val customCovers = customGames.associate { it.id to it.coverPath }
        visiblePlaylists.associate { playlist ->
            playlist.id to if (playlist.origin == "user") {
                // For each game id a non-blank logo wins, then a non-blank custom cover, and ids
                // with neither are skipped. Example: ids [a, b, c] where only b has no image give
                // two previews. Playlists whose origin is not "user" get an empty list.
                playlist.gameIds.mapNotNull { id ->
                    gameLogos[id]?.takeIf { it.isNotBlank() }
                        ?: customCovers[id]?.takeIf { it.isNotBlank() }
                }.take(4)
            } else {
                emptyList()
            }
        }
    }

    // Runs again for each new sharedUrl: a non-null URL fills the import field and opens the URL
    // dialog, then onSharedUrlHandled tells the caller the URL was used; null does nothing.
    LaunchedEffect(sharedUrl) {
        val url = sharedUrl ?: return@LaunchedEffect
        importUrl = url
        showUrlImportSheet = true
        onSharedUrlHandled()
    }

    // With enterAlways the bar slides away as content scrolls down and comes back as soon as it
    // scrolls up.
    val topBarScrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()
    val themeColor = MaterialTheme.colorScheme.background

    // Keyed on the boolean, so it runs only when selection starts or ends; on start it sets the
    // offset to 0, fully showing the bar so the selection header is not left scrolled away.
    LaunchedEffect(selectedIds.isNotEmpty()) {
        if (selectedIds.isNotEmpty()) {
            topBarScrollBehavior.state.heightOffset = 0f
        }
    }

    // OpenMultipleDocuments returns an empty list when the picker is cancelled, and then nothing
    // is imported.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        // The callback builds one snackbar message for the whole batch and may queue the
        // delete-original prompt.
        model.importSwfs(uris) { success, error, canDeleteOriginal, originalUri, importedCount, totalCount ->
            val message = when {
                // Importing a single file uses the plain message; more files fill the bulk
                // template with the imported and total counts, for example 3 and 5. On failure the
                // error text is shown, or an empty string if there is none.
                success && uris.size == 1 -> customGameAddedText
                success -> String.format(customGamesBulkAddedText, importedCount, totalCount)
                else -> error ?: ""
            }
            // showSnackbar suspends until the snackbar is dismissed, so it is launched in the
            // composition's scope rather than called inside the callback.
            scope.launch { snackbar.showSnackbar(message) }
            // The prompt is queued only when the import succeeded and the model reports that the
            // original may be deleted.
            if (success && canDeleteOriginal) {
                pendingDeleteUri.value = originalUri
            }
        }
    }

    // True when any of the three lists (library games, visible custom games, visible playlists)
    // has at least one entry.
    val hasContent = !(libraryGames.isEmpty() && visibleCustomGames.isEmpty() && visiblePlaylists.isEmpty())
    // Identifies the first item of each section while there is content.
    val initialFocusKey = if (hasContent) {
        // The Triple changes whenever the first playlist, library game or custom game changes,
        // which restarts the settle effect and changes the focus key.
        Triple(
            visiblePlaylists.firstOrNull()?.id,
            libraryGames.firstOrNull()?.id,
            visibleCustomGames.firstOrNull()?.id
        )
    } else {
        null
    }
    // Stays false until the content has stopped changing for 150 ms; once true it is never reset
    // while the screen stays composed.
    var contentSettled by remember { mutableStateOf(false) }
    // Each change of the key cancels a running delay and starts it again, so content that keeps
    // changing faster than every 150 ms keeps the loading indicator up. Once settled, later key
    // changes return at once.
    LaunchedEffect(initialFocusKey) {
        if (contentSettled) return@LaunchedEffect
        delay(150)
        contentSettled = true
    }
    // Before settling, or when nothing is visible, focus goes to the empty-state box under the
    // fixed key "library-empty"; after that it goes to the grid, keyed by the first items, so a
    // new first item gives a new key.
    RequestInitialFocus(
        if (contentSettled && hasContent) masterFocusRequester else emptyStateFocusRequester,
        if (!contentSettled || !hasContent) "library-empty" else initialFocusKey
    )

    // The nested scroll connection is attached only while nothing is selected, so the bar stays
    // put during selection.
    Scaffold(
        modifier = if (selectedIds.isEmpty()) Modifier.nestedScroll(topBarScrollBehavior.nestedScrollConnection) else Modifier,
        topBar = {
            Column {
                Box {
                    // The play action chooses uniformly among library games and visible custom
                    // games, with a generator seeded from System.nanoTime, and opens the pick
                    // through the wrapper that records lastOpenedKey; with both lists empty it
                    // does nothing.
                    TopAppBar(
                        title = {},
                        actions = {
                            FocusIconButton(onClick = { showAddContentSheet = true }) {
                                Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.add_content))
                            }
                            FocusIconButton(onClick = {
                                val candidates = libraryGames.map { false to it.id } +
                                    visibleCustomGames.map { true to it.id }
                                candidates.randomOrNull(Random(System.nanoTime()))?.let { (isCustom, id) ->
                                    if (isCustom) openCustomGame(id) else openGame(id)
                                }
                            }) {
                                Icon(Icons.Filled.PlayArrow, contentDescription = null)
                            }
                            DownloadButton(
                                onOpenDownloads,
                                downloadQueue.size,
                                stringResource(R.string.nav_downloads)
                            )
                            SettingsAvatarButton(
                                newgroundsLoggedIn,
                                newgroundsProfileIconPath,
                                databaseHighlight,
                                stringResource(R.string.cd_settings),
                                onOpenSettings
                            )
                        },
                        colors = TopAppBarDefaults.topAppBarColors(
                            containerColor = themeColor,
                            scrolledContainerColor = themeColor
                        ),
                        scrollBehavior = if (selectedIds.isEmpty()) topBarScrollBehavior else null
                    )
                    // Both bars share the Box, so the selection bar is drawn over the main bar and
                    // fades in and out with selection; when not selecting it draws nothing and the
                    // main bar shows through.
                    AnimatedContent(
                        targetState = selectedIds.isNotEmpty(),
                        transitionSpec = { fadeIn() togetherWith fadeOut() },
                        label = "librarySelectionHeader"
                    ) { selecting ->
                        if (selecting) {
                            // The count in the title includes selected playlists as well as games.
                            TopAppBar(
                                title = { Text(stringResource(R.string.selected_games, selectedIds.size)) },
                                navigationIcon = {
                                    FocusIconButton(onClick = { selectedIds = emptySet() }) {
                                        Icon(Icons.Filled.Close, contentDescription = null)
                                    }
                                },
                                actions = {
                                    if (selectedGameIds.isNotEmpty() && selectedIds.none { it.startsWith("playlist:") }) {
                                        // Adding to a playlist is offered only when at least one
                                        // game is selected and no playlist is.
                                        FocusIconButton(onClick = { showPlaylistPicker = true }) {
                                            Icon(Icons.AutoMirrored.Filled.List, contentDescription = null)
                                        }
                                    }
                                    FocusIconButton(onClick = { showDeleteSelectedConfirm = true }) {
                                        // Delete is offered for any mix of selected games, custom
                                        // games and playlists.
                                        Icon(Icons.Filled.Delete, contentDescription = null)
                                    }
                                },
                                colors = TopAppBarDefaults.topAppBarColors(
                                    containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                                    scrolledContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh
                                )
                            )
                        }
                    }
                }
                // The filter row collapses while items are selected and expands again when the
                // selection is cleared.
                AnimatedVisibility(
                    visible = selectedIds.isEmpty(),
                    enter = fadeIn() + expandVertically(),
                    exit = fadeOut() + shrinkVertically()
                ) {
                    // Filter changes go straight to model.applyLibraryFilters, and the new filters
                    // come back through the libraryFilters flow.
                    FilterRow(filters, false, filterOptions, model::applyLibraryFilters)
                }
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The box takes all remaining height; until content is settled and present it also
            // serves as the focusable, highlighted empty-state target.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .then(
                        if (contentSettled && hasContent) {
                            Modifier
                        } else {
                            Modifier
                                .focusRequester(emptyStateFocusRequester)
                                .focusable()
                                .focusHighlight()
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The grid appears only after settling, and then even if every list is empty;
                // before that a loading indicator shows.
                if (contentSettled) {
                    // The first selection callback only adds a key, while the second toggles it.
                    // The last two callbacks show the top bar by setting its offset to 0 and hide
                    // it by setting the offset to its limit. The layout falls back to "card" while
                    // settings are null.
                    LibraryGrid(
                        libraryGames,
                        visibleCustomGames,
                        visiblePlaylists,
                        likedIds,
                        openGame,
                        openCustomGame,
                        openPlaylist,
                        playlistPreviews,
                        Modifier.fillMaxSize(),
                        settings?.gamesLayout ?: "card",
                        selectedIds,
                        { id -> selectedIds = selectedIds + id },
                        { id ->
                            selectedIds = if (selectedIds.contains(id)) {
                                selectedIds - id
                            } else {
                                selectedIds + id
                            }
                        },
                        lastOpenedKey,
                        masterFocusRequester,
                        { topBarScrollBehavior.state.heightOffset = 0f },
                        { topBarScrollBehavior.state.heightOffset = topBarScrollBehavior.state.heightOffsetLimit }
                    )
                } else {
                    ExpressiveLoadingIndicator()
                }
            }
        }
    }

    // Dismissing clears the pending URI. Confirming clears it too and asks the model to delete the
    // file, then shows success text, the model's error or the platform's unknownName string.
    pendingDeleteUri.value?.let { uri ->
        ConfirmationDialog(
            stringResource(R.string.delete_original_swf_question),
            stringResource(R.string.delete_original_swf_body),
            { pendingDeleteUri.value = null },
            stringResource(R.string.delete),
            {
                // Cleared before the call so the dialog closes at once, whatever the deletion
                // result.
                pendingDeleteUri.value = null
                model.deleteOriginalSwf(uri) { success, error ->
                    scope.launch {
                        snackbar.showSnackbar(
                            if (success) originalSwfDeletedText
                            else error ?: resources.getString(android.R.string.unknownName)
                        )
                    }
                }
            },
            { Icon(Icons.Filled.Delete, contentDescription = null) }
        )
    }

    if (showAddContentSheet) {
        AppDialog(
            title = stringResource(R.string.add_content),
            onDismissRequest = { showAddContentSheet = false },
            icon = { Icon(Icons.Filled.Add, contentDescription = null) }
        ) {
            // With a document picker there are three panels indexed 0, 1 and 2; without one, two
            // panels indexed 0 and 1, so the indexes passed to SettingsPanel always run from 0
            // without gaps.
            val panelCount = (if (hasDocumentPicker) 1 else 0) + 2
            Column(
                modifier = Modifier.padding(horizontal = DialogPadding, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                if (hasDocumentPicker) {
                    SettingsPanel(0, panelCount) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusHighlight()
                                .clickable {
                                    showAddContentSheet = false
                                    importLauncher.launch(arrayOf("*/*"))
                                }
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            SettingsIconSlot {
                                Icon(Icons.Filled.Add, contentDescription = null)
                            }
                            Text(stringResource(R.string.local_flash_file))
                        }
                    }
                }
                SettingsPanel(if (hasDocumentPicker) 1 else 0, panelCount) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusHighlight()
                            .clickable {
                                showAddContentSheet = false
                                // The URL dialog opens with the current importUrl, which stays
                                // empty unless a shared URL filled it.
                                showUrlImportSheet = true
                            }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        SettingsIconSlot {
                            Icon(Icons.Filled.Share, contentDescription = null)
                        }
                        Text(stringResource(R.string.import_url_file))
                    }
                }
                SettingsPanel((if (hasDocumentPicker) 1 else 0) + 1, panelCount) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusHighlight()
                            .clickable {
                                showAddContentSheet = false
                                showCreatePlaylistDialog = true
                            }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        SettingsIconSlot {
                            Icon(Icons.AutoMirrored.Filled.List, contentDescription = null)
                        }
                        Text(stringResource(R.string.create_playlist))
                    }
                }
            }
        }
    }

    // The name is trimmed and blank names are ignored. The field is cleared and the dialog closed
    // only when the model returns a created playlist, so on failure the dialog stays open with its
    // text.
    if (showCreatePlaylistDialog) {
        AppDialog(
            title = stringResource(R.string.create_playlist),
            onDismissRequest = { showCreatePlaylistDialog = false },
            buttons = {
                DialogButton(stringResource(R.string.cancel), { showCreatePlaylistDialog = false })
                DialogButton(stringResource(R.string.create), {
                    val name = newPlaylistName.trim()
                    if (name.isNotBlank()) {
                        model.createPlaylist(name) { playlist ->
                            if (playlist != null) {
                                newPlaylistName = ""
                                showCreatePlaylistDialog = false
                            }
                        }
                    }
                })
            }
        ) {
            AppTextField(
                value = newPlaylistName,
                onValueChange = { newPlaylistName = it },
                modifier = Modifier.fillMaxWidth().padding(DialogPadding),
                singleLine = true,
                label = { Text(stringResource(R.string.create_playlist)) }
            )
        }
    }

    // Choosing an existing playlist adds the selected games and closes at once. A new name first
    // creates the playlist, adds the games only if it was created, and clears the selection and
    // closes either way, after the model's callback.
    if (showPlaylistPicker) {
        PlaylistPickerDialog(
            userPlaylists,
            { showPlaylistPicker = false },
            { playlistId ->
                model.addGamesToPlaylist(playlistId, selectedGameIds)
                // selectedGameIds is read before the selection is cleared; the create path's
                // callback likewise uses the list captured when this lambda was composed, so
                // clearing selectedIds does not empty it.
                selectedIds = emptySet()
                showPlaylistPicker = false
            },
            { name ->
                model.createPlaylist(name) { playlist ->
                    if (playlist != null) {
                        model.addGamesToPlaylist(playlist.id, selectedGameIds)
                    }
                    selectedIds = emptySet()
                    showPlaylistPicker = false
                }
            }
        )
    }

    // Each key is dispatched by prefix: "playlist:" keys delete a playlist, "custom:" keys call
    // deleteManagedGame with true, and any other key calls it with false. Example: "custom:abc"
    // becomes deleteManagedGame("abc", true).
    if (showDeleteSelectedConfirm) {
        ConfirmationDialog(
            stringResource(R.string.delete_selected_items),
            stringResource(R.string.delete_selected_items_body, selectedIds.size),
            { showDeleteSelectedConfirm = false },
            stringResource(R.string.delete),
            {
                // The set is immutable and is only reassigned, so keeping this reference preserves
                // the keys to delete after the selection is cleared below.
                val toDelete = selectedIds
                showDeleteSelectedConfirm = false
                selectedIds = emptySet()
                toDelete.forEach { key ->
                    val value = key.substringAfter(':')
                    when {
                        key.startsWith("playlist:") -> model.deletePlaylist(value)
                        key.startsWith("custom:") -> model.deleteManagedGame(value, true)
                        else -> model.deleteManagedGame(value, false)
                    }
                }
            },
            { Icon(Icons.Filled.Delete, contentDescription = null) }
        )
    }

    // The URL dialog gets the model, the current URL and a snackbar reporter; closing it clears
    // the URL so the next opening starts empty unless a shared URL arrives.
    if (showUrlImportSheet) {
        UrlImportDialog(
            model,
            importUrl,
            { message -> scope.launch { snackbar.showSnackbar(message) } },
            {
                importUrl = ""
                showUrlImportSheet = false
            }
        )
    }
}

/*
 * Builds a search screen from MainViewModel state flows: a top bar that hosts a native EditText
 * search field, a horizontally scrolling row of filter chips, and a body that shows one of two
 * messages, a loading skeleton or the result grid. Each keystroke is written straight into
 * model.queryInput, while submitSearch runs only from the keyboard's search action, the search
 * icon or the clear button. Filter edits go back through applySearchFilters as whole new
 * SearchFilters copies. Without touch input, the text field is reached through an explicit edit
 * mode, and one FocusRequester is shared between the field, the initial focus effect and the Back
 * handler.
 */
package io.pelnoria.swiff.ui.screens

import android.widget.EditText
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Badge
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.repository.FilterOptions
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.ui.components.DownloadButton
import io.pelnoria.swiff.ui.components.EmptyGridMessage
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.GameGrid
import io.pelnoria.swiff.ui.components.GameGridSkeleton
import io.pelnoria.swiff.ui.components.MultiSelectionDialog
import io.pelnoria.swiff.ui.components.SettingsAvatarButton
import io.pelnoria.swiff.ui.components.focusBorder
import io.pelnoria.swiff.ui.state.MainViewModel
import io.pelnoria.swiff.ui.state.SearchFilters

/**
 * Wraps a platform EditText in a focusable Box. In touch mode the EditText is always focusable.
 * With DPAD input it can take focus only while editMode is true, so arrow keys move past the field
 * until OK or a click turns editing on.
 */
@Composable
private fun SearchTextField(
    query: String,
    placeholder: String,
    requester: FocusRequester,
    onFocusChanged: (Boolean) -> Unit,
    onSearch: (String) -> Unit,
    onDone: () -> Unit,
) {
    // Farben für den nativen EditText
    val textColorArgb = MaterialTheme.colorScheme.onSurface.toArgb()
    val hintColorArgb = MaterialTheme.colorScheme.onSurfaceVariant.toArgb()
// The EditText listeners are installed once in the AndroidView factory, so they read these
// updated-state holders to reach the newest lambdas rather than the ones from the first
// composition.
val currentOnSearch by rememberUpdatedState(onSearch)
val currentOnDone by rememberUpdatedState(onDone)
    // This is read on every recomposition, so switching between touch and key input changes both
    // the modifier chain below and the focusability set in update.
    val isTouch =
        androidx.compose.ui.platform.LocalInputModeManager.current.inputMode ==
            androidx.compose.ui.input.InputMode.Touch
    val keyboard = androidx.compose.ui.platform.LocalSoftwareKeyboardController.current
    // This is only consulted outside touch mode, where it gates EditText focusability, the Back
    // handler and the keyboard effect.
    val editMode = remember { mutableStateOf(false) }
    // This is filled from the AndroidView update block, so it stays null until the view has been
    // created and updated once.
    val editViewRef = remember { mutableStateOf<EditText?>(null) }
    // Focusierbares Element, dessen Klick den EditText aktiviert
    val interactionSource = remember { MutableInteractionSource() }

    // Zurück beendet den Editiermodus    (konsumiert das Back nur dann)
    androidx.activity.compose.BackHandler(enabled = editMode.value) {
        editMode.value = false
        editViewRef.value?.clearFocus()
        keyboard?.hide()
        // Focus is handed back to the wrapping Box so that DPAD navigation continues from the
        // field instead of dropping out of it.
        requester.requestFocus()
    }

    // Tastatur beim Einstieg in den Editiermodus oeffnen
    LaunchedEffect(editMode.value, editViewRef.value) {
        // The effect restarts whenever editMode or the view reference changes. On the first run
        // the reference is still null and it exits, and it runs again once update has stored the
        // EditText.
        val v = editViewRef.value ?: return@LaunchedEffect
        if (!editMode.value) return@LaunchedEffect
        // update makes the view focusable when editMode is true, and this requestFocus relies on
        // that.
        v.requestFocus()
        keyboard?.show()
    }

    // The external requester is attached to the Box, not to the EditText, so requests from
    // SearchScreen land on the wrapper even when the EditText cannot take focus.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(requester)
            .onFocusChanged { onFocusChanged(it.isFocused) }
            .focusBorder(RoundedCornerShape(10.dp))
            .heightIn(min = 44.dp)
            // Touch: Tippen bearbeitet direkt. DPAD: OK (DirectionCenter)
            // oder Klick startet den Editiermodus.
            .then(
                if (isTouch) {
                    // With touch input no key or click handling is added, and taps reach the
                    // EditText directly.
                    Modifier
                } else {
                    // A preview handler sees the key before the children do, so the OK press can
                    // be captured while the EditText is still unfocusable.
                    Modifier
                        .onPreviewKeyEvent { event ->
                            if (!editMode.value &&
                                event.key == Key.DirectionCenter &&
                                event.type == KeyEventType.KeyDown
                            ) {
                                // Only the first key-down is consumed, to enter edit mode. While
                                // editing, the handler returns false and the center key passes
                                // through to the EditText.
                                editMode.value = true
                                true
                            } else {
                                false
                            }
                        }
                        .clickable(interactionSource, indication = null) { editMode.value = true }
                },
            ),
        contentAlignment = Alignment.CenterStart,
    ) {
        // factory runs once per view instance, while update runs again whenever the values it
        // reads change.
        AndroidView(
            factory = { context ->
                EditText(context).apply {
                    background = null
                    setDefaultFocusHighlightEnabled(false)
                    setSingleLine(true)
                    setPadding(0, 0, 0, 0)
                    textSize = 15f
                    // The no-extract flag keeps the keyboard from replacing the screen with its
                    // own fullscreen edit box, and the search action is what the editor action
                    // listener below checks for.
                    imeOptions = android.view.inputmethod.EditorInfo.IME_FLAG_NO_EXTRACT_UI or
                        android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
                    inputType = android.text.InputType.TYPE_CLASS_TEXT
                    layoutParams = android.view.ViewGroup.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                    // Every text change is forwarded, including those caused by setText in update.
                    // That write-back then carries the same string, so the equality check in
                    // update stops it from looping.
                    addTextChangedListener(object : android.text.TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            currentOnSearch(s?.toString().orEmpty())
                        }

                        override fun afterTextChanged(s: android.text.Editable?) {}
                    })
                    // Only the search action is handled: it submits, leaves edit mode and returns
                    // true to consume the event. Any other action returns false and falls back to
                    // the default handling.
                    setOnEditorActionListener { _, actionId, _ ->
                        if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                            currentOnDone(); editMode.value = false; true
                        } else false
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                // Im DPAD-Betrieb nur im Editiermodus fokussierbar
                .focusProperties { canFocus = isTouch || editMode.value },
            update = { et ->
                editViewRef.value = et

                val canFocus = isTouch || editMode.value
et.isFocusable = canFocus
et.isFocusableInTouchMode = canFocus
et.setTextColor(textColorArgb)
et.setHintTextColor(hintColorArgb)

                val currentHint = et.hint?.toString()
                if (currentHint != placeholder) {
                    // The hint is assigned only when it differs from the placeholder, so
                    // recompositions do not keep resetting it.
                    et.hint = placeholder
                }

                if (et.text.toString() != query) {
                    // Text typed by the user has already reached query through the watcher, so it
                    // matches and is left alone with its cursor. Only outside changes, such as the
                    // clear button setting "", replace the text.
                    et.setText(query)
                    // The cursor goes to the end of the new text, so a query of "abc" puts the
                    // selection at 3.
                    et.setSelection(query.length)
                }
            },
        )
    }
}

/**
 * Collects the view model's search state and wires it into a Scaffold whose topBar stacks the
 * search bar and the FilterRow, with the result area below. It also handles one-time initial focus
 * and DPAD Back navigation between the grid and the search field.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(
    model: MainViewModel,
    onNavigateToSettings: () -> Unit,
    onNavigateToQueue: () -> Unit,
    onPlay: (String) -> Unit,
    onTileLongClick: (String) -> Unit,
    isTv: Boolean = false,
    onBackFromTopLevel: () -> Unit = {},
) {
    // This is keyed on the model, so prepareSearch runs again only if a different MainViewModel
    // instance is passed in.
    LaunchedEffect(model) { model.prepareSearch() }

    val catalog by model.searchCatalog.collectAsState()
    val query by model.queryInput.collectAsState()
    val filters by model.searchFilters.collectAsState()
    val filterOptions by model.searchFilterOptions.collectAsState()
    val loading by model.searchLoading.collectAsState()
    val customGames by model.searchCustomGames.collectAsState()
    // The grid draws from entry, while the emptiness checks below look at catalog and customGames.
    val entry by model.searchEntries.collectAsState()
    val installedGames by model.installedGames.collectAsState()
    val likedIds by model.likedIds.collectAsState()
    val downloadQueue by model.downloadQueue.collectAsState()
    val databaseHighlight by model.databaseHighlight.collectAsState()

    val ngLoggedIn by model.newgroundsLoggedIn.collectAsState()
    val ngProfilePicUrl by model.newgroundsProfileIconPath.collectAsState()
    val viewModelSettings by model.settings.collectAsState()
    val gameCount by model.gameCount.collectAsState()

    val keyboardController = LocalSoftwareKeyboardController.current
    // The kaomoji is remembered, so both empty-state messages show the same one across
    // recompositions.
    val flashpointKaomoji = remember { io.pelnoria.swiff.ui.components.Kaomojis.sad() }
    val scrollBehavior: TopAppBarScrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    val screenBackground = MaterialTheme.colorScheme.background

    // When settings are still null, the layout falls back to "card".
    val rawGamesLayout = viewModelSettings?.gamesLayout ?: "card"
    val gamesLayout =
        rawGamesLayout

    // A game count of zero is treated as having no offline database, which hides the Installed
    // chip and can show the initialization message.
    val hasOfflineDatabase = gameCount > 0

    // The id set is rebuilt only when installedGames changes. Duplicate ids collapse, and the
    // first-seen order is kept.
    val installedIds = remember(installedGames) {
        installedGames.mapTo(LinkedHashSet()) { installed -> installed.id }
    }

    // Fokus beim Öffnen einmalig in das Suchfeld
    val isTouchMode = androidx.compose.ui.platform.LocalInputModeManager.current.inputMode ==
        androidx.compose.ui.input.InputMode.Touch
    // The same requester serves the initial focus request, the Back handler and the text field's
    // own Back handler.
    val searchFocusRequester = remember {
        androidx.compose.ui.focus.FocusRequester()
    }

    // Ob das Suchfeld fokussiert ist
    val searchFocused = remember { mutableStateOf(false) }

    // Ob das Raster den Fokus hat
    val gridFocused = remember { mutableStateOf(false) }

    // This flag lives in remembered state, so while this state survives, the effect below requests
    // focus only once.
    val focusRequestedOnce = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        // Einen Frame warten, bis der FocusRequester angehängt ist; nur einmal.
            if (focusRequestedOnce.value) return@LaunchedEffect
            // Waiting one frame lets the requester attach to the Box in the top bar before
            // requestFocus is called.
            androidx.compose.runtime.withFrameNanos { _ -> }
        focusRequestedOnce.value = true
        searchFocusRequester.requestFocus()
    }

    // DPAD-Betrieb: Zurück aus dem Raster springt ins Suchfeld,
    // sonst wird die Ebene verlassen.
    val topLevel = !isTouchMode && !isTv
    // This handler is enabled only when input is not touch and the device is not a TV. Back from
    // the grid moves focus to the search field, and a second Back, now outside the grid, leaves
    // through onBackFromTopLevel.
    BackHandler(enabled = topLevel) {
        if (gridFocused.value) {
            searchFocusRequester.requestFocus()
        } else {
            onBackFromTopLevel()
        }
    }

    // The nested scroll connection lets grid scrolling drive the pinned app bar's scroll state.
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            Column {
            // The title slot holds the search field. Its onSearch only updates queryInput, while
            // its onDone both submits and hides the keyboard, matching the search icon's action.
            TopAppBar(
                title = {
                    SearchTextField(
                        query = query,
                        placeholder = stringResource(R.string.search_flash_games),
                        requester = searchFocusRequester,
                        onFocusChanged = { searchFocused.value = it },
                        onSearch = { model.queryInput.value = it },
                        onDone = { model.submitSearch(); keyboardController?.hide() },
                    )
                },
                navigationIcon = {
                    FocusIconButton(
                        onClick = {
                            model.submitSearch()
                            keyboardController?.hide()
                        },
                    ) { Icon(Icons.Outlined.Search, contentDescription = null) }
                },
                actions = {
                    if (query.isNotBlank()) {
                        // The clear button appears only for a non-blank query. It empties
                        // queryInput and submits at once, and the empty query then reaches the
                        // EditText through its update block.
                        FocusIconButton(
                            onClick = {
                                model.queryInput.value = ""
                                model.submitSearch()
                            },
                        ) { Icon(Icons.Outlined.Clear, contentDescription = null) }
                    }
                    DownloadButton(
                        onNavigateToQueue,
                        downloadQueue.size,
                        stringResource(R.string.nav_downloads),
                    )
                    SettingsAvatarButton(
                        ngLoggedIn,
                        ngProfilePicUrl,
                        databaseHighlight,
                        stringResource(R.string.cd_settings),
                        onNavigateToSettings,
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = screenBackground,
                    scrolledContainerColor = screenBackground,
                ),
                scrollBehavior = scrollBehavior,
            )
            // FilterRow sits inside the topBar Column, so it stays with the app bar rather than
            // scrolling with the results.
            FilterRow(
                filters = filters,
                hasOfflineDatabase = hasOfflineDatabase,
                options = filterOptions,
                onFiltersChange = { model.applySearchFilters(it) },
                onMenuOpen = model::ensureFilterOptions,
            )
            }
        },
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Branches are checked in order, and the first match wins.
            when {
                // With no offline database and no custom games, this message wins even while a
                // search is loading.
                !hasOfflineDatabase && customGames.isEmpty() -> {
                    EmptyGridMessage(
                        kaomoji = flashpointKaomoji,
                        text = stringResource(R.string.initialize_flashpoint_database),
                        modifier = Modifier.weight(1f),
                    )
                }
                // The skeleton shows only while loading with no catalog items. Once items exist,
                // further loads keep the grid on screen.
                loading && catalog.items.isEmpty() -> {
                    GameGridSkeleton(modifier = Modifier.weight(1f), kind = gamesLayout)
                }
                // A search with zero catalog items but some custom games skips this branch and
                // falls through to the grid.
                catalog.items.isEmpty() && customGames.isEmpty() -> {
                    EmptyGridMessage(
                        kaomoji = flashpointKaomoji,
                        text = stringResource(R.string.search_no_results),
                        modifier = Modifier.weight(1f),
                    )
                }
                else -> {
                    // The grid reports whether focus is inside it so the Back handler can tell
                    // where focus is. onEnd asks for more results, and the two top-edge callbacks
                    // force the bar's height offset to 0 or to its limit.
                    GameGrid(
                        catalog = entry,
                        onPlay = onPlay,
                        modifier = Modifier
                            .weight(1f)
                            .onFocusChanged { gridFocused.value = it.hasFocus },
                        onEnd = { model.loadMoreSearch() },
                        likedIds = likedIds,
                        installedIds = installedIds,
                        layout = gamesLayout,
                        onTileLongClick = onTileLongClick,
                        onScrollUpAtTop = { scrollBehavior.state.heightOffset = 0f },
                        onScrollDownAtTop = { scrollBehavior.state.heightOffset = scrollBehavior.state.heightOffsetLimit },
                    )
                }
            }
        }
    }
}

/**
 * Shows toggle chips for likes and installed games plus one button per multi-value filter, with
 * each button opening a MultiSelectionDialog. Every change is reported as a full copy of the
 * current SearchFilters.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun FilterRow(
    filters: SearchFilters,
    hasOfflineDatabase: Boolean,
    options: FilterOptions,
    onFiltersChange: (SearchFilters) -> Unit,
    onMenuOpen: () -> Unit = {},
) {
    // null means no dialog is open, and only one filter kind can be open at a time.
    var multiDialog by remember { mutableStateOf<FilterKind?>(null) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Toggling flips myLikes on a copy and leaves every other filter unchanged.
        FocusableFilterChip(
            selected = filters.myLikes,
            label = stringResource(R.string.my_likes),
            onClick = { onFiltersChange(filters.copy(myLikes = !filters.myLikes)) },
        )
        // The Installed chip exists only when an offline database is present.
        if (hasOfflineDatabase) {
            FocusableFilterChip(
                selected = filters.installed,
                label = stringResource(R.string.installed),
                onClick = { onFiltersChange(filters.copy(installed = !filters.installed)) },
            )
        }
        // Each button calls onMenuOpen before it sets the dialog kind.
        FilterButton(
            label = stringResource(R.string.developer),
            count = filters.developers.size,
            onClick = {
                onMenuOpen()
                multiDialog = FilterKind.Developer
            },
        )
        FilterButton(
            label = stringResource(R.string.publisher),
            count = filters.publishers.size,
            onClick = {
                onMenuOpen()
                multiDialog = FilterKind.Publisher
            },
        )
        FilterButton(
            label = stringResource(R.string.series),
            count = filters.series.size,
            onClick = {
                onMenuOpen()
                multiDialog = FilterKind.Series
            },
        )
        FilterButton(
            label = stringResource(R.string.play_mode),
            count = filters.playModes.size,
            onClick = {
                onMenuOpen()
                multiDialog = FilterKind.PlayMode
            },
        )
        // With showCount false this button is never drawn as selected and shows no badge, whatever
        // platforms holds.
        FilterButton(
            label = stringResource(R.string.metadata_platform),
            count = filters.platforms.size,
            showCount = false,
            onClick = {
                onMenuOpen()
                multiDialog = FilterKind.Platform
            },
        )
        FilterButton(
            label = stringResource(R.string.tag),
            count = filters.tags.size,
            onClick = {
                onMenuOpen()
                multiDialog = FilterKind.Tags
            },
        )
    }
    // The selected values and the title both come from the open kind.
    multiDialog?.let { kind ->
        val noneLabel = stringResource(R.string.none)
        val selected = when (kind) {
            FilterKind.Developer -> filters.developers
            FilterKind.Publisher -> filters.publishers
            FilterKind.Series -> filters.series
            FilterKind.PlayMode -> filters.playModes
            FilterKind.Platform -> filters.platforms
            FilterKind.Tags -> filters.tags
        }
        val title = when (kind) {
            FilterKind.Developer -> stringResource(R.string.developer)
            FilterKind.Publisher -> stringResource(R.string.publisher)
            FilterKind.Series -> stringResource(R.string.series)
            FilterKind.PlayMode -> stringResource(R.string.play_mode)
            FilterKind.Platform -> stringResource(R.string.metadata_platform)
            FilterKind.Tags -> stringResource(R.string.tag)
        }
        // Dismissing closes the dialog without calling onFiltersChange, while applying replaces
        // only the field that matches the open kind.
        MultiSelectionDialog(
            title = title,
            options = filterOptions(kind, options, noneLabel),
            selected = selected,
            onDismiss = { multiDialog = null },
            onApply = { values ->
                onFiltersChange(
                    when (kind) {
                        FilterKind.Developer -> filters.copy(developers = values)
                        FilterKind.Publisher -> filters.copy(publishers = values)
                        FilterKind.Series -> filters.copy(series = values)
                        FilterKind.PlayMode -> filters.copy(playModes = values)
                            // An empty platform selection is stored as
                            // DeviceArchitecture.visiblePlatformIds, so the platform filter is
                            // never saved as empty.
                            FilterKind.Platform -> filters.copy(
                                platforms = values.ifEmpty { DeviceArchitecture.visiblePlatformIds },
                            )
                        FilterKind.Tags -> filters.copy(tags = values)
                    },
                )
                multiDialog = null
            },
            searchable = kind != FilterKind.Platform,
        )
    }
}

/**
 * The chip is marked selected only when counts are shown and positive. For example, a count of 2
 * draws a selected chip with a "2" badge, while a count of 0, or showCount set to false, draws an
 * unselected chip with no badge.
 */
@Composable
private fun FilterButton(
    label: String,
    count: Int,
    showCount: Boolean = true,
    onClick: () -> Unit,
) {
    // Each chip tracks its own focus, and that state only drives its colors.
    var focused by remember { mutableStateOf(false) }
    val selected = showCount && count > 0
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(label, fontSize = 12.sp)
                if (showCount && count > 0) {
                    Badge { Text(count.toString()) }
                }
            }
        },
        modifier = Modifier
            .heightIn(min = 34.dp)
            .onFocusChanged { focused = it.isFocused },
        colors = focusableChipColors(focused),
        border = null,
    )
}

/**
 * A plain toggle chip whose selection comes straight from the caller, styled with the same
 * focus-aware colors as FilterButton.
 */
@Composable
private fun FocusableFilterChip(
    selected: Boolean,
    label: String,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = {
            Text(label, fontSize = 12.sp)
        },
        modifier = Modifier
            .heightIn(min = 34.dp)
            .onFocusChanged { focused = it.isFocused },
        colors = focusableChipColors(focused),
        border = null,
    )
}

/**
 * Focus takes priority over selection for the background, so a focused chip looks the same whether
 * it is selected or not. The two label colors do not depend on focus.
 */
@Composable
private fun focusableChipColors(focused: Boolean): SelectableChipColors {
    // Fokussierte Chips nutzen primaryContainer als Hintergrund,
    // sonst surfaceVariant bzw. (ausgewählt) secondaryContainer.
    val containerColor = if (focused) {
        MaterialTheme.colorScheme.primaryContainer
    } else {
        MaterialTheme.colorScheme.surfaceVariant
    }

    val labelColor = MaterialTheme.colorScheme.onSurfaceVariant

    val selectedContainerColor = if (focused) {
        MaterialTheme.colorScheme.primaryContainer
    } else {
        MaterialTheme.colorScheme.secondaryContainer
    }

    val selectedLabelColor = MaterialTheme.colorScheme.onSecondaryContainer

    return FilterChipDefaults.filterChipColors(
        containerColor = containerColor,
        labelColor = labelColor,
        selectedContainerColor = selectedContainerColor,
        selectedLabelColor = selectedLabelColor,
    )
}

/**
 * The none label is prepended only for developers, publishers and series. Platform choices come
 * from DeviceArchitecture and ignore the passed options.
 */
private fun filterOptions(kind: FilterKind, options: FilterOptions, noneValue: String): List<String> {
    val raw = when (kind) {
        FilterKind.Developer -> listOf(noneValue) + options.developers
        FilterKind.Publisher -> listOf(noneValue) + options.publishers
        FilterKind.Series -> listOf(noneValue) + options.series
        FilterKind.PlayMode -> options.playModes
        FilterKind.Platform -> DeviceArchitecture.visiblePlatforms.map { it.id }
        FilterKind.Tags -> options.tags
    }
    // Duplicates are removed first, including a real option that equals the none label. Sorting
    // then puts the none label first, because false sorts before true, and orders the rest
    // case-insensitively, so [beta, Alpha, none] becomes [none, Alpha, beta].
    return raw.distinct().sortedWith(compareBy({ it != noneValue }, { it.lowercase() }))
}

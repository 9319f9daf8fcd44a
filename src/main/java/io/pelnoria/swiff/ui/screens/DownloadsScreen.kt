/*
 * Shows the download queue as a screen that updates live. It collects the view model's
 * downloadQueue flow and shows either an empty-state message or a lazy list of cards, each with
 * progress, status and a cancel button. One focus controller ties together key handling on the
 * list, anchors on each card, focus restoring, and scrolling through LazyFocusEffect, which is
 * given a visibility check that reads the list's current layout. The showDialog flag is set by the
 * top bar's add button and read at the end of the function to show the URL import dialog, which
 * clears the flag when dismissed.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.DesktopWindows
import androidx.compose.material.icons.outlined.Extension
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.repository.DownloadItemKind
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.ui.LocalSnackbarHostState
import io.pelnoria.swiff.ui.components.EmptyGridMessage
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.GameCardRow
import io.pelnoria.swiff.ui.components.Kaomojis
import io.pelnoria.swiff.ui.components.LazyFocusEffect
import io.pelnoria.swiff.ui.components.focusScroll
import io.pelnoria.swiff.ui.components.getIconRes
import io.pelnoria.swiff.ui.components.lazyFocusKeys
import io.pelnoria.swiff.ui.components.lazyFocusRestorer
import io.pelnoria.swiff.ui.components.rememberLazyFocusController
import io.pelnoria.swiff.ui.state.MainViewModel
import kotlinx.coroutines.launch

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun DownloadsScreen(
    model: MainViewModel,
    onBack: () -> Unit,
    onGame: (String) -> Unit,
) {
    val downloads by model.downloadQueue.collectAsState()
    // This may be null, so the message callback below uses a safe call, and no snackbar is shown
    // when no host is provided.
    val snackbarHostState = LocalSnackbarHostState.current
    // The scope is tied to this composable, so snackbar coroutines launched from the dialog are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    var showDialog by remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.downloads)) },
                navigationIcon = {
                    FocusIconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, null) }
                },
                actions = {
                    FocusIconButton(onClick = { showDialog = true }) {
                        Icon(Icons.Outlined.Add, null)
                    }
                },
            )
        },
    ) { padding ->
        if (downloads.isEmpty()) {
            // Computed once and kept across recompositions only while the empty branch stays
            // composed; after the queue fills and empties again, it is computed anew.
            val emptyFace = remember { Kaomojis.happy() }
            EmptyGridMessage(emptyFace, stringResource(R.string.downloads_empty), modifier = Modifier.padding(padding).fillMaxSize())
        } else {
            val controller = rememberLazyFocusController()
            // Remembered inside the non-empty branch, so the scroll position starts from the top
            // again whenever the queue empties and then refills.
            val listState = remember { LazyListState() }
            // The lambda is built once but reads layoutInfo each time it is called, so it always
            // checks the current layout. For example, if items 3 to 7 are visible, index 5 gives
            // true and index 9 gives false.
            val isItemVisible = remember {
                { index: Int ->
                    val info = listState.layoutInfo
                    val visible = info.visibleItemsInfo
                    if (visible.isEmpty()) false else visible.any { it.index == index }
                }
            }
            // The effect gets the visibility check and a scroll action, and scrolls with
            // focusScroll to a given index, animated or not as the effect asks.
            LazyFocusEffect(controller, isItemVisible) { index, animate ->
                listState.focusScroll(index, animate)
            }

            // Focus keys get the current item count, so navigation bounds follow the queue as it
            // grows or shrinks.
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .lazyFocusKeys(controller, downloads.size, { 1 })
                    .lazyFocusRestorer(controller),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Keys are game ids, so each card keeps its state when entries move; ids must be
                // unique within the queue, because LazyColumn rejects duplicate keys. The focus
                // anchor uses the position index, not the key. The play action is offered only for
                // GAME entries, and GAME and CUSTOM_GAME entries get no leading icon.
                itemsIndexed(downloads, key = { _, it -> it.game.id }) { index, item ->
                    GameCardRow(
                        game = item.game,
                        onPlay = if (item.kind == DownloadItemKind.GAME) onGame else null,
                        modifier = controller.anchor(index),
                        firstItem = index == 0,
                        bytes = item.bytes,
                        totalBytes = item.totalBytes,
                        stage = item.stage,
                        statusText = item.statusText.takeIf { it.isNotBlank() },
                        leadingIcon = if (item.kind == DownloadItemKind.GAME || item.kind == DownloadItemKind.CUSTOM_GAME) null else {
                            {
                                // Other kinds get a fixed 86dp tile, with a 42dp icon centred
                                // inside it.
                                Surface(
                                    modifier = Modifier.size(86.dp),
                                    shape = MaterialTheme.shapes.medium,
                                    color = MaterialTheme.colorScheme.surfaceContainerHighest,
                                ) {
                                    Box(contentAlignment = Alignment.Center) {
                                        // Any kind not listed below falls to else and leaves the
                                        // tile empty.
                                        when (item.kind) {
                                            DownloadItemKind.FLASHPOINT_DATABASE -> Icon(painterResource(R.drawable.flashpoint), null, modifier = Modifier.size(42.dp))
                                            DownloadItemKind.KAHVIBREAK_DATABASE -> Icon(painterResource(getIconRes(CatalogPlatform.J2ME)), null, modifier = Modifier.size(42.dp))
                                            DownloadItemKind.ROOTFS, DownloadItemKind.NAVIGATOR -> Icon(Icons.Outlined.DesktopWindows, null, modifier = Modifier.size(42.dp))
                                            DownloadItemKind.FLASH_PLUGIN, DownloadItemKind.UNITY_PLUGIN, DownloadItemKind.WINDOWS_PLAYER, DownloadItemKind.SHOCKWAVE_PLAYER ->
                                                Icon(Icons.Outlined.Extension, null, modifier = Modifier.size(42.dp))
                                            else -> Unit
                                        }
                                    }
                                }
                            }
                        },
                        actions = {
                            FocusIconButton(onClick = { model.cancelDownload(item.game.id) }) { Icon(Icons.Outlined.Close, null) }
                        },
                    )
                }
            }
        }
    }
    // The dialog sits outside the Scaffold content, so it can open whether or not the queue is
    // empty.
    if (showDialog) {
        // Each message launches its own coroutine, so several snackbars queue up on the host and
        // do not block the dialog.
        UrlImportDialog(model, onMessage = { message -> scope.launch { snackbarHostState?.showSnackbar(message) } }, onDismiss = { showDialog = false })
    }
}

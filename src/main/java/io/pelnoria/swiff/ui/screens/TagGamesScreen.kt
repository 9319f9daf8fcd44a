/*
 * Shows a filtered set of games in the catalog grid, under a top bar with a title and a back
 * button. The tag screen only builds a key, a title and a loader, then hands them to the generic
 * filtered screen. That screen runs the loader once per key and shows a loading indicator while
 * the result is still null. It then renders the grid, marking the games that are installed or
 * liked using state flows read from the model.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.ui.components.ExpressiveLoadingIndicator
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.GameGrid
import io.pelnoria.swiff.ui.components.RequestInitialFocus
import io.pelnoria.swiff.ui.components.catalogEntries
import io.pelnoria.swiff.ui.state.MainViewModel

/** "All games tagged <tag>". Reuses the catalog grid, with a topbar title by tag. */
@Composable
fun TagGamesScreen(
    model: MainViewModel,
    tag: String,
    onBack: () -> Unit,
    onGameClick: (String) -> Unit,
) {
    // Changing the tag changes this key, which resets the remembered list and reruns the load for
    // the new tag.
    FilteredGamesScreen(
        model = model,
        key = "tag:$tag",
        title = tag,
        onBack = onBack,
        onGameClick = onGameClick,
        loadGames = { model.gamesWithTag(tag) },
    )
}

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun FilteredGamesScreen(
    model: MainViewModel,
    key: String,
    title: String,
    onBack: () -> Unit,
    onGameClick: (String) -> Unit,
    loadGames: suspend () -> List<GameEntity>,
) {
    // Null means the list is not loaded yet. Keying remember on key drops the old list when the
    // key changes, so the spinner shows instead of the previous filter's games.
    var games by remember(key) { mutableStateOf<List<GameEntity>?>(null) }
    val installed by model.installedGames.collectAsState()
    val likedIds by model.likedIds.collectAsState()

    // Keyed the same way, so the loader runs once per key; if the key changes mid-load, the old
    // coroutine is cancelled and its result is never assigned.
    LaunchedEffect(key) { games = loadGames() }

    // The grid's first card grabs focus once the games arrive.
    val gridFocusRequester = remember { FocusRequester() }
    // An empty result is passed as null, the same value as while still loading.
    RequestInitialFocus(gridFocusRequester, games?.takeIf { it.isNotEmpty() })

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    FocusIconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
                },
            )
        },
    ) { padding ->
        val list = games
        if (list == null) {
            Box(Modifier.padding(padding).fillMaxSize(), Alignment.Center) { ExpressiveLoadingIndicator() }
        } else {
            GameGrid(
                games = list.catalogEntries(),
                onGameClick = onGameClick,
                modifier = Modifier.padding(padding).fillMaxSize(),
                installedIds = installed.map { it.id }.toSet(),
                likedIds = likedIds,
                requestFocus = gridFocusRequester,
            )
        }
    }
}

package io.pelnoria.swiff.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.repository.GameShelfData
import io.pelnoria.swiff.ui.components.GameShelf
import io.pelnoria.swiff.ui.components.RecentGamesShelf
import io.pelnoria.swiff.ui.components.RemotePlayShelf
import io.pelnoria.swiff.ui.state.MainViewModel

/**
 * Draws one home row from its category id; hidden, empty or unmatched categories draw nothing.
 */
class IndexedItemContent(
    private val items: List<Any?>,
    private val hiddenCategories: Set<String>,
    private val startTarget: String,
    private val startFocus: FocusRequester,
    private val recentEntries: List<Any?>,
    private val onGame: (Any?) -> Unit,
    private val onCustomGame: (Any?) -> Unit,
    private val homeLayout: String,
    private val onShelf: (Any?) -> Unit,
    private val viewModel: MainViewModel,
    private val installedIds: Set<String>,
    private val context: Context,
    private val focusedShelf: MutableState<String>,
    private val focusedShelfRequest: MutableIntState,
    private val likedIds: State<Set<String>>,
    private val randomPicks: State<List<Any?>>,
    private val friendActivity: State<List<Any?>>,
    private val playlistShelves: State<List<GameShelfData>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a String; any other entry throws ClassCastException.
        val categoryId = items[index] as String
        if (categoryId !in hiddenCategories) {
            // Only a row whose id equals startTarget attaches startFocus.
            val shelfModifier =
                Modifier
                    .then(
                        if (startTarget == categoryId) {
                            Modifier.focusRequester(startFocus)
                        } else {
                            Modifier
                        },
                    ).padding(horizontal = 16.dp)
            // Bumps the request counter whenever a different shelf gains focus.
            val onShelfFocused: () -> Unit =
                remember(categoryId) {
                    {
                        if (focusedShelf.value != categoryId) {
                            focusedShelf.value = categoryId
                            // Rises by one per change of shelf, e.g. moving from recent to random
                            // and back adds 2.
                            focusedShelfRequest.intValue++
                        }
                    }
                }
            // An empty special shelf draws nothing; the chain never falls back to another shelf
            // type for that id.
            if (categoryId == "recent" && recentEntries.isNotEmpty()) {
                RecentGamesShelf(
                    entries = recentEntries,
                    likedIds = likedIds.value,
                    onGame = onGame,
                    onCustomGame = onCustomGame,
                    layout = homeLayout,
                    modifier = shelfModifier,
                    headerModifier = Modifier.padding(horizontal = 16.dp),
                    onFocused = onShelfFocused,
                )
            } else if (categoryId == "random" && randomPicks.value.isNotEmpty()) {
                // Reading randomPicks and likedIds here makes this row recompose when either
                // changes.
                GameShelf(
                    title = stringResource(R.string.random_picks),
                    categoryId = "random",
                    games = randomPicks.value,
                    onGame = onGame,
                    onShelf = onShelf,
                    onReroll = remember(viewModel) { RollRandomGamesFirst(viewModel) },
                    onFocused = onShelfFocused,
                    headerHint = stringResource(R.string.random_picks_body),
                    installedIds = installedIds,
                    likedIds = likedIds.value,
                    layout = homeLayout,
                    modifier = shelfModifier,
                    headerModifier = Modifier.padding(horizontal = 16.dp),
                )
            } else if (categoryId == "remotePlay" && friendActivity.value.isNotEmpty()) {
                RemotePlayShelf(
                    entries = friendActivity.value,
                    onJoin = remember(context) { RemotePlayJoinFirst(context) },
                    onGame = onGame,
                    modifier = shelfModifier,
                    headerModifier = Modifier.padding(horizontal = 16.dp),
                    onFocused = onShelfFocused,
                )
            } else if (categoryId.startsWith("playlist:")) {
                // Matched on the full id, prefix included; the first match wins, and a missing
                // playlist draws nothing.
                val playlist = playlistShelves.value.find { it.id == categoryId }
                if (playlist != null) {
                    // The count shown comes from playlist.totalGameCount, not from games.size.
                    GameShelf(
                        title = playlist.title,
                        categoryId = playlist.id,
                        games = playlist.games,
                        onGame = onGame,
                        onShelf = onShelf,
                        icon = playlist.icon,
                        ownerHandle = playlist.author,
                        headerHint = playlist.description,
                        installedIds = installedIds,
                        likedIds = likedIds.value,
                        layout = homeLayout,
                        totalGameCount = playlist.totalGameCount,
                        modifier = shelfModifier,
                        headerModifier = Modifier.padding(horizontal = 16.dp),
                        onFocused = onShelfFocused,
                    )
                }
            }
        }
    }
}

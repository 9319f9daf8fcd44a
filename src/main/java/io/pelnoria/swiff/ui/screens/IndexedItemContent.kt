/*
 * Renders one home-screen shelf for a lazy list row, chosen by the category id stored at that
 * row's index. invoke reads items[index], skips ids in hiddenCategories, and builds a modifier
 * that attaches startFocus only to the shelf whose id equals startTarget. It then picks a recent,
 * random, remote play or playlist shelf, each drawn only when its data is non-empty or found; any
 * other id draws nothing. When focus enters a shelf, its id is written into focusedShelf and
 * focusedShelfRequest is incremented, state shared with whoever owns those holders.
 */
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.repository.GameShelfData
import io.pelnoria.swiff.ui.components.GameGridEntry
import io.pelnoria.swiff.ui.components.GameShelf
import io.pelnoria.swiff.ui.components.RecentGamesShelf
import io.pelnoria.swiff.ui.components.RemotePlayShelf
import io.pelnoria.swiff.ui.state.FriendActivity
import io.pelnoria.swiff.ui.state.MainViewModel

/**
 * Holds everything a row needs as constructor fields, so one instance can be called for every
 * index; the State fields are read inside invoke, so their values are taken during composition.
 */
class IndexedItemContent(
    private val items: List<Any?>,
    private val hiddenCategories: Set<String>,
    private val startTarget: String,
    private val startFocus: FocusRequester,
    private val recentEntries: List<GameGridEntry>,
    private val onGame: (String) -> Unit,
    private val onCustomGame: (String) -> Unit,
    private val homeLayout: String,
    private val onShelf: (String) -> Unit,
    private val viewModel: MainViewModel,
    private val installedIds: Set<String>,
    private val context: Context,
    private val focusedShelf: MutableState<String>,
    private val focusedShelfRequest: MutableIntState,
    private val likedIds: State<Set<String>>,
    private val randomPicks: State<List<GameEntity>>,
    private val friendActivity: State<List<FriendActivity>>,
    private val playlistShelves: State<List<GameShelfData>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each item must be a non-null String; any other value makes this cast throw.
        val categoryId = items[index] as String
        // A hidden category composes nothing, leaving an empty row at that index.
        if (categoryId !in hiddenCategories) {
            val shelfModifier =
                Modifier
                    .then(
                        if (startTarget == categoryId) {
                            // Only the row matching startTarget carries startFocus, so requesting
                            // that focus lands on this shelf.
                            Modifier.focusRequester(startFocus)
                        } else {
                            Modifier
                        },
                    ).padding(horizontal = 16.dp)
            // Bumps the request counter whenever a different shelf gains focus.
            val onShelfFocused: () -> Unit =
                remember(categoryId) {
                    {
                        // The guard makes the counter track moves between shelves, not moves
                        // within one: focus going from "recent" to "random" sets focusedShelf to
                        // "random" and raises the counter, say from 3 to 4, while later focus
                        // changes among games inside "random" leave both unchanged.
                        if (focusedShelf.value != categoryId) {
                            focusedShelf.value = categoryId
                            focusedShelfRequest.intValue++
                        }
                    }
                }
            // Each branch requires its data to be present; a known id with empty data, such as
            // "recent" with no recentEntries, falls through and draws nothing.
            if (categoryId == "recent" && recentEntries.isNotEmpty()) {
                RecentGamesShelf(
                    games = recentEntries,
                    ids = likedIds.value,
                    onGameClick = onGame,
                    onGameAction = onCustomGame,
                    variant = homeLayout,
                    modifier = shelfModifier.onFocusChanged { if (it.hasFocus) onShelfFocused() },
                    contentModifier = Modifier.padding(horizontal = 16.dp),
                )
            } else if (categoryId == "random" && randomPicks.value.isNotEmpty()) {
                // remember keeps one RollRandomGamesFirst per viewModel, so the action callback
                // stays the same object across recompositions.
                GameShelf(
                    title = stringResource(R.string.random_picks),
                    shelfId = "random",
                    games = randomPicks.value,
                    onItemClick = onGame,
                    onItemLongClick = onCustomGame,
                    onActionClick = remember(viewModel) { RollRandomGamesFirst(viewModel) },
                    onMoreClick = { onShelf("random") },
                    description = stringResource(R.string.random_picks_body),
                    filters = installedIds,
                    sorts = likedIds.value,
                    variant = homeLayout,
                    modifier = shelfModifier.onFocusChanged { if (it.hasFocus) onShelfFocused() },
                    headerModifier = Modifier.padding(horizontal = 16.dp),
                )
            } else if (categoryId == "remotePlay" && friendActivity.value.isNotEmpty()) {
                // This shelf reports focus through onFriendFocus instead of an onFocusChanged
                // modifier, so its modifier carries only the start focus and padding.
                RemotePlayShelf(
                    friends = friendActivity.value,
                    onPlayGame = remember(context) { RemotePlayJoinFirst(context) },
                    onFriendFocus = { onShelfFocused() },
                    modifier = shelfModifier,
                    headerModifier = Modifier.padding(horizontal = 16.dp),
                )
            } else if (categoryId.startsWith("playlist:")) {
                // The whole id, "playlist:" prefix included, is matched against each playlist's
                // id; a prefixed id with no matching playlist draws nothing.
                val playlist = playlistShelves.value.find { it.id == categoryId }
                if (playlist != null) {
                    GameShelf(
                        title = playlist.title,
                        shelfId = playlist.id,
                        games = playlist.games,
                        onItemClick = onGame,
                        onItemLongClick = onCustomGame,
                        onMoreClick = { onShelf(playlist.id) },
                        icon = playlist.icon,
                        description = playlist.description,
                        filters = installedIds,
                        sorts = likedIds.value,
                        variant = homeLayout,
                        countCount = playlist.totalGameCount,
                        modifier = shelfModifier.onFocusChanged { if (it.hasFocus) onShelfFocused() },
                        headerModifier = Modifier.padding(horizontal = 16.dp),
                    )
                }
            }
        }
    }
}

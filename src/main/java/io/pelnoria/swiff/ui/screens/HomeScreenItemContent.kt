/*
 * Draws one row of the home screen's lazy list, picked by the string key at a given index.
 * HomeScreenItemContent holds the screen's rows, data and callbacks, and invoke runs once per
 * visible row. It skips hidden keys and attaches the start focus requester to the row whose key
 * matches. It then draws the "recent", "random" or "remotePlay" shelf, but only when that shelf's
 * data is non-empty, or the matching shelf for a "playlist:" key. The State holders are passed in
 * unread and read inside invoke through the small helpers, so each row reads the current values
 * while it composes.
 */
package io.pelnoria.swiff.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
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
 * One instance can serve every index of items. onGame and onCustomGame go to each shelf's click
 * and long-click (for recent, to onGameClick and onGameAction), and onShelf receives the shelf id
 * when its more button is pressed.
 */
internal class HomeScreenItemContent(
    private val items: List<String>,
    private val hiddenCategories: Set<String>,
    private val startTarget: String?,
    private val startFocus: FocusRequester,
    private val recentEntries: List<GameGridEntry>,
    private val onGame: (String) -> Unit,
    private val onCustomGame: (String) -> Unit,
    private val homeLayout: String,
    private val onShelf: (String) -> Unit,
    private val viewModel: MainViewModel,
    private val installedIds: Set<String>,
    private val context: Context,
    private val likedIds: State<Set<String>>,
    private val randomPicks: State<List<GameEntity>>,
    private val friendActivity: State<List<FriendActivity>>,
    private val playlistShelves: State<List<GameShelfData>>,
) {

    /**
     * index must lie within items, since the key comes from a plain list get that throws when it
     * is out of range.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val key = this@HomeScreenItemContent.items[index]
        // This check runs before the focus check, so a hidden key draws nothing even when
        // startTarget names it, and no row then carries startFocus.
        if (key in this@HomeScreenItemContent.hiddenCategories) return
        // Only the row whose key equals startTarget gets the requester. For example, startTarget
        // "random" focuses only the random row, and a null startTarget matches no key.
        val focusMod = if (this@HomeScreenItemContent.startTarget == key) Modifier
            .focusRequester(this@HomeScreenItemContent.startFocus) else Modifier

        // When recentEntries is empty, "recent" falls through to the last branch, which returns at
        // the prefix check, so the row is left empty.
        if (key == "recent" && this@HomeScreenItemContent.recentEntries.isNotEmpty()) {
            RecentGamesShelf(
                games = this@HomeScreenItemContent.recentEntries,
                ids = homeScreenLikedIds(this@HomeScreenItemContent.likedIds),
                onGameClick = this@HomeScreenItemContent.onGame,
                onGameAction = this@HomeScreenItemContent.onCustomGame,
                variant = this@HomeScreenItemContent.homeLayout,
                modifier = focusMod,
            )
        } else if (key == "random" && homeScreenRandomPicks(this@HomeScreenItemContent.randomPicks).isNotEmpty()) {
            // The emptiness check above and this read both take the state's value during the same
            // composition.
            val picks = homeScreenRandomPicks(this@HomeScreenItemContent.randomPicks)
            val randomViewModel = this@HomeScreenItemContent.viewModel
            // Keyed on the view model, so the same action is reused across recompositions and
            // rebuilt only when a different MainViewModel instance arrives.
            val randomAction = remember(randomViewModel) { homeScreenRandomAction(randomViewModel) }
            GameShelf(
                title = stringResource(R.string.random_picks),
                shelfId = "random",
                games = picks,
                onItemClick = this@HomeScreenItemContent.onGame,
                onItemLongClick = this@HomeScreenItemContent.onCustomGame,
                onMoreClick = { this@HomeScreenItemContent.onShelf("random") },
                onActionClick = randomAction,
                description = stringResource(R.string.random_picks_body),
                filters = this@HomeScreenItemContent.installedIds,
                sorts = homeScreenLikedIds(this@HomeScreenItemContent.likedIds),
                variant = this@HomeScreenItemContent.homeLayout,
                modifier = focusMod,
            )
        } else if (key == "remotePlay" && homeScreenFriendActivity(this@HomeScreenItemContent.friendActivity).isNotEmpty()) {
            val activity = homeScreenFriendActivity(this@HomeScreenItemContent.friendActivity)
            val appContext = this@HomeScreenItemContent.context
            // Keyed on the context, so the join action is reused across recompositions until a
            // different Context is passed.
            val friendsAction = remember(appContext) { homeScreenRemoteAction(appContext) }
            RemotePlayShelf(
                friends = activity,
                onPlayGame = friendsAction,
                onFriendFocus = {},
                modifier = focusMod,
            )
        } else {
            // Any key without this prefix ends here. This includes unknown keys and fixed keys
            // whose data was empty.
            if (!key.startsWith("playlist:")) return
            // The whole key must equal a shelf id, e.g. "playlist:abc" needs a shelf with id
            // "playlist:abc". With duplicate ids the first wins, and with no match nothing is
            // drawn.
            val playlist = homeScreenPlaylistShelves(this@HomeScreenItemContent.playlistShelves).firstOrNull { it.id == key } ?: return
            // Unlike the random shelf, this one passes the playlist's icon and its totalGameCount
            // and has no action button.
            GameShelf(
                title = playlist.title,
                shelfId = playlist.id,
                games = playlist.games,
                onItemClick = this@HomeScreenItemContent.onGame,
                onItemLongClick = this@HomeScreenItemContent.onCustomGame,
                onMoreClick = { this@HomeScreenItemContent.onShelf(playlist.id) },
                icon = playlist.icon,
                description = playlist.description,
                filters = this@HomeScreenItemContent.installedIds,
                sorts = homeScreenLikedIds(this@HomeScreenItemContent.likedIds),
                variant = this@HomeScreenItemContent.homeLayout,
                countCount = playlist.totalGameCount,
                modifier = focusMod,
            )
        }
    }
}

// Reads of the state the home screen hands over, made where a row draws so that row follows them.
private fun homeScreenLikedIds(state: State<Set<String>>): Set<String> = state.value

private fun homeScreenRandomPicks(state: State<List<GameEntity>>): List<GameEntity> = state.value

private fun homeScreenFriendActivity(state: State<List<FriendActivity>>): List<FriendActivity> = state.value

private fun homeScreenPlaylistShelves(state: State<List<GameShelfData>>): List<GameShelfData> = state.value

/** The reroll button of the random picks row. */
private fun homeScreenRandomAction(viewModel: MainViewModel): () -> Unit = RollRandomGamesFirst(viewModel)

/** Joining a friend's party from the remote play row. */
private fun homeScreenRemoteAction(context: Context): (String) -> Unit = RemotePlayJoinFirst(context)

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
import io.pelnoria.swiff.data.repository.GameShelfData
import io.pelnoria.swiff.ui.components.GameShelf
import io.pelnoria.swiff.ui.components.RecentGamesShelf
import io.pelnoria.swiff.ui.components.RemotePlayShelf
import io.pelnoria.swiff.ui.state.MainViewModel

/**
 * Renders one home row per index of items, as a LazyItemScope item lambda. A row whose key is
 * hidden, unknown or has no data emits nothing.
 */
internal class HomeScreenItemContent(
    private val items: List<String>,
    private val hiddenCategories: Set<String>,
    private val startTarget: String?,
    private val startFocus: FocusRequester,
    private val recentEntries: List<GameShelfData>,
    private val onGame: (GameShelfData) -> Unit,
    private val onCustomGame: (String) -> Unit,
    private val homeLayout: String,
    private val onShelf: (GameShelfData) -> Unit,
    private val viewModel: MainViewModel,
    private val installedIds: Set<String>,
    private val context: Context,
    private val likedIds: State<Set<String>>,
    private val randomPicks: State<List<GameShelfData>>,
    private val friendActivity: State<List<GameShelfData>>,
    private val playlistShelves: State<List<GameShelfData>>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val key = this@HomeScreenItemContent.items[index]
        if (key in this@HomeScreenItemContent.hiddenCategories) return
        // Only the row whose key equals startTarget gets startFocus. If that row is hidden or
        // empty, startFocus stays attached to nothing.
        val focusMod = if (this@HomeScreenItemContent.startTarget == key) Modifier
            .focusRequester(this@HomeScreenItemContent.startFocus) else Modifier

        // An empty recent, random or remotePlay list falls through to the else branch, where the
        // missing "playlist:" prefix ends it.
        if (key == "recent" && this@HomeScreenItemContent.recentEntries.isNotEmpty()) {
            RecentGamesShelf(
                recentEntries = this@HomeScreenItemContent.recentEntries,
                likedIds = homeScreenLikedIds(this@HomeScreenItemContent.likedIds),
                onGame = this@HomeScreenItemContent.onGame,
                onCustomGame = this@HomeScreenItemContent.onCustomGame,
                layout = this@HomeScreenItemContent.homeLayout,
                modifier = focusMod,
            )
        } else if (key == "random" && homeScreenRandomPicks(this@HomeScreenItemContent.randomPicks).isNotEmpty()) {
            // Read again here; the condition above already ensured it is non-empty.
            val picks = homeScreenRandomPicks(this@HomeScreenItemContent.randomPicks)
            val randomViewModel = this@HomeScreenItemContent.viewModel
            // Keyed on the view model, so the action tile is built once and reused across
            // recompositions.
            val randomAction = remember(randomViewModel) { homeScreenRandomAction(randomViewModel) }
            GameShelf(
                title = stringResource(R.string.random_picks),
                sourceId = "random",
                games = picks,
                onGame = this@HomeScreenItemContent.onGame,
                onShelf = this@HomeScreenItemContent.onShelf,
                actionTile = randomAction,
                description = stringResource(R.string.random_picks_body),
                installedIds = this@HomeScreenItemContent.installedIds,
                likedIds = homeScreenLikedIds(this@HomeScreenItemContent.likedIds),
                layout = this@HomeScreenItemContent.homeLayout,
                modifier = focusMod,
            )
        } else if (key == "remotePlay" && homeScreenFriendActivity(this@HomeScreenItemContent.friendActivity).isNotEmpty()) {
            val activity = homeScreenFriendActivity(this@HomeScreenItemContent.friendActivity)
            val appContext = this@HomeScreenItemContent.context
            // Likewise, this is rebuilt only when the context changes.
            val friendsAction = remember(appContext) { homeScreenRemoteAction(appContext) }
            RemotePlayShelf(
                entries = activity,
                actionTile = friendsAction,
                onGame = this@HomeScreenItemContent.onGame,
                modifier = focusMod,
            )
        } else {
            if (!key.startsWith("playlist:")) return
            // Keys are matched to playlist ids with the prefix kept. The first match wins, and an
            // unknown id renders nothing.
            val playlist = homeScreenPlaylistShelves(this@HomeScreenItemContent.playlistShelves).firstOrNull { it.id == key } ?: return
            GameShelf(
                title = playlist.title,
                sourceId = playlist.id,
                games = playlist.games,
                onGame = this@HomeScreenItemContent.onGame,
                onShelf = this@HomeScreenItemContent.onShelf,
                subtitle = playlist.icon,
                crossProfileName = playlist.author,
                description = playlist.description,
                installedIds = this@HomeScreenItemContent.installedIds,
                likedIds = homeScreenLikedIds(this@HomeScreenItemContent.likedIds),
                layout = this@HomeScreenItemContent.homeLayout,
                countOverride = playlist.totalGameCount,
                modifier = focusMod,
            )
        }
    }
}

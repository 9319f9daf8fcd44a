/*
 * Draws one friend activity of a remote-play lazy row as a 144 dp RemotePlayCard, wired to focus
 * tracking and a click that joins or opens the game.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.ui.state.FriendActivity

internal class RemotePlayItemContent(
    private val items: List<FriendActivity>,
    private val focusController: LazyFocusController,
    private val onFocused: () -> Unit,
    private val onJoin: (String) -> Unit,
    private val onGame: (String) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val entry = items[index]
        // The focus handler is remembered per onFocused, so the same instance is reused until that
        // callback changes.
        val modifier = focusController.anchor(index).onFocusChanged(
            remember(onFocused) { RemotePlayFocusHandler(onFocused) },
        )
        // The action is rebuilt when the activity or either callback changes, so a click never
        // uses stale values.
        val joinAction = remember(entry, onJoin, onGame) {
            RemotePlayJoinAction(entry, onJoin, onGame)
        }
        RemotePlayCard(
            activity = entry,
            modifier = Modifier
                .width(144.dp)
                .then(modifier),
            onClick = joinAction,
        )
    }
}

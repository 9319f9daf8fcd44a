package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R

@Composable
fun RecentGamesShelf(
    games: List<GameGridEntry>,
    ids: Set<String>,
    onGameClick: (String) -> Unit,
    onGameAction: (String) -> Unit,
    variant: String = "card",
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    onMoreClick: () -> Unit = {}
) {
    // The shelf shows at most 8 games. Any entries past that are not rendered.
    val visibleGames = games.take(8)
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = contentModifier.fillMaxWidth().height(64.dp).padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(modifier = Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.primaryContainer), contentAlignment = Alignment.Center) {
                Icon(Icons.Outlined.History, null, tint = MaterialTheme.colorScheme.onPrimaryContainer)
            }
            Column {
                Text(stringResource(R.string.recently_played), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.recently_played_body), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // When there are no games, a placeholder is shown instead, and no list state or focus
        // controller is created.
        if (games.isEmpty()) {
            Text(stringResource(R.string.nothing_here_yet), color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            val gridState = rememberLazyListState()
            val gridFocusController = rememberLazyFocusController()
            // Scrolls only as far as needed to bring an item fully into view.
            val shelfScrollSpec = remember {
                object : BringIntoViewSpec {
                    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float {
                        // An item starting above the viewport gets its negative offset back, so it
                        // scrolls up until its top edge is visible. Otherwise the overflow past
                        // the end is used, floored at 0. For example, offset 300, size 100 and
                        // container 350 scroll by 50, while offset 100 with the same sizes gives 0
                        // and no scroll.
                        if (offset < 0f) return offset
                        return (offset + size - containerSize).coerceAtLeast(0f )
                    }
                }
            }
            // Keyed on gridState so the lambda reads the current layoutInfo each time it is
            // called, not a snapshot.
            val isItemFullyVisible = remember(gridState) {
                { idx: Int ->
                    val info = gridState.layoutInfo
                    val item = info.visibleItemsInfo.firstOrNull { it.index == idx }
                    // Both edges must lie inside the viewport. An item that has not been laid out
                    // counts as not visible.
                    item != null && item.offset >= info.viewportStartOffset && item.offset + item.size <= info.viewportEndOffset
                }
            }
            val scrollAction = remember<suspend (Int, Boolean) -> Unit>(gridState) {
                { index: Int, up: Boolean ->
                    gridState.focusScroll(
                        index,
                        up
                    )
                }
            }
            gridFocusController.LazyFocusEffect(isItemFullyVisible, scrollAction)
            // The minimal-scroll spec applies only to bring-into-view requests made inside this
            // row.
            CompositionLocalProvider(LocalBringIntoViewSpec provides shelfScrollSpec) {
                recentGamesShelfRow(modifier = modifier, controller = gridFocusController, games = visibleGames, state = gridState, variant = variant, onMoreClick = onMoreClick, ids = ids, onGameClick = onGameClick, onGameAction = onGameAction)
            }
        }
    }
}

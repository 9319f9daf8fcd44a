package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.state.FriendActivity

// The RemotePlayShelf composable: a header row with an icon and titles, followed by a
// horizontal lazy row of friend activities that keeps focus and scrolling in sync.
@Composable
fun RemotePlayShelf(
    friends: List<FriendActivity>,
    onPlayGame: (String) -> Unit,
    onFriendFocus: (String) -> Unit,
    modifier: Modifier = Modifier,
    headerModifier: Modifier = Modifier,
    onExitToNav: () -> Unit = {}
) {
    val listState = rememberLazyListState()
    val focusController = rememberLazyFocusController()
    // Remembered per listState so the lambda stays the same object across recompositions. It reads
    // layoutInfo when called, not when created, so it sees the current visible items. Before the
    // first layout, no index counts as visible.
    val isVisible: (Int) -> Boolean = remember(listState) {
        { index ->
            val visibleItems = listState.layoutInfo.visibleItemsInfo
            if (visibleItems.isEmpty()) false
            else visibleItems.any { it.index == index }
        }
    }
    // Same stable-identity reason as isVisible. The Boolean picks an instant jump or an animated
    // scroll.
    val scrollToRealIndex: suspend (Int, Boolean) -> Unit = remember(listState) {
        { index, instant -> listState.focusScroll(index, instant) }
    }

    // Shares focusController with lazyFocusKeys and lazyFocusRestorer below, so all three act on
    // one focus state.
    LazyFocusEffect(
        controller = focusController,
        isVisible = isVisible,
        scrollToRealIndex = scrollToRealIndex
    )

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = headerModifier
                .fillMaxWidth()
                .height(64.dp)
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.primaryContainer),
                contentAlignment = Alignment.Center
            ) {
                // The icon is decorative; the titles beside it carry the meaning.
                Icon(
                    painter = painterResource(id = R.drawable.discord),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }
            // weight(1f) gives the titles only the width left after the icon box, so long text is
            // cut off instead of pushing the row wider.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                MarqueeText(
                    text = stringResource(R.string.remote_play_shelf),
                    modifier = Modifier.padding(start = 4.dp),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                // One ellipsized line keeps the header within its fixed 64dp height.
                Text(
                    text = stringResource(R.string.remote_play_shelf_body),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        // The caller's modifier lands on this row, not the outer Column. Focus keys are sized from
        // friends.size, so they track the list length.
        LazyRow(
            modifier = modifier
                .lazyFocusKeys(
                    focusController,
                    friends.size,
                    remember { { 1 } },
                    true
                )
                .lazyFocusRestorer(focusController),
            state = listState,
            contentPadding = PaddingValues(horizontal = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Keys are friend ids, so focus and item state follow a friend when the list reorders.
            // Compose's LazyRow throws if two friends share an id.
            itemsIndexed(friends, key = { _, item -> item.friend.id }) { realIndex, friend ->
                RemotePlayShelfItem(
                    realIndex = realIndex,
                    friend = friend,
                    friends = friends,
                    focusController = focusController,
                    focusRequester = null,
                    onExitToNav = onExitToNav,
                    onPlayGame = onPlayGame,
                    onFriendFocus = onFriendFocus
                )
            }
        }
    }
}

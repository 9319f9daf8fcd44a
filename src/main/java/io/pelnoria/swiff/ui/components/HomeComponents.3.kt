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
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Casino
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.R

@Composable
fun GameShelf(
    title: String,
    shelfId: String,
    games: List<GameEntity>,
    onItemClick: (String) -> Unit,
    onItemLongClick: (String) -> Unit,
    onActionClick: (() -> Unit)? = null,
    icon: String = "",
    description: String = "",
    subtitle: String = "",
    filters: Set<String> = emptySet(),
    sorts: Set<String> = emptySet(),
    variant: String = "card",
    countCount: Int = games.size,
    modifier: Modifier = Modifier,
    headerModifier: Modifier = Modifier,
    onMoreClick: () -> Unit = {},
) {
    // At most 8 games are passed to the row. countCount may exceed games.size when the caller
    // holds a larger total. With countCount 20 and no action button, the "more" entry appears
    // after the 8 items.
    val visibleGames = games.take(8)
    // The "more" entry is only shown when there is no header action
    val showMore = countCount > 8 && onActionClick == null

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Header Row
        Row(
            modifier =
                headerModifier
                    .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Title Area
            Row(
                modifier =
                    Modifier
                        .weight(1f)
                        .height(64.dp)
                        .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Icon
                if (icon.isNotBlank()) {
                    PlaylistIcon(
                        icon,
                        Modifier.size(48.dp)
                    )
                } else {
                    // Placeholder
                    Box(
                        modifier =
                            Modifier
                                .size(48.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(MaterialTheme.colorScheme.primaryContainer),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            Icons.Outlined.Casino,
                            null,
                            tint = MaterialTheme.colorScheme.onPrimaryContainer
                        )
                    }
                }

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    MarqueeText(
                        text = title,
                        modifier = Modifier.padding(start = 4.dp),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )

                    // Subtitle takes precedence over the description
                    val subtitleText = if (subtitle.isBlank()) description else subtitle
                    // If both subtitle and description are blank, no second line is drawn.
                    if (subtitleText.isNotBlank()) {
                        Text(
                            text = subtitleText,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }

            // When this button exists, the trailing "more" entry is suppressed.
            if (onActionClick != null) {
                FocusIconButton(
                    onClick = onActionClick
                ) {
                    Icon(Icons.Default.Add, null)
                }
            }
        }

        // This checks the passed list, not countCount. An empty list shows the placeholder text
        // even when countCount is above 8.
        if (games.isEmpty()) {
            Text(
                stringResource(R.string.nothing_here_yet),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        } else {
            // This state lives only inside the non-empty branch. If the list becomes empty and
            // then fills again, the scroll position starts over.
            val listState = rememberLazyListState()
            val focusController = rememberLazyFocusController()
            // Scrolls only as far as needed to show the focused item whole, and never scrolls when
            // it already fits. For example, offset 300, size 200 and container 400 scroll by 100.
            // An item starting at -50 scrolls back by 50. An item wider than the container at
            // offset 0 scrolls to its end, so its start is cut off.
            val rowScrollSpec = remember {
                object : BringIntoViewSpec {
                    override fun calculateScrollDistance(
                        offset: Float,
                        size: Float,
                        containerSize: Float
                    ): Float {
                        // Scroll just enough to bring the focused item fully into view
                        if (offset < 0f) return offset
                        val end = offset + size
                        if (end > containerSize) return end - containerSize
                        return 0f
                    }
                }
            }
            // An item counts as visible only when it lies entirely inside the viewport. A partly
            // clipped item, or one not laid out at all, returns false. Layout info is read when
            // the lambda is called, not when it is remembered.
            val isItemVisible: (Int) -> Boolean =
                remember(listState) {
                    { index ->
                        val info = listState.layoutInfo
                        val item = info.visibleItemsInfo.firstOrNull { it.index == index }
                        item != null &&
                                item.offset >= info.viewportStartOffset &&
                                item.offset + item.size <= info.viewportEndOffset
                    }
                }
            val scrollToItem =
                remember<suspend (Int, Boolean) -> Unit>(listState) {
                    { index, animated -> focusScroll(listState, index, animated) }
                }

            LazyFocusEffect(focusController, isItemVisible, scrollToItem)

            // The custom scroll distance applies only to focus requests inside the shelf items.
            CompositionLocalProvider(
                LocalBringIntoViewSpec provides rowScrollSpec
            ) {
                GameShelfItems(
                    modifier = modifier,
                    controller = focusController,
                    games = visibleGames,
                    showMore = showMore,
                    state = listState,
                    variant = variant,
                    onMoreClick = onMoreClick,
                    filters = filters,
                    sorts = sorts,
                    onItemClick = onItemClick,
                    onItemLongClick = onItemLongClick,
                    shelfId = shelfId
                )
            }
        }

    }
}

package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.local.entity.GameEntity

@Composable
fun GenreShelf(
    onGenreClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Shuffled once and kept by remember, so the order stays fixed across recompositions and only
    // reshuffles when the shelf leaves and re-enters composition.
    val genres = remember {
        listOf(
            "Action",
            "Adventure",
            "Arcade",
            "Puzzle",
            "Platformer",
            "Strategy",
            "Simulation",
            "Sports",
            "Racing",
            "Shooter",
            "Role-Playing",
            "Horror",
            "Comedy",
            "Educational",
            "Rhythm",
            "Fighting",
            "Point and Click",
            "Tower Defense",
            "Card",
            "Board"
        ).shuffled()
    }
    val gridState = rememberLazyGridState()
    val gridController = rememberLazyFocusController()
    // This reads the grid's current layout info at call time, so it only counts items laid out in
    // the last pass.
    val isGenreVisible = remember(gridState) { { i: Int -> gridState.layoutInfo.visibleItemsInfo.any { it.index == i } } }
    // The Boolean argument is ignored, so every scroll request animates.
    val scrollToGenre = remember<suspend (Int, Boolean) -> Unit>(gridState) { { i, _ -> gridState.animateScrollToItem(i) } }
    LazyFocusEffect(gridController, isGenreVisible, scrollToGenre)

    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start, modifier = modifier) {
        Text(
            text = stringResource(R.string.choose_a_genre),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 8.dp)
        )
        // The 208dp height fits the four fixed rows: three 8dp gaps take 24dp, which leaves 46dp
        // per row. The { 4 } passed to lazyFocusKeys matches rows = 4, so change both together.
        LazyHorizontalGrid(
            rows = GridCells.Fixed(4),
            modifier = Modifier.fillMaxWidth().height(208.dp).lazyFocusKeys(gridController, genres.size, { 4 }, true).lazyFocusRestorer(gridController),
            state = gridState,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            contentPadding = PaddingValues(horizontal = 4.dp)
        ) {
            // Genre names double as item keys, so every entry in the list must be unique, because
            // Compose lazy layouts reject duplicate keys.
            items(count = genres.size, key = { genres[it] }) { index ->
                GenreShelfItem(genres, index, onGenreClick, gridController)
            }
        }
    }
}

@Composable
private fun GameShelfRow(
    modifier: Modifier, controller: LazyFocusController,
    list: List<GameEntity>, hasTrailingItem: Boolean, state: LazyListState, title: String, onClick: () -> Unit,
    hiddenKeys: Set<String>, pinnedKeys: Set<String>, onItemClick: (String) -> Unit,
    onItemFocus: (String) -> Unit, tag: String
) {
    // One extra slot after the games when the trailing item is shown
    val itemCount = list.size + if (hasTrailingItem) 1 else 0
    // The { 1 } passed to lazyFocusKeys matches this single-row layout, as the { 4 } does for the
    // four-row genre grid.
    LazyRow(
        modifier = modifier
            .lazyFocusKeys(controller, itemCount, { 1 }, true)
            .lazyFocusRestorer(controller),
        state = state,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        contentPadding = PaddingValues(horizontal = 4.dp)
    ) {
        addGameShelfItems(
            list,
            hasTrailingItem,
            title,
            controller,
            onClick,
            hiddenKeys,
            pinnedKeys,
            onItemClick,
            onItemFocus,
            tag,
            this
        )
    }
}

private fun onGameOfTheDayEntityClick(onSelect: (Long) -> Unit, entity: GameEntity) { onSelect(entity.id) }

private fun readRemotePlayCardState(state: MutableState<Boolean>): Boolean = state.value


private fun writeRemotePlayCardState(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun onGameOfTheDayRowClick(onSelect: (Long) -> Unit, entity: GameEntity) { onSelect(entity.id) }

private fun readViewDetailsState(state: State<Boolean>): Boolean = state.value

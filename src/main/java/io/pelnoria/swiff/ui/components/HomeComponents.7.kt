package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R

// Skeleton placeholder for the game-of-the-day card: the stacked layout puts the
// details under the cover, otherwise they sit beside it.
@Composable
private fun GameOfTheDaySkeleton(stacked: Boolean, modifier: Modifier) {
    // The caller's modifier goes to the detail lines, not to the outer Column or Row.
    if (stacked) {
        Column(modifier = Modifier.padding(16.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Skeleton(modifier = Modifier.size(150.dp).clip(RoundedCornerShape(16.dp)))
            GameOfTheDaySkeletonDetails(modifier, Alignment.CenterHorizontally)
        }
    } else {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Skeleton(modifier = Modifier.size(118.dp).clip(RoundedCornerShape(16.dp)))
            // weight(1f) gives the details whatever width is left after the 118dp cover and the
            // 16dp gap.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                GameOfTheDaySkeletonDetails(modifier, Alignment.Start)
            }
        }
    }
}

// Trailing "see more" item of a game shelf.
@Composable
private fun LazyItemScope.gameShelfItem(
    onSeeMore: (String) -> Unit,
    shelfId: String,
    focusController: LazyFocusController,
    games: List<*>,
    onFocused: () -> Unit
) {
    Column(
        modifier = Modifier.width(92.dp).height(198.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The button is anchored at index games.size, one past the last game, so with five games
        // it is 5. onFocused runs only when focus arrives, not when it leaves.
        val openShelf: () -> Unit = { onSeeMore(shelfId) }
        FocusIconButton(
            onClick = openShelf,
            modifier = Modifier
                .size(56.dp)
                .then(focusController.anchor(games.size))
                .onFocusChanged { if (it.isFocused) onFocused() }
        ) {
            // The icon has no description of its own. The "see more" text below is the visible
            // label.
            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null)
        }

        Text(
            text = stringResource(R.string.see_more),
            style = MaterialTheme.typography.labelMedium,
            textAlign = TextAlign.Center
        )
    }
}

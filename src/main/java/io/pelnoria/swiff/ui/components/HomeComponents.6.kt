package io.pelnoria.swiff.ui.components

import android.content.res.Configuration
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.repository.GameShelfData

/**
 * Header for a playlist, with a centered column in portrait and icon plus text in landscape.
 */
@Composable
fun PlaylistHeader(
    data: GameShelfData,
) {
    // Orientation comes from the current configuration, so a rotation recomposes this header and
    // swaps the layout.
    val config = LocalConfiguration.current
    val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
    // Falls back to the app name when the playlist has no author
    val author = if (data.author.isBlank()) stringResource(R.string.swiff_name) else data.author

    // Anything not reported as portrait, including an undefined orientation, takes the landscape
    // branch below.
    if (isPortrait) {
        // Portrait mode: vertical layout, centered
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon is 150dp here and 118dp in landscape, where it sits beside the text.
            PlaylistIcon(data.icon, Modifier.size(150.dp))
            Text(
                text = data.title,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            )
            Text(
                text = stringResource(R.string.by_author, author),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            )
            // A blank description is skipped entirely, so no empty line or extra 8dp gap is left
            // under the author.
            if (data.description.isNotBlank()) {
                Text(
                    text = data.description,
                    maxLines = 4,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                )
            }
        }
    } else {
        // Landscape mode: horizontal layout - icon left, text right
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Playlist icon on left (smaller in landscape)
            PlaylistIcon(data.icon, Modifier.size(118.dp))

            // Text content on right
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = data.title,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = stringResource(R.string.by_author, author),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // As in portrait, a blank description adds no row; landscape allows one line fewer
                // than portrait's four.
                if (data.description.isNotBlank()) {
                    Text(
                        text = data.description,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * Content of the game-of-the-day loading skeleton.
 */
@Composable
fun gameOfTheDaySkeletonContent(
    modifier: Modifier,
    horizontal: Alignment.Horizontal,
) {
    // Shared corner shape for the thinner bars. Clipping comes after the size in each chain, so
    // the rounding follows the final bar size.
    val barCorner = RoundedCornerShape(6.dp)
    // This column ignores the caller's modifier, which is applied only to the button placeholder
    // at the end.
    Column(
        modifier =
            Modifier
                .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = horizontal,
    ) {
        // Bar widths are fractions of the column width; at 300dp they come to 96, 198, 138, 300
        // and 240dp.
        Skeleton(
            Modifier
                .fillMaxWidth(0.32f)
                .height(14.dp)
                .clip(barCorner),
        )
        // This taller 26dp bar gets an 8dp corner instead of the shared 6dp one.
        Skeleton(
            Modifier
                .fillMaxWidth(0.66f)
                .height(26.dp)
                .clip(RoundedCornerShape(8.dp)),
        )
        Skeleton(
            Modifier
                .fillMaxWidth(0.46f)
                .height(16.dp)
                .clip(barCorner),
        )
        Skeleton(
            Modifier
                .fillMaxWidth()
                .height(16.dp)
                .clip(barCorner),
        )
        Skeleton(
            Modifier
                .fillMaxWidth(0.8f)
                .height(16.dp)
                .clip(barCorner),
        )
        // Focusable placeholder for the action button.
        Skeleton(
            modifier
                .width(132.dp)
                .height(40.dp)
                .clip(RoundedCornerShape(20.dp))
                .focusable(),
        )
    }
}

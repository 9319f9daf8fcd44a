package io.pelnoria.swiff.ui.components

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.repository.FeaturedGame
import io.pelnoria.swiff.ui.theme.DarkContentTheme

// Featured game card over its screenshot backdrop; shows a skeleton while the game is null,
// a centered column in portrait and a row in landscape.
@Composable
fun GameOfTheDayCard(
    game: FeaturedGame?,
    onClick: (String) -> Unit,
    isSelected: Boolean = false,
    isDimmed: Boolean = false,
    modifier: Modifier = Modifier,
    buttonModifier: Modifier = Modifier
) {
    val db = game?.game
    // Kept as a local val so the null check below smart-casts it. The nested game can still be
    // null when the pick exists.
    val fPick = game
    val configuration = LocalConfiguration.current
    // Anything other than portrait, including an undefined orientation, takes the Row layout.
    val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn before DarkContentTheme, so its top color comes from the enclosing theme's
        // background. matchParentSize sizes it to the text layout without adding to the Box's
        // size. With no game it gets an empty URL.
        ScreenshotBackdrop(
            imageUrl = db?.screenshotUrl.orEmpty(),
            topColor = MaterialTheme.colorScheme.background,
            modifier = Modifier
                .matchParentSize()
        )

        DarkContentTheme {
            if (fPick == null) {
                GameOfTheDaySkeleton(
                    isPortrait = isPortrait,
                    buttonModifier = buttonModifier
                )
                // Returns only from the theme lambda, so the backdrop above still draws. The
                // skeleton gets buttonModifier too, so the button slot exists while loading.
                return@DarkContentTheme
            }

            // Null or blank suggestedBy shows the app name instead.
            val suggestedBy = fPick.suggestedBy.takeUnless { it.isNullOrBlank() } ?: stringResource(R.string.swiff_name)
            // A blank reason falls back to the description; a missing one to the default text.
            val displayDescription = fPick.reason?.ifBlank { db?.description.orEmpty() }
                ?: stringResource(R.string.database_ready_flash_picks)
            
            // A pick without a nested game shows this fallback title. Its artwork gets an empty
            // logo and platform.
            val title = db?.title ?: stringResource(R.string.flashpoint_database)
            val logo = db?.logoUrl.orEmpty()
            val platformName = db?.platform.orEmpty()

            // Both layouts share the same padding, with 64dp added below the status bar inset.
            if (isPortrait) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(start = 16.dp, top = 64.dp, end = 16.dp, bottom = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    GameArtwork(
                        logoUrl = logo,
                        modifier = Modifier.size(150.dp),
                        isSelected = isSelected,
                        platformName = platformName,
                        dimmed = isDimmed
                    )
                    Text(
                        text = stringResource(R.string.game_of_the_day).uppercase(),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary
                    )
                    Text(
                        text = title,
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    Text(
                        text = stringResource(R.string.suggested_by, suggestedBy),
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center
                    )
                    // Portrait allows four lines of description; the narrower landscape column
                    // allows three.
                    Text(
                        text = displayDescription,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 4
                    )
                    // The details button needs the nested game's gameId, so a pick without one has
                    // no button.
                    if (db != null) {
                        ViewDetailsButton(
                            onClick = { onClick(db.gameId) },
                            modifier = buttonModifier
                        )
                    }
                }
            } else {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(start = 16.dp, top = 64.dp, end = 16.dp, bottom = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    GameArtwork(
                        logoUrl = logo,
                        modifier = Modifier.size(118.dp),
                        isSelected = isSelected,
                        platformName = platformName,
                        dimmed = isDimmed
                    )
                    // weight(1f) lets the text take the width left beside the fixed 118dp artwork.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = stringResource(R.string.game_of_the_day).uppercase(),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.primary
                        )
                        Text(
                            text = title,
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = stringResource(R.string.suggested_by, suggestedBy),
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Text(
                            text = displayDescription,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 3
                        )
                        // Same rule as portrait: no nested game means no details button.
                        if (db != null) {
                            ViewDetailsButton(
                                onClick = { onClick(db.gameId) },
                                modifier = buttonModifier
                            )
                        }
                    }
                }
            }
        }
    }
}

/*
 * Shows a game's metadata in a card, with one labeled row for each GameEntity field that has text.
 * MetadataPanel passes each localized label and its value to Metadata. Metadata draws nothing for
 * a blank value, so empty fields take up no space.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.local.entity.GameEntity

@Composable
fun MetadataPanel(
    entity: GameEntity,
    modifier: Modifier = Modifier
) {
    // The caller's modifier applies to the card. The 16dp padding is inside it.
    Card(modifier = modifier) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The order of these calls sets the order of the rows on screen.
            Metadata(stringResource(R.string.developer), entity.developer)
            Metadata(stringResource(R.string.publisher), entity.publisher)
            Metadata(stringResource(R.string.series), entity.series)
            Metadata(stringResource(R.string.metadata_platform), entity.platform)
            Metadata(stringResource(R.string.play_mode), entity.playMode)
            Metadata(stringResource(R.string.metadata_release_date), entity.releaseDate)
            Metadata(stringResource(R.string.metadata_source), entity.source)
            Metadata(stringResource(R.string.metadata_application_path), entity.applicationPath)
            Metadata(stringResource(R.string.metadata_launch_command), entity.launchCommand)
            Metadata(stringResource(R.string.metadata_date_added), entity.dateAdded)
            Metadata(stringResource(R.string.metadata_date_modified), entity.dateModified)
            // An empty list would join to "" and be hidden anyway. This check also skips the
            // string lookup.
            if (entity.tags.isNotEmpty()) {
                Metadata(stringResource(R.string.metadata_tags), entity.tags.joinToString(", "))
            }
        }
    }
}

@Composable
private fun Metadata(label: String, value: String) {
    // isNotBlank also hides values that are only whitespace.
    if (value.isNotBlank()) {
        Column {
            // The label is drawn in the theme's primary color, above the value in body style.
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary
            )
            Text(
                text = value,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

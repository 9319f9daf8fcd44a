/*
 * Shows a list of Newgrounds medals in Compose in two forms: a clickable summary card with a
 * horizontal row of icons, and a full-screen list under a top bar with a back button. Both sort
 * the incoming list with orderedNewgroundsMedals and remember the result keyed on the list, so
 * sorting runs again only when the list changes. MedalImage and MedalListItem apply one shared
 * rule: a secret medal's icon, name, description and points stay hidden until it is unlocked, and
 * locked icons are dimmed. The full list requests initial focus and restores focus to a row, which
 * suits D-pad navigation.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.newgrounds.NewgroundsMedal
import io.pelnoria.swiff.data.newgrounds.orderedNewgroundsMedals
import io.pelnoria.swiff.ui.settings.SettingsPanel

@Composable
fun MedalsPanel(
    medals: List<NewgroundsMedal>,
    iconSize: Dp = 52.dp,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Keyed on medals, so a recomposition with an equal list reuses the sorted copy instead of
    // sorting again.
    val orderedMedals = remember(medals) { medals.orderedNewgroundsMedals() }
    val shape = RoundedCornerShape(16.dp)
    // The whole card is the only click target, because the icons inside have no click handlers, so
    // a tap anywhere on it calls onClick.
    Surface(
        modifier = modifier.fillMaxWidth().focusBorder(shape = RoundedCornerShape(16.dp)).clickable(onClick = onClick),
        shape = shape,
        tonalElevation = 1.dp,
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = stringResource(R.string.medals),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            LazyRow(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                // Every medal gets an icon here, locked ones included, each sized to iconSize
                // (52dp by default).
                items(orderedMedals) { medal ->
                    MedalImage(
                        medal = medal,
                        modifier = Modifier.size(iconSize),
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MedalsListScreen(
    medals: List<NewgroundsMedal>,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
) {
    Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(modifier = Modifier.fillMaxSize()) {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.medals)) },
                navigationIcon = {
                    FocusIconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                    }
                },
            )
            // No modifier is passed, so the list uses its defaults: it fills the space below the
            // top bar with 16dp padding.
            MedalsList(medals)
        }
    }
}

@Composable
fun MedalsList(
    medals: List<NewgroundsMedal>,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(16.dp),
) {
    val orderedMedals = remember(medals) { medals.orderedNewgroundsMedals() }
    // The requester is remembered, so the same instance stays attached to the LazyColumn across
    // recompositions.
    val listFocusRequester = remember { FocusRequester() }
    // When there are no medals, RequestInitialFocus gets null instead of an empty list, because no
    // row exists to take focus.
    RequestInitialFocus(listFocusRequester, orderedMedals.ifEmpty { null })
    // focusRestorer returns focus to the previously focused row when focus comes back into the
    // list, instead of starting at the first row.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .focusRequester(listFocusRequester)
            .focusRestorer(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // SettingsPanel gets the row's position and the total count. For five medals, the first
        // row passes (0, 5) and the last passes (4, 5).
        itemsIndexed(orderedMedals) { i, m ->
            SettingsPanel(i, orderedMedals.size) { MedalListItem(m) }
        }
    }
}

@Composable
fun MedalImage(
    medal: NewgroundsMedal,
    modifier: Modifier,
    ) {
    // A medal counts as secret only while it is locked. With secret = true and unlocked = false
    // the placeholder is shown; once it is unlocked, the real icon and name appear.
    val isSecret = medal.secret && !medal.unlocked
    // Locked icons are drawn at 38% opacity and unlocked ones at full opacity, and this applies to
    // the secret placeholder too.
    Image(
        painter =
            rememberAsyncImagePainter(
                model =
                    if (isSecret) {
                        R.drawable.ng_medal_secret
                    } else {
                        // A non-blank iconPath is used first. An empty or whitespace-only path
                        // falls back to iconUrl.
                        medal.iconPath.ifBlank { medal.iconUrl }
                    },
            ),
        contentDescription = if (isSecret) stringResource(R.string.secret_medal) else medal.name,
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .graphicsLayer(alpha = if (medal.unlocked) 1f else 0.38f),
    )
}

@Composable
private fun MedalListItem(
    medal: NewgroundsMedal,
    modifier: Modifier = Modifier,
) {
    // This is the same secret test as in MedalImage, so the text and the icon always agree on
    // whether a medal is hidden.
    val isSecret = medal.secret && !medal.unlocked
    // The title is cut to one line and the description to three, with ellipses. A hidden medal
    // shows placeholder strings, and "??" takes the place of its point value.
    ListItem(
        modifier = modifier
            .fillMaxWidth()
            .focusHighlight()
            // No-op click keeps the row focusable without a ripple.
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { }
            .padding(vertical = 8.dp),
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        headlineContent = {
            Text(
                text = if (isSecret) stringResource(R.string.secret_medal) else medal.name,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        },
        supportingContent = {
            Text(
                text = if (isSecret) stringResource(R.string.secret_medal_body) else medal.description,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        },
        leadingContent = {
            MedalImage(medal = medal, modifier = Modifier.size(40.dp))
        },
        trailingContent = {
            Text(
                text = stringResource(R.string.medal_points, if (isSecret) "??" else medal.value.toString()),
                style = MaterialTheme.typography.labelMedium,
            )
        },
    )
}

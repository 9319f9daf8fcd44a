/*
 * Renders Discord friends in two forms: a compact row of overlapping avatars with a count label,
 * and a scrollable dialog listing friends who host parties. FriendsPlayingRow caps the faces at
 * MaxFaces and sums up the rest as a "+n" badge, while its label counts the full list.
 * HostingFriendsDialog builds one panel per friend inside AppDialog. Tapping a row calls onDismiss
 * first and then passes that friend's partyId to onPartySelected. Both draw avatars through
 * DiscordAvatar.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.discord.DiscordFriend
import io.pelnoria.swiff.ui.settings.SettingsIconSlot
import io.pelnoria.swiff.ui.settings.SettingsPanel

/**
 * Diameter of each face and of the overflow badge, so every circle in the stack has the same size.
 */
private val FaceSize = 24.dp

/**
 * Upper bound on avatars drawn before the remaining friends collapse into the badge.
 */
private const val MaxFaces = 3

@Composable
internal fun FriendsPlayingRow(
    friends: List<DiscordFriend>,
    modifier: Modifier = Modifier,
) {
    // An empty list emits nothing at all, not even the label, so callers need no guard of their
    // own.
    if (friends.isEmpty()) return
    val shown = friends.take(MaxFaces)
    // With five friends, shown holds the first three and extra is 2, which gives a "+2" badge;
    // with two friends, extra is 0 and no badge appears.
    val extra = friends.size - shown.size
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Negative spacing pulls each face 8dp over its neighbour to form the overlapping stack.
        Row(
            horizontalArrangement = Arrangement.spacedBy((-8).dp),
            verticalAlignment = Alignment.Top,
        ) {
            for (friend in shown) {
                // Overlapping faces; a ring in the background colour keeps each one distinct.
                Box(
                    modifier = Modifier
                        .size(FaceSize)
                        .border(2.dp, MaterialTheme.colorScheme.background, CircleShape)
                        .padding(2.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The 2dp padding on the enclosing box keeps the avatar inside the ring
                    // instead of under it.
                    DiscordAvatar(url = friend.avatarUrl, modifier = Modifier.fillMaxSize())
                }
            }
            if (extra > 0) {
                // The badge uses the same size and ring as the faces, so it reads as the last
                // circle in the stack.
                Box(
                    modifier = Modifier
                        .size(FaceSize)
                        .border(2.dp, MaterialTheme.colorScheme.background, CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "+$extra",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        // Both the plural form and the displayed number come from the full list size, not the
        // shown count, so five friends read as five even though only three faces are drawn.
        Text(
            pluralStringResource(R.plurals.discord_friends_playing, friends.size, friends.size),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
internal fun HostingFriendsDialog(
    friends: List<DiscordFriend>,
    onPartySelected: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    AppDialog(
        title = stringResource(R.string.discord_hosting_friends),
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Default.Person, contentDescription = null) },
        fullWidthContent = true,
    ) {
        // The column itself scrolls, so a long list of friends stays inside the dialog.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(dialogPadding, 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            friends.forEachIndexed { index, friend ->
                // Each friend gets its own SettingsPanel, given its position in the list.
                SettingsPanel(index, friends.size) {
                    ListItem(
                        modifier = Modifier
                            .focusHighlight()
                            .clickable {
                                // The dialog is asked to close before the selection callback runs,
                                // so onPartySelected is called after dismissal has been requested.
                                onDismiss()
                                onPartySelected(friend.partyId)
                            },
                        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                        leadingContent = {
                            SettingsIconSlot {
                                // Unlike the faces in FriendsPlayingRow, this avatar is also given
                                // the friend's status and the slot shape.
                                DiscordAvatar(
                                    url = friend.avatarUrl,
                                    status = friend.status,
                                    size = 11.dp,
                                    shape = avatarSlotShape,
                                    modifier = Modifier.fillMaxSize(),
                                )
                            }
                        },
                        headlineContent = {
                            Text(friend.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        },
                        supportingContent = {
                            Text(stringResource(R.string.remote_play_party_size, friend.partySize, friend.partyMax))
                        },
                    )
                }
            }
        }
    }
}

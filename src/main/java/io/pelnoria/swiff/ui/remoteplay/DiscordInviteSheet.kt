/*
 * Builds a share dialog that puts a share-targets row above a list of Discord friends the user can
 * invite. DiscordInviteSheet passes both parts to AppDialog. The friend list reads the
 * repository's friends and invited flows as Compose state, so each update from the repository
 * recomposes the rows. On first composition the list clears earlier invite results and asks for a
 * fresh friend list. Clicking a row calls repository.invite. The friend's invited value (null,
 * true or false) then sets the row's supporting text, its check icon and whether it stays
 * clickable.
 */
package io.pelnoria.swiff.ui.remoteplay

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.discord.DiscordAccountRepository
import io.pelnoria.swiff.data.discord.DiscordFriend
import io.pelnoria.swiff.ui.components.AppDialog
import io.pelnoria.swiff.ui.components.DiscordAvatar
import io.pelnoria.swiff.ui.components.RequestInitialFocus
import io.pelnoria.swiff.ui.components.avatarSlotShape
import io.pelnoria.swiff.ui.components.dialogPadding
import io.pelnoria.swiff.ui.components.focusHighlight
import io.pelnoria.swiff.ui.settings.SettingsIconSlot
import io.pelnoria.swiff.ui.settings.SettingsPanel

/**
 * Share dialog: the share targets row on top and, below it, the signed-in user's
 * Discord friends; picking a friend sends them a Discord invite.
 */
@Composable
fun DiscordInviteSheet(
    repository: DiscordAccountRepository,
    message: String,
    onDismiss: () -> Unit,
) {
    // The same onDismiss is given to the share targets row as onGone, so that row can close the
    // whole dialog as well as the dialog's own dismiss action.
    AppDialog(
        title = stringResource(R.string.discord_invite_title),
        onDismiss = onDismiss,
        icon = { Icon(Icons.Default.Share, contentDescription = null) },
        scrollable = true,
        top = { ShareTargetsRow(message = message, onGone = onDismiss, modifier = Modifier.weight(1f)) },
        content = {
            DiscordFriendList(repository, Modifier.padding(horizontal = dialogPadding, vertical = 8.dp))
        },
    )
}

/** The signed-in account's friends, each invitable into the session. */
@Composable
fun DiscordFriendList(repository: DiscordAccountRepository, modifier: Modifier = Modifier) {
    // Changes to these flows recompose the list, so rows update as friends load and as invite
    // results arrive.
    val friends by repository.friends.collectAsState()
    // Map keyed by friend id; a missing key reads as null, meaning no invite has been sent to that
    // friend yet.
    val invited by repository.invited.collectAsState()
    // Text sent along with each invite.
    val message = stringResource(R.string.discord_invite_message)

    // Each open starts fresh: clear the previous invite marks and refresh the friend list.
    LaunchedEffect(Unit) { repository.forgetInvites(); repository.refreshFriends() }
    // Created once per composition of the list and attached to the Column below, so the focus
    // request targets the whole focus group.
    val focusRequester = remember { FocusRequester() }
    // The key is null while the list is empty and becomes Unit when friends first arrive, so the
    // request is tied to the list gaining rows rather than to the empty placeholder.
    RequestInitialFocus(focusRequester, key = if (friends.isNotEmpty()) Unit else null)

    Column(
        modifier = modifier
            .focusRequester(focusRequester)
            // Left/right focus moves stay inside the list.
            .focusProperties { left = FocusRequester.Cancel; right = FocusRequester.Cancel }
            .focusGroup()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // With no friends the placeholder text is the only child, because the loop below draws
        // nothing for an empty list.
        if (friends.isEmpty()) {
            Text(
                stringResource(R.string.discord_no_friends),
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // SettingsPanel receives each row's index and the total count, for example index 0 of 3
        // for the first friend.
        friends.forEachIndexed { index, friend ->
            SettingsPanel(index, friends.size) {
                // The click lambda captures this friend's id and the shared message, so each row
                // invites only its own friend.
                FriendRow(
                    friend = friend,
                    invited = invited[friend.id],
                    onClick = { repository.invite(friend.id, message) },
                )
            }
        }
    }
}

/** One friend: avatar with presence, name, and the invite result once one was sent. */
@Composable
private fun FriendRow(friend: DiscordFriend, invited: Boolean?, onClick: () -> Unit) {
    // invited decides three states. With null there is no supporting text or icon and the row is
    // clickable. With true it shows the sent text and a check, and clicking is disabled. With
    // false it shows the failed text and stays clickable, so the invite can be sent again.
    ListItem(
        headlineContent = {
            Text(friend.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        leadingContent = {
            SettingsIconSlot {
                DiscordAvatar(
                    url = friend.avatarUrl,
                    modifier = Modifier.fillMaxSize(),
                    status = friend.status,
                    size = 11.dp,
                    shape = avatarSlotShape,
                )
            }
        },
        supportingContent = invited?.let { sent ->
            {
                // Only built when invited is non-null; true picks the sent string, false the
                // failed one.
                Text(
                    stringResource(if (sent) R.string.discord_invite_sent else R.string.discord_invite_failed),
                )
            }
        },
        trailingContent = invited?.takeIf { it }?.let { { Icon(Icons.Default.Check, contentDescription = null) } },
        modifier = Modifier
            .focusHighlight()
            .clickable(enabled = invited != true, onClick = onClick),
        colors = ListItemDefaults.colors(containerColor = androidx.compose.ui.graphics.Color.Transparent),
    )
}

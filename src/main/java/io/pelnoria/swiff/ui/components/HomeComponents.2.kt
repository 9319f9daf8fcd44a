package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.state.FriendActivity

@Composable
private fun RemotePlayCard(
    activity: FriendActivity,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val friend = activity.friend
    // Tracks focus so the selection border follows the focused card.
    var expanded by remember { mutableStateOf(false) }

    // Square artwork tile with the friend's avatar and an optional party-size badge.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // onFocusChanged must come before clickable so it sees the focus that clickable brings.
        // The border is drawn before clip, so the clip does not cut it off, and clip comes before
        // clickable so the ripple keeps the rounded corners.
        Box(modifier = Modifier
            .onFocusChanged { expanded = it.isFocused }
            .aspectRatio(1f)
            .selectionBorder(expanded, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
        ) {
            // A null or blank game logo URL falls back to the friend's own game artwork.
            val cover = activity.game?.logoUrl?.takeIf { it.isNotBlank() } ?: friend.gameArtwork
            GameArtwork(url = cover, modifier = Modifier.fillMaxSize(), crossfade = false)
            // Box draws children in order, so the avatar sits on top of the artwork.
            DiscordAvatar(
                url = friend.avatarUrl,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(8.dp)
                    .size(48.dp),
                status = friend.status,
                dotSize = 14.dp,
                shape = AvatarSlotShape,
            )
            if (friend.joinable) {
                // The first padding sets the badge 6dp in from the corner. The second pads the
                // text inside the dark background.
                Text(
                    text = stringResource(R.string.remote_play_party_size, friend.partySize, friend.partyMax),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        Column(modifier = Modifier.padding(horizontal = 4.dp), verticalArrangement = Arrangement.spacedBy(1.dp), horizontalAlignment = Alignment.Start) {
            // The title also treats a blank string as missing and falls back to the friend's game
            // name.
            Text(
                text = activity.game?.title?.takeIf { it.isNotBlank() } ?: friend.gameName,
                style = MaterialTheme.typography.bodyMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                text = friend.name,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

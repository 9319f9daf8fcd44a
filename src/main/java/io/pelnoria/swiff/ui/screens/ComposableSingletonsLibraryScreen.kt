/*
 * Holds the library screen's reusable composable pieces as top-level lambda values, so callers can
 * pass them directly as slot content such as icons, titles or a container's body. Most are single
 * Material icons, some with a localized content description read from string resources at
 * composition time. boxWithConstraintsSample wraps boxWithConstraintsContent in
 * BoxWithConstraints, which supplies the maxWidth that the title check keys on. These values share
 * no state; each place they are composed keeps its own remembered state.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material.icons.automirrored.outlined.InsertDriveFile
import androidx.compose.material.icons.automirrored.outlined.PlaylistAdd
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Casino
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import io.pelnoria.swiff.R

/**
 * BoxWithConstraints is needed here because maxWidth only exists inside BoxWithConstraintsScope,
 * and the content lambda keys its remembered flag on it.
 */
val boxWithConstraintsSample: @Composable () -> Unit = @Composable {
    BoxWithConstraints(
        content = boxWithConstraintsContent
    )
}

// Shows the library title only while it fits on one line; the check is reset whenever the width changes.
val boxWithConstraintsContent: @Composable BoxWithConstraintsScope.() -> Unit
    = { val isExtended = remember(maxWidth) { mutableStateOf(true) }
                if (isExtended.value) {
                    // Example: at a maxWidth of 360dp the title fits and stays. Shrinking to 80dp
                    // creates a fresh flag set to true, so the text lays out, overflows and sets
                    // the flag to false, and the next recomposition drops the Text. Growing back
                    // to 360dp starts a new flag as true, and the title reappears.
                    val libraryString = stringResource(
                        id = R.string.nav_library
                    )
                    // Keying on the state object rebuilds this callback whenever a width change
                    // creates a new flag, so the callback never writes to a flag that has been
                    // discarded.
                    val onTextLayout: (TextLayoutResult) -> Unit = remember(isExtended) { { if (it.hasVisualOverflow) isExtended.value = false } }
                    // softWrap = false and maxLines = 1 make a too-long title overflow instead of
                    // wrapping, which is what hasVisualOverflow detects. Once hidden, the Text
                    // produces no further layouts, so the title stays hidden until maxWidth
                    // changes.
                    Text(overflow = androidx.compose.ui.text.style.TextOverflow.Clip, softWrap = false, text = libraryString, maxLines = 1, onTextLayout = onTextLayout)
                }
            }

val addCustomGameIcon: @Composable () -> Unit
    = @Composable {
                // The description comes from a string resource, so it follows the current locale
                // and configuration on each recomposition.
                Icon(
                    imageVector = androidx.compose.material.icons.Icons.Outlined.Add,
                    contentDescription = stringResource(
                        id = R.string.add_custom_game
                    )
                )
            }

val chooseRandomGameIcon: @Composable () -> Unit
    = @Composable {
                Icon(
                    imageVector = androidx.compose.material.icons.Icons.Outlined.Casino,
                    contentDescription = stringResource(
                        id = R.string.choose_random_game
                    )
                )
            }

val cancelIcon: @Composable () -> Unit
    = @Composable {
                Icon(
                    imageVector = androidx.compose.material.icons.Icons.Outlined.Close,
                    contentDescription = stringResource(
                        id = R.string.cancel
                    )
                )
            }

val addToPlaylistIcon: @Composable () -> Unit
    = @Composable {
                Icon(
                    imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Outlined.PlaylistAdd,
                    contentDescription = stringResource(
                        id = R.string.add_to_playlist
                    )
                )
            }

val deleteIcon: @Composable () -> Unit
    = @Composable {
                Icon(
                    imageVector = androidx.compose.material.icons.Icons.Outlined.Delete,
                    contentDescription = stringResource(
                        id = R.string.delete
                    )
                )
            }

val insertDriveFileIconNoDescription: @Composable () -> Unit
    = @Composable {
                // A null contentDescription gives the icon no accessibility label, so screen
                // readers skip it and any meaning has to come from nearby text.
                Icon(
                    imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Outlined.InsertDriveFile,
                    contentDescription = null
                )
            }

val addIconNoDescription: @Composable () -> Unit
    = @Composable {
                Icon(
                    imageVector = androidx.compose.material.icons.Icons.Outlined.Add,
                    contentDescription = null
                )
            }

val insertDriveFileIconAlt: @Composable () -> Unit
    = @Composable {
                Icon(
                    imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Outlined.InsertDriveFile,
                    contentDescription = null
                )
            }

val linkIcon: @Composable () -> Unit
    = @Composable {
                Icon(
                    imageVector = androidx.compose.material.icons.Icons.Outlined.Link,
                    contentDescription = null
                )
            }

val playlistAddIconNoDescription: @Composable () -> Unit
    = @Composable {
                Icon(
                    imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Outlined.PlaylistAdd,
                    contentDescription = null
                )
            }

val playlistTitleText: @Composable () -> Unit
    = @Composable {
                // This composable renders only the text, with no modifier or styling, so the slot
                // that receives it decides its typography and placement.
                Text(
                    text = stringResource(
                        id = R.string.playlist_title
                    )
                )
            }

val deleteIconNoDescription: @Composable () -> Unit
    = @Composable {
                Icon(
                    imageVector = androidx.compose.material.icons.Icons.Outlined.Delete,
                    contentDescription = null
                )
            }

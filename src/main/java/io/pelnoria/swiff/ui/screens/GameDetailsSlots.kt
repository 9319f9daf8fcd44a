/*
 * Supplies ready-made composable slot content for the game details and edit screens: top bar
 * titles, back arrows, menu and dialog icons, a centered loading view and a fixed-height list
 * spacer. Each slot is a val on a singleton object, so every read returns the same lambda instance
 * instead of building a new one during recomposition. The slots hold no state and take no
 * callbacks. Click handling, enabled flags and layout stay with the screens that pass these
 * lambdas into their own slot parameters. Several slots render identical content under different
 * names so each screen can refer to its own one.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.OpenInNew
import androidx.compose.material.icons.automirrored.outlined.PlaylistAdd
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Cast
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.FileUpload
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.OpenInBrowser
import androidx.compose.material.icons.outlined.PlaylistRemove
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.components.ExpressiveLoadingIndicator

/**
 * Shared, state-free composable lambdas (titles, icons, loaders, spacers) used by the game details screens.
 */
object GameDetailsSlots {
    /**
     * Limits the title to one line and ends it with an ellipsis when it is too wide, so a long
     * localized string cannot push the top bar's other content out of place.
     */
    internal  val gameDetailsTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.game_details), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }

    /**
     * The back arrow has a content description, so accessibility services announce it. Slots that
     * pass a null description are skipped by those services as decorative.
     */
    internal  val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
    }

    /**
     * Receives the padding from its caller, typically a scaffold's inner padding. It applies that
     * padding before filling the size, so the indicator is centered in the space left inside those
     * insets rather than in the whole window.
     */
    internal  val loadingContent: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding).fillMaxSize(), contentAlignment = Alignment.Center) {
            ExpressiveLoadingIndicator()
        }
    }

    /**
     * The LazyItemScope receiver matches the content type of a lazy list's item block, so this
     * lambda can be passed there directly. It adds 16dp of empty space wherever the list places
     * it.
     */
    internal  val endSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    /**
     * Draws the same icon and description as backIcon.
     */
    internal  val spareBackIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
    }

    /**
     * The null description makes this icon decorative to accessibility services, as with every
     * other slot here that passes null.
     */
    internal  val deleteStoredDataDialogIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Delete, contentDescription = null)
    }

    internal  val deleteSavefilesDialogIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Delete, contentDescription = null)
    }

    internal  val spareRemoveFromPlaylistIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.PlaylistRemove, contentDescription = null)
    }

    /**
     * Identical output to gameDetailsTitle, including the one-line ellipsis rule.
     */
    internal  val customGameDetailsTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.game_details), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }

    internal  val customGameLoadingBackIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
    }

    /**
     * Same layout as loadingContent: the indicator is centered within the padding that the caller
     * passes in.
     */
    internal  val customGameLoadingContent: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding).fillMaxSize(), contentAlignment = Alignment.Center) {
            ExpressiveLoadingIndicator()
        }
    }

    /**
     * Same 16dp gap as endSpacer and likewise usable directly as a lazy list item.
     */
    internal  val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    internal  val customGameBackIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
    }

    internal  val deleteGameMenuIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Delete, contentDescription = null)
    }

    internal  val deleteGameDialogIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Delete, contentDescription = null)
    }

    internal  val customGameRemoveFromPlaylistMenuIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.PlaylistRemove, contentDescription = null)
    }

    /**
     * The full-size Box centers the icon within whatever bounds the caller gives. A larger
     * container, such as a button, therefore shows the 24dp glyph in its middle instead of its
     * top-left corner.
     */
    internal  val hostingFriendsIcon: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Icon(imageVector = Icons.Outlined.Cast, contentDescription = stringResource(R.string.discord_hosting_friends))
        }
    }

    /**
     * Uses the same centering wrapper as hostingFriendsIcon, with the settings glyph and its own
     * content description.
     */
    internal  val gameSettingsIcon: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Icon(imageVector = Icons.Outlined.Settings, contentDescription = stringResource(R.string.cd_game_options))
        }
    }

    /**
     * Unlike the Edit glyph in editIcon, this one carries a description, so it is announced when
     * used without a visible label.
     */
    internal  val editGameIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Edit, contentDescription = stringResource(R.string.edit_game))
    }

    internal  val buildIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Build, contentDescription = null)
    }

    internal  val openInBrowserMenuIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.OpenInBrowser, contentDescription = null)
    }

    internal  val addShortcutMenuIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Outlined.OpenInNew, contentDescription = null)
    }

    internal  val copyLinkMenuIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Link, contentDescription = null)
    }

    internal  val checkNewgroundsUpdateMenuIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Refresh, contentDescription = null)
    }

    internal  val exportSavefilesMenuIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.FileUpload, contentDescription = null)
    }

    internal  val importSavefilesMenuIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.FileDownload, contentDescription = null)
    }

    internal  val addToPlaylistMenuIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Outlined.PlaylistAdd, contentDescription = null)
    }

    internal  val removeFromPlaylistMenuIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.PlaylistRemove, contentDescription = null)
    }

    internal  val deleteSavefilesMenuIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.DeleteSweep, contentDescription = null)
    }

    internal  val deleteStoredDataMenuIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Delete, contentDescription = null)
    }

    /**
     * This title has no line limit or overflow rule, so a long string wraps onto more lines
     * instead of being cut with an ellipsis.
     */
    internal  val editGameTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.edit_game))
    }

    internal  val editGameBackIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
    }

    /**
     * The 14dp padding sits around the glyph. This grows the icon's measured size by 28dp in each
     * direction, so a 24dp glyph occupies 52dp and appears inset inside a cover overlay or button.
     */
    internal  val changeCoverIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Edit, contentDescription = stringResource(R.string.change_cover), modifier = Modifier.padding(14.dp))
    }

    /**
     * Shows the hint and body strings as plain text with no length limit. Callers decide the
     * surrounding style, such as a field's placeholder or a dialog's body.
     */
    internal  val customProxyUrlHint: @Composable () -> Unit = {
        Text(text = stringResource(R.string.custom_proxy_url_hint))
    }

    internal  val customProxyUrlBody: @Composable () -> Unit = {
        Text(text = stringResource(R.string.custom_proxy_url_body))
    }

    /**
     * Carries the add string as its description, so an icon-only add control still gets a spoken
     * label.
     */
    internal  val addTagIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Add, contentDescription = stringResource(R.string.add))
    }

    internal  val bannerImageIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Image, contentDescription = null)
    }

    internal  val editIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Edit, contentDescription = null)
    }

    /**
     * Draws the same Delete glyph with a null description, like the other delete slots above.
     */
    internal  val spareDeleteIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Delete, contentDescription = null)
    }
}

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
object `ComposableSingletons$GameDetailsScreenKt` {
    /**
     * Limited to one line; a long translation of the title is cut with an ellipsis instead of
     * wrapping and growing taller.
     */
    internal  val `lambda$772896692`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.game_details), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }

    internal  val `lambda$1039517066`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
    }

    /**
     * Padding is applied before fillMaxSize, so the indicator is centred in the area left after
     * the scaffold insets rather than in the full screen. Swapping the order would let the
     * indicator sit under the bars.
     */
    internal  val `lambda$_1450292838`: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding).fillMaxSize(), contentAlignment = Alignment.Center) {
            ExpressiveLoadingIndicator()
        }
    }

    /**
     * A whole lazy-list item that only adds a 16dp vertical gap; it takes a slot in the list like
     * any other item.
     */
    internal  val `lambda$749945762`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    internal  val `lambda$959239695`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
    }

    /**
     * A null content description makes accessibility services skip this icon, so the control
     * holding it must supply its own label.
     */
    internal  val `lambda$_2123038385`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Delete, contentDescription = null)
    }

    internal  val `lambda$1776438022`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Delete, contentDescription = null)
    }

    internal  val `lambda$_371962809`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.PlaylistRemove, contentDescription = null)
    }

    /**
     * One line with ellipsis, matching the other title lambda, so both screens clip long titles
     * the same way.
     */
    internal  val `lambda$_1865203635`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.game_details), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }

    internal  val `lambda$_1397373917`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
    }

    /**
     * Same order as the other loading body: insets first, then fill, so the centred indicator
     * clears the scaffold bars.
     */
    internal  val `lambda$953899059`: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding).fillMaxSize(), contentAlignment = Alignment.Center) {
            ExpressiveLoadingIndicator()
        }
    }

    /**
     * Same 16dp gap item as the other list spacer; change both together to keep the two lists
     * evenly spaced.
     */
    internal  val `lambda$_1400972741`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    internal  val `lambda$1586768296`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
    }

    internal  val `lambda$_1782926966`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Delete, contentDescription = null)
    }

    internal  val `lambda$1675245387`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Delete, contentDescription = null)
    }

    internal  val `lambda$838450444`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.PlaylistRemove, contentDescription = null)
    }

    /**
     * The box fills whatever size its parent gives and centres the icon, so the glyph stays
     * centred however large that slot is.
     */
    internal  val `lambda$987359901`: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Icon(imageVector = Icons.Outlined.Cast, contentDescription = stringResource(R.string.discord_hosting_friends))
        }
    }

    /**
     * Same fill-and-centre wrapper as the hosting icon; the content description carries the
     * accessible label because no text sits beside it.
     */
    internal  val `lambda$1626201620`: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Icon(imageVector = Icons.Outlined.Settings, contentDescription = stringResource(R.string.cd_game_options))
        }
    }

    internal  val `lambda$570670444`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Edit, contentDescription = stringResource(R.string.edit_game))
    }

    /**
     * Decorative like the other null-description icons; the action's meaning has to come from text
     * next to it.
     */
    internal  val `lambda$268428415`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Build, contentDescription = null)
    }

    internal  val `lambda$1370774518`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.OpenInBrowser, contentDescription = null)
    }

    internal  val `lambda$1166530551`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Outlined.OpenInNew, contentDescription = null)
    }

    internal  val `lambda$_190236902`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Link, contentDescription = null)
    }

    internal  val `lambda$_1319930927`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Refresh, contentDescription = null)
    }

    internal  val `lambda$962286584`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.FileUpload, contentDescription = null)
    }

    internal  val `lambda$758042617`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.FileDownload, contentDescription = null)
    }

    internal  val `lambda$553798650`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Outlined.PlaylistAdd, contentDescription = null)
    }

    internal  val `lambda$1306063538`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.PlaylistRemove, contentDescription = null)
    }

    internal  val `lambda$_1524174894`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.DeleteSweep, contentDescription = null)
    }

    internal  val `lambda$349554683`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Delete, contentDescription = null)
    }

    /**
     * No line limit, unlike the details title, so a long label here wraps instead of being cut.
     */
    internal  val `lambda$_771571627`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.edit_game))
    }

    internal  val `lambda$_1039070421`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
    }

    /**
     * Padding goes inside the icon's bounds, so the 24dp glyph plus 14dp on each side yields a
     * 52dp square. The touch and visual area grows while the glyph stays the same size.
     */
    internal  val `lambda$122777544`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Edit, contentDescription = stringResource(R.string.change_cover), modifier = Modifier.padding(14.dp))
    }

    internal  val `lambda$_886720266`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.custom_proxy_url_hint))
    }

    internal  val `lambda$848617416`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.custom_proxy_url_body))
    }

    internal  val `lambda$_707808688`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Add, contentDescription = stringResource(R.string.add))
    }

    internal  val `lambda$1314927106`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Image, contentDescription = null)
    }

    internal  val `lambda$1628702331`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Edit, contentDescription = null)
    }

    internal  val `lambda$_1050456590`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Delete, contentDescription = null)
    }
}

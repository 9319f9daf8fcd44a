package io.pelnoria.swiff.ui

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.ui.graphics.vector.ImageVector
import io.pelnoria.swiff.R

/**
 * The shell's top-level destinations. [value] is the route string: Home, Library and Search are
 * the tabs of the main NavHost, Settings is a route of the overlay NavHost. [icon] is drawn while
 * the entry is not selected and [activeIcon] while it is.
 */
sealed class Route(
    val value: String,
    @StringRes val titleRes: Int,
    val icon: ImageVector?,
    val activeIcon: ImageVector?,
) {
    data object Home : Route("home", R.string.nav_home, Icons.Outlined.Home, Icons.Filled.Home)

    data object Library : Route("library", R.string.nav_library, Icons.Outlined.VideoLibrary, Icons.Filled.VideoLibrary)

    data object Search : Route("search", R.string.nav_search, Icons.Outlined.Search, Icons.Filled.Search)

    data object Settings : Route("settings", R.string.nav_settings, Icons.Outlined.Settings, Icons.Filled.Settings)
}

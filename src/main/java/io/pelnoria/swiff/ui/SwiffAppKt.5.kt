package io.pelnoria.swiff.ui

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.pelnoria.swiff.ui.screens.AboutScreen
import io.pelnoria.swiff.ui.screens.DownloadsScreen
import io.pelnoria.swiff.ui.screens.LibraryScreen
import io.pelnoria.swiff.ui.screens.LibrarySettingsScreen
import io.pelnoria.swiff.ui.screens.OnScreenLayoutsScreen
import io.pelnoria.swiff.ui.screens.PlayerRuntimeSettingsScreen
import io.pelnoria.swiff.ui.screens.RuntimeSettingsScreen
import io.pelnoria.swiff.ui.screens.SearchScreen
import io.pelnoria.swiff.ui.screens.SettingsScreen
import io.pelnoria.swiff.ui.screens.ShelfScreen
import io.pelnoria.swiff.ui.screens.TagGamesScreen
import io.pelnoria.swiff.ui.screens.UserPlaylistScreen
import io.pelnoria.swiff.ui.state.MainViewModel

// This part of the SwiffApp file holds the composable bodies that the navigation hosts
// wire to their screens.

@Composable
private fun appNavHostLambda4_0_1(
    model: MainViewModel,
    navigate: (String) -> Unit,
    overlayOpen: Boolean,
    label: String,
    onLeave: () -> Unit,
    onBack: () -> Unit,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // The library links to downloads and to settings by path, so renaming those routes means
    // updating these strings too.
    LibraryScreen(
        vm = model,
        onOpenSettings = { navigate(Route.Settings.value) },
        onOpenDownloads = { navigate("downloads") },
        onOpenDetails = { id -> navigate("details/$id") },
        onOpenCustomDetails = { id -> navigate("customDetails/$id") },
        onOpenUserPlaylist = { id -> navigate("userPlaylist/$id") },
        overlayOpen = overlayOpen,
        label = label,
        onLeave = onLeave,
    )
    // Back is only handled here while no overlay is shown.
    BackHandler(enabled = !overlayOpen, onBack = onBack)
}

@Composable
private fun appNavHostLambda4_0_2(
    model: MainViewModel,
    navigate: (String) -> Unit,
    overlayOpen: Boolean,
    onLeave: () -> Unit,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    SearchScreen(
        vm = model,
        onOpenSettings = { navigate(Route.Settings.value) },
        onOpenDownloads = { navigate("downloads") },
        onOpenDetails = { id -> navigate("details/$id") },
        onOpenCustomDetails = { id -> navigate("customDetails/$id") },
        overlayOpen = overlayOpen,
        onLeave = onLeave,
    )
}

@Composable
private fun overlayHostLambda16_0_0(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    SettingsScreen(
        vm = model,
        onBack = onBack,
        onNavigate = { route -> controller.navigate(route) },
        onAbout = { controller.navigate("about") },
        onDeveloperOptions = { controller.navigate("developerOptions") },
    )
}

@Composable
private fun overlayHostLambda16_0_1(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // Opening details from downloads pushes onto the overlay controller, so Back returns to the
    // downloads list.
    DownloadsScreen(
        vm = model,
        onBack = onBack,
        onOpenDetails = { id -> controller.navigate("details/$id") },
    )
}

@Composable
private fun overlayHostLambda16_0_14(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // The game id is passed through Uri.encode because it lands in a query value: a raw '&', '?'
    // or '/' in it would otherwise be read as part of the route itself. The edit route puts its id
    // in the path without encoding.
    OnScreenLayoutsScreen(
        vm = model,
        onBack = onBack,
        onEdit = { id -> controller.navigate("layoutEditor/$id") },
        onNew = { gameId -> controller.navigate("layoutEditor/new?gameId=${Uri.encode(gameId)}") },
    )
}

@Composable
private fun overlayHostLambda16_0_17(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    RuntimeSettingsScreen(
        vm = model,
        onBack = onBack,
        onEditDrives = { controller.navigate("customDrives") },
        onEditDualScreen = { controller.navigate("dualScreen") },
        onEditPlayer = { profileId -> controller.navigate("runtimePlayer/$profileId") },
    )
}

@Composable
private fun overlayHostLambda16_0_18(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // A missing "route" argument becomes an empty string, so the screen always receives a non-null
    // value.
    val route = entry.arguments?.getString("route").orEmpty()
    // Picking a profile navigates to another runtimePlayer entry rather than replacing this one,
    // so each selection adds a back-stack entry that Back walks through one by one.
    PlayerRuntimeSettingsScreen(
        vm = model,
        route = route,
        onBack = onBack,
        onSelectProfile = { id -> controller.navigate("runtimePlayer/$id") },
    )
}

@Composable
private fun overlayHostLambda16_0_23(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    AboutScreen(vm = model, onBack = onBack, onLicenses = { controller.navigate("licenses") })
}

@Composable
private fun overlayHostLambda16_0_4(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    LibrarySettingsScreen(
        vm = model,
        onBack = onBack,
        onOpenDataManagement = { controller.navigate("dataManagement") },
    )
}

@Composable
private fun overlayHostLambda16_0_41(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // The shelf kind comes from the "kind" route argument. As with the other argument readers
    // here, absence yields an empty string instead of null.
    val kindKey = entry.arguments?.getString("kind").orEmpty()
    ShelfScreen(
        vm = model,
        kindKey = kindKey,
        onBack = onBack,
        onOpenDetails = { id -> controller.navigate("details/$id") },
    )
}

@Composable
private fun overlayHostLambda16_0_42(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // The "playlistId" argument is read once per composition and passed as-is; an absent argument
    // reaches the screen as an empty string.
    val id = entry.arguments?.getString("playlistId").orEmpty()
    UserPlaylistScreen(
        vm = model,
        playlistId = id,
        onBack = onBack,
        onOpenDetails = { gameId ->
            overlayHostLambda16_0_42_0_0(controller, entry, gameId)
        },
        onOpenCustomDetails = { gameId ->
            overlayHostLambda16_0_42_1_0(controller, entry, gameId)
        },
        onEdit = { pid ->
            controller.navigate("userPlaylistEdit/$pid")
        },
    )
}

@Composable
private fun overlayHostLambda16_0_44(
    model: MainViewModel,
    onBack: () -> Unit,
    controller: NavHostController,
    transition: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    val tag = entry.arguments?.getString("tag").orEmpty()
    TagGamesScreen(
        vm = model,
        tag = tag,
        onBack = onBack,
        onOpenDetails = { id -> controller.navigate("details/$id") },
    )
}

package io.pelnoria.swiff.ui

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import io.pelnoria.swiff.ui.screens.HomeScreen
import io.pelnoria.swiff.ui.screens.LibraryScreen
import io.pelnoria.swiff.ui.screens.SearchScreen
import io.pelnoria.swiff.ui.state.MainViewModel
import kotlinx.coroutines.delay

/**
 * This order sets the order of the navigation items.
 */
private val mainRoutes: List<Route> = listOf(
    Route.Home,
    Route.Library,
    Route.Search,
)
private const val ScrimAnimationMillis = 160
private val NavigationItemHeight = 60.dp

@Composable
private fun AppNavigation(
    controller: NavHostController,
    backStack: State<NavBackStackEntry?>,
    isRoot: Boolean,
    isLoading: Boolean,
    drawerState: DrawerState,
    firstNavigationItemFocusRequester: FocusRequester,
    uiMode: String,
    onNavigated: () -> Unit,
) {
    // Only the exact string "tv" selects the TV layout. Any other value gets the phone layout.
    val tv = uiMode == "tv"
    // The bar dims to 0.6 while loading or while the drawer is not fully closed, including while
    // it animates.
    val alpha = animateFloatAsState(
        targetValue = if (!isLoading && drawerState.isClosed) 1f else 0.6f,
        label = "navigationAlpha",
    )
    val navigationModifier = if (tv) {
        Modifier.fillMaxWidth().systemBarsPadding().alpha(alpha.value)
    } else {
        Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.navigationBars)
            .padding(vertical = 6.dp)
            .alpha(alpha.value)
    }

    Row(
        modifier = navigationModifier,
        horizontalArrangement = if (tv) Arrangement.spacedBy(10.dp) else Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        mainRoutes.forEach { route ->
            val entry = backStack.value
            val selected = entry?.destination?.route == route.value
            // Only the item for the current route carries the focus requester. If the back stack
            // is empty or on another route, no item carries it.
            val selectedModifier =
                if (selected) Modifier.focusRequester(firstNavigationItemFocusRequester) else Modifier
            NavigationEntry(
                route = route,
                selected = selected,
                alpha = alpha.value,
                modifier = (
                    if (tv) {
                        // On TV each item fills the width at a fixed 60 dp height.
                        Modifier
                            .fillMaxWidth()
                            .height(NavigationItemHeight)
                    } else {
                        Modifier
                    }
                ).then(selectedModifier),
                onClick = {
                    val current = backStack.value?.destination?.route
                    controller.navigateMain(current, route.value)
                    onNavigated()
                },
            )
        }
    }
}

@Composable
private fun NavigationScrim(visible: Boolean) {
    var settled by remember { mutableStateOf(false) }
    // Keyed on visible, so hiding the scrim cancels a pending delay and a quick show-then-hide
    // never sets settled.
    LaunchedEffect(visible) {
        if (visible) {
            // The scrim starts fading in only after this wait, 160 ms. Hiding resets settled at
            // once, so fade-out starts without delay.
            delay(ScrimAnimationMillis.toLong())
            settled = true
        } else {
            settled = false
        }
    }
    val alpha = animateFloatAsState(
        targetValue = if (visible && settled) 0.65f else 0f,
        label = "navigationScrim",
    )

    // The Box is composed only while some alpha remains, so a fully faded scrim draws nothing and
    // covers nothing, but it stays during fade-out.
    if (alpha.value > 0f) {
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = alpha.value)))
    }
}

@Composable
private fun RouteIcon(
    route: Route,
    selected: Boolean,
) {
    val contentDescription = stringResource(route.titleRes)
    val icon =
        if (selected) {
            route.activeIcon
        } else {
            route.icon
        }

    // A route without an icon shows nothing in this slot.
    if (icon != null) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
        )
    }
}

@Composable
private fun AppNavHost(
    controller: NavHostController,
    model: MainViewModel,
    modifier: Modifier,
    onNavigate: (String) -> Unit,
    isDrawerVisible: Boolean,
    uiMode: String,
    onDrawerClose: () -> Unit,
    onDrawerOpen: () -> Unit,
    isRootDestination: Boolean,
    isLoading: Boolean,
    onHomeFocusReady: () -> Unit,
) {
    NavHost(
        navController = controller,
        startDestination = Route.Home.value,
        modifier = modifier,
        enterTransition = { mainEnterTransition() },
        exitTransition = { mainExitTransition() },
        popEnterTransition = { mainEnterTransition() },
        popExitTransition = { mainExitTransition() },
    ) {
        composable(route = Route.Home.value) {
            HomeScreen(
                model = model,
                onOpenSettings = { onNavigate(Route.Settings.value) },
                onOpenDownloads = { onNavigate("downloads") },
                onOpenDetails = { sessionKey -> onNavigate("details/$sessionKey") },
                onOpenCustomDetails = { sessionKey ->
                    onNavigate("customDetails/$sessionKey")
                },
                onOpenShelf = { shelfId -> onNavigate("shelf/$shelfId") },
                onOpenTag = { tag -> onNavigate("tag/${Uri.encode(tag)}") },
                isDrawerVisible = isDrawerVisible,
                isRootDestination = isRootDestination,
                isLoading = isLoading,
                onFocusReady = onHomeFocusReady,
            )
            // On Home, back opens the drawer while it is hidden. Once the drawer is visible, this
            // handler is disabled and back goes to other handlers.
            BackHandler(enabled = !isDrawerVisible, onBack = onDrawerOpen)
        }
        composable(route = Route.Library.value) {
            LibraryScreen(
                model = model,
                onOpenCustomDetails = { sessionKey ->
                    onNavigate("customDetails/$sessionKey")
                },
                onOpenShelf = { shelfId -> onNavigate("shelf/$shelfId") },
                onOpenTag = { tag -> onNavigate("tag/${Uri.encode(tag)}") },
                uiMode = uiMode,
                fullscreenBackActive = !isDrawerVisible,
                onOpenDrawer = onDrawerOpen,
                onCloseDrawer = onDrawerClose,
            )
        }
        composable(route = Route.Search.value) {
            SearchScreen(
                model = model,
                onOpenCustomDetails = { sessionKey ->
                    onNavigate("customDetails/$sessionKey")
                },
                fullscreenBackActive = !isDrawerVisible,
                onOpenDrawer = onDrawerOpen,
            )
        }
    }
}

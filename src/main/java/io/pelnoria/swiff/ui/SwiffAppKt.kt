package io.pelnoria.swiff.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.ui.components.ApplicationOption
import io.pelnoria.swiff.ui.components.ApplicationSelectionDialog
import io.pelnoria.swiff.ui.components.Kaomojis
import io.pelnoria.swiff.ui.screens.GamePlayerScreen
import io.pelnoria.swiff.ui.screens.LoadingScreen
import io.pelnoria.swiff.ui.state.GamePlayerViewModel
import io.pelnoria.swiff.ui.state.GamePlayerViewModelFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val OVERLAY_ROOT = "overlayRoot"

const val OverlayExitMillis = 240L

private val mainRoutes: List<Route> = listOf(Route.Home, Route.Library, Route.Search)

private val RailWidth = 80.dp

private val NavigationItemHeight = 60.dp

// Resolves a direct game launch, then shows the loading screen, the application picker or the game player.
@Composable
private fun DirectLaunchScreen(
    container: AppContainer,
    request: DirectLaunchRequest,
    onFinish: () -> Unit,
    onSettings: () -> Unit,
) {
    val context = LocalContext.current
    val resources = LocalResources.current
    val snackbarHostState = LocalSnackbarHostState.current
    val scope = rememberCoroutineScope()
    val defaultApplicationName = stringResource(R.string.main_application)
    // Every state holder is keyed on request, so a new launch request starts again from the
    // loading screen with no earlier choice kept.
    val isContentLaunch = remember(request) { mutableStateOf<Boolean?>(null) }
    val resolved = remember(request) { mutableStateOf(false) }
    val selectedApplicationId = remember(request) { mutableStateOf<String?>(null) }
    val showApplicationDialog = remember(request) { mutableStateOf(false) }
    val applicationOptions = remember(request) { mutableStateOf<List<ApplicationOption>>(emptyList()) }
    val selectedApplicationOption = remember(request) { mutableStateOf("main") }

    // Runs once per request. A null resolution means the game cannot be launched.
    LaunchedEffect(request) {
        val resolution = withContext(Dispatchers.IO) {
            resolveDirectLaunch(request, container, defaultApplicationName)
        }
        if (resolution != null) {
            isContentLaunch.value = resolution.custom
            selectedApplicationId.value = resolution.selectedApplicationId
            applicationOptions.value = resolution.applicationOptions
            // Falls back to "main" so the dialog always has an option preselected.
            selectedApplicationOption.value = resolution.selectedApplicationId ?: "main"
            showApplicationDialog.value = resolution.askApplication
            resolved.value = true
        } else {
            if (snackbarHostState != null) {
                val message = resources.getString(R.string.game_not_available, Kaomojis.sad())
                // showSnackbar suspends until the snackbar is dismissed or times out, so onFinish
                // runs only after the message has been shown.
                snackbarHostState.showSnackbar(message)
            }
            onFinish()
        }
    }

    if (!resolved.value) {
        LoadingScreen(
            message = stringResource(
                R.string.loading_game,
                stringResource(R.string.player),
            ),
        )
    } else if (showApplicationDialog.value) {
        // The loading screen stays drawn behind the dialog while the user chooses.
        LoadingScreen(
            message = stringResource(
                R.string.loading_game,
                stringResource(R.string.player),
            ),
        )
        ApplicationSelectionDialog(
            options = applicationOptions.value,
            selectedOptionId = selectedApplicationOption.value,
            false,
            onDismiss = onFinish,
            onConfirm = { optionId, applyToParentGroup ->
                scope.launch {
                    // The choice is saved before the dialog is cleared, so the player is only
                    // built once the choice is stored. Dismissing finishes without saving
                    // anything.
                    withContext(Dispatchers.IO) {
                        container.saveApplicationChoice(request.gameId, optionId, applyToParentGroup)
                    }
                    selectedApplicationId.value = optionId
                    showApplicationDialog.value = false
                }
            },
        )
    } else {
        // The factory is used only when no view model exists yet for this owner. The player is
        // reached only after resolution and any dialog choice, so the id passed here is already
        // final.
        val viewModel = viewModel<GamePlayerViewModel>(
            factory = GamePlayerViewModelFactory(
                gameId = request.gameId,
                container = container,
                isContentLaunch = isContentLaunch.value == true,
                initialApplicationId = selectedApplicationId.value,
            ),
        )
        GamePlayerScreen(
            viewModel = viewModel,
            onBack = onFinish,
            onSettings = onSettings,
            onHome = onFinish,
            0L,
        )
    }
}

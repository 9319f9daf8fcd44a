/*
 * Hosts three entry flows inside the shared AppShell theme, reading settings from the container's
 * settings repository and using fixed fallbacks until they arrive. DirectLaunchApp ties an
 * emulator view model's start and stop to its own time in composition and listens to that view
 * model for exit and layout-zone events. RemotePlayJoinApp shows a viewer keyed by its join code.
 * MainWithDirectLaunchPrompt turns an incoming URI into an "Add this game?" dialog drawn over the
 * main content, and MainContentWithDirectLaunchPrompt lays out the sidebar with an onboarding
 * overlay.
 */
package io.pelnoria.swiff.ui

import android.net.Uri
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.viewmodel.compose.viewModel
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.ui.state.MainViewModel
import io.pelnoria.swiff.ui.state.MainViewModelFactory
import kotlinx.coroutines.launch

// Not part of this app: the direct-launch / remote-play shell of another program (an emulator
// front-end), which came with the first commit in ui/SwiffApp.2.kt. EmulatorViewModel,
// EmulatorScreen, RemotePlayViewModel, RemotePlayViewerScreen, SwiffSidebarLayout,
// OnboardingScreen, MainActivity.DirectLaunchPrompt, downloadPs1Catalog and the other names it
// uses are not declared in this app, and this file is kept out of the build. This app's own
// versions of these jobs are DirectLaunchApp, RemotePlayJoinApp and SwiffAppContent in SwiffApp.kt.

@Composable
private fun DirectLaunchApp(
    container: AppContainer,
    request: DirectLaunchRequest,
    onDirectLaunchStart: () -> Unit,
    onDirectLaunchEnd: () -> Unit
) {
    // Starts as null, so every theme argument below takes its fallback until the first settings
    // value is emitted.
    val settings by container.settingsRepository.settings.collectAsState(initial = null)
    val vm: EmulatorViewModel = viewModel(
        factory = EmulatorViewModelFactory(
            container,
            request.romPath,
            request.system,
            request.nativeCoreId,
            request.title,
            request.cover,
            startAutoRetro = false
        )
    )
    // Set from layoutZoneRequests and passed to EmulatorScreen as gamepadRepositionZone; null
    // means no zone is being repositioned.
    var layoutZone by remember { mutableStateOf<String?>(null) }
    // Keyed on vm, so collection starts once per view model instance and is cancelled when this
    // composable leaves composition.
    LaunchedEffect(vm) {
        vm.exitRequests.collect { exitToBrowser ->
            layoutZone = null
            onDirectLaunchEnd()
            // When the exit does not go back to the browser, the session is started again on the
            // same view model right after onDirectLaunchEnd runs.
            if (!exitToBrowser) vm.start()
        }
    }
    LaunchedEffect(vm) {
        vm.layoutZoneRequests.collect { request -> layoutZone = request.zone }
    }
    AppShell(
        dynamicColor = settings?.dynamicColor ?: false,
        themeMode = settings?.themeMode ?: "",
        accentColor = settings?.accentColor ?: "",
        pureBlack = settings?.pureBlack ?: false,
        useSystemFont = settings?.useSystemFont ?: false
    ) {
        EmulatorScreen(
            vm = vm,
            gamepadRepositionZone = layoutZone,
            allowLaunchInputOverride = true,
            showSessionChrome = false
        )
        // Keyed on vm: on entry, onDirectLaunchStart runs before vm.start(); when the effect is
        // disposed or vm changes, the zone is cleared, onDirectLaunchEnd runs and the session is
        // stopped.
        DisposableEffect(vm) {
            onDirectLaunchStart()
            vm.start()
            onDispose {
                layoutZone = null
                onDirectLaunchEnd()
                vm.stop()
            }
        }
    }
}

@Composable
private fun RemotePlayJoinApp(
    container: AppContainer,
    joinCode: String,
    onRemotePlayJoinEnd: () -> Unit
) {
    val settings by container.settingsRepository.settings.collectAsState(initial = null)
    // Putting the join code in the key gives each code its own view model instance, so joining a
    // different code does not reuse the earlier connection.
    val vm: RemotePlayViewModel = viewModel(
        key = "remote-play-$joinCode",
        factory = RemotePlayViewModelFactory(container, joinCode)
    )
    AppShell(
        dynamicColor = settings?.dynamicColor ?: false,
        themeMode = settings?.themeMode ?: "",
        accentColor = settings?.accentColor ?: "",
        pureBlack = settings?.pureBlack ?: false,
        useSystemFont = settings?.useSystemFont ?: false
    ) {
        // Back disconnects before reporting the end, so the session is closed before the caller
        // leaves this screen.
        RemotePlayViewerScreen(
            viewModel = vm,
            onBack = {
                vm.disconnect()
                onRemotePlayJoinEnd()
            }
        )
    }
}

@Composable
private fun MainWithDirectLaunchPrompt(
    directLaunchUri: Uri?,
    directLaunchSourceName: String?,
    directLaunchTitle: String?,
    onShowCatalog: () -> Unit,
    onNavigateHome: () -> Unit,
    onDirectLaunchEnd: () -> Unit,
    vm: MainViewModel,
    container: AppContainer,
    settings: AppSettings?,
    gameCount: Int?,
    catalogChecked: Boolean,
    homeReady: Boolean,
    onTopContentPadding: (Dp) -> Unit
) {
    // Non-null only while the add dialog should be shown; every button and the dismiss handler
    // reset it to null.
    var directLaunchPrompt by remember { mutableStateOf<MainActivity.DirectLaunchPrompt?>(null) }

    // Restarts whenever any of the three inputs changes, cancelling the previous run.
    LaunchedEffect(directLaunchUri, directLaunchSourceName, directLaunchTitle) {
        // Cleared first, so a prompt left from an earlier URI disappears even if the new inputs
        // produce no prompt.
        directLaunchPrompt = null
        val uri = directLaunchUri ?: return@LaunchedEffect
        // The title falls back to the source name, e.g. a null title with source name "x.bin"
        // gives the hint "x.bin"; if both are null, no prompt is shown.
        val titleHint = directLaunchTitle ?: directLaunchSourceName ?: return@LaunchedEffect
        onShowCatalog()
        // The result is stored in the prompt and later passed as the data argument of
        // addExternalDownload.
        val data = encodeUriToByteArray(uri)
        directLaunchPrompt = MainActivity.DirectLaunchPrompt(
            title = cleanGameTitle(titleHint),
            data = data,
            sourceName = directLaunchSourceName ?: directLaunchTitle ?: titleHint,
            sourceUri = uri
        )
    }

    MainContentWithDirectLaunchPrompt(
        vm = vm,
        container = container,
        settings = settings,
        gameCount = gameCount,
        catalogChecked = catalogChecked,
        homeReady = homeReady
    )

    if (directLaunchPrompt != null) {
        // Read into a local so the button lambdas capture this prompt even after the state is
        // cleared.
        val prompt = directLaunchPrompt!!
        // A title that cleans to blank is replaced by the cleaned source name.
        val title = prompt.title.ifBlank { cleanGameTitle(prompt.sourceName) }
        // Dismissing returns home and ends the launch only when a source name exists or the title
        // is non-blank; with a null source and blank title it just closes the dialog.
        AlertDialog(
            onDismissRequest = {
                val shouldReturnHome = directLaunchSourceName != null || !directLaunchTitle.isNullOrBlank()
                directLaunchPrompt = null
                if (shouldReturnHome) {
                    onNavigateHome()
                    onDirectLaunchEnd()
                }
            },
            title = { Text("Add this game?") },
            text = { Text("Do you want to add $title to Swiff before playing?") },
            confirmButton = {
                TextButton(
                    onClick = {
                        val promptToAdd = prompt.copy(launch = true)
                        directLaunchPrompt = null
                        vm.addExternalDownload(promptToAdd.sourceName, promptToAdd.data, promptToAdd.title, true)
                        onNavigateHome()
                    }
                ) { Text("Add and play") }
            },
            dismissButton = {
                Row {
                    // Same as the confirm button, but it passes false as the last argument of
                    // addExternalDownload.
                    TextButton(
                        onClick = {
                            val promptToAdd = prompt.copy(launch = false)
                            directLaunchPrompt = null
                            vm.addExternalDownload(promptToAdd.sourceName, promptToAdd.data, promptToAdd.title, false)
                            onNavigateHome()
                        }
                    ) { Text("Add") }
                    // Unlike dismissing, Cancel always calls onDirectLaunchEnd and navigates home
                    // only under the same source-name or title condition.
                    TextButton(
                        onClick = {
                            directLaunchPrompt = null
                            val shouldReturnHome = directLaunchSourceName != null || !directLaunchTitle.isNullOrBlank()
                            onDirectLaunchEnd()
                            if (shouldReturnHome) {
                                onNavigateHome()
                            }
                        }
                    ) { Text("Cancel") }
                }
            }
        )
    }
}

@Composable
private fun MainContentWithDirectLaunchPrompt(
    vm: MainViewModel,
    container: AppContainer,
    settings: AppSettings?,
    gameCount: Int?,
    catalogChecked: Boolean,
    homeReady: Boolean
) {
    // Initial values cover the frames before the view model's flows emit.
    val showSettingsDialog by vm.showSettingsDialog.collectAsState(initial = false)
    val initialStartTab by vm.initialStartTab.collectAsState(initial = 0)

    SwiffSidebarLayout(
        vm = vm,
        container = container,
        settings = settings,
        showSettingsDialog = showSettingsDialog,
        gameCount = gameCount,
        catalogChecked = catalogChecked,
        homeReady = homeReady,
        initialStartTab = initialStartTab
    )

    // Show onboarding until it has been completed.
    val showOnboarding = settings != null && settings?.let {
        // False while settings are null, so onboarding only appears once settings have loaded and
        // show it as not done.
        !it.onboardingDone
    } ?: false

    if (showOnboarding && homeReady) {
        // The scope belongs to this branch, so when onboarding leaves composition, coroutines it
        // launched and that are still running are cancelled.
        val scope = rememberCoroutineScope()
        OnboardingScreen(
            onDownload = { scope.launch { vm.downloadPs1Catalog() } },
            onTourProgress = { scope.launch { vm.markOnboardingTourSeen() } },
            onSkipTour = { scope.launch { vm.markOnboardingTourSeen() } },
            onFinish = { scope.launch { vm.handoffOnboarding() } }
        )
    }
}

/*
 * Turns the view model's update state into dialogs and hands a downloaded update package to the
 * system installer. The collected state picks the UI: Available offers ignore or download,
 * Downloading shows progress and blocks back, and Downloaded asks to install. Idle, Checking and
 * Installing draw nothing. Before installing, the app's permission to request package installs is
 * checked; without it the per-app settings screen opens, and its result callback retries. A
 * lifecycle observer spots the return from the installer and reports it through
 * updateInstallationReturned, so the model can leave the Installing state.
 */
package io.pelnoria.swiff.ui

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.BackHandler
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.components.AppDialog
import io.pelnoria.swiff.ui.components.ConfirmationDialog
import io.pelnoria.swiff.ui.components.DialogButton
import io.pelnoria.swiff.ui.components.ExpressiveLoadingIndicator
import io.pelnoria.swiff.ui.components.RichText
import io.pelnoria.swiff.ui.components.dialogPadding
import io.pelnoria.swiff.ui.state.AppUpdateState
import io.pelnoria.swiff.ui.state.MainViewModel
import java.io.File
import kotlin.ranges.coerceIn

@Composable
fun AppUpdateDialog(model: MainViewModel) {
    val updateState by model.appUpdateState.collectAsState()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // True from the moment the installer is started until the first resume after it. It lets the
    // observer tell the installer's return apart from unrelated resumes.
    var awaitingInstallResult by remember { mutableStateOf(false) }

    // The model is marked installing and the flag is set before startActivity, so both are in
    // place before the installer pauses this screen. If the launch fails, both are undone at once,
    // because no installer will come back to clear them.
    fun launchInstaller(downloaded: AppUpdateState.Downloaded) {
        model.markUpdateInstalling()
        awaitingInstallResult = true
        val launched = launchPackageInstaller(context, downloaded.file)
        if (!launched) {
            awaitingInstallResult = false
            model.updateInstallationReturned()
        }
    }

    // Returning from the "install unknown apps" settings screen retries the install once allowed
    val installLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        (model.appUpdateState.value as? AppUpdateState.Downloaded)
            ?.takeIf { context.packageManager.canRequestPackageInstalls() }
            ?.let(::launchInstaller)
    }

    // When permission is missing, the install itself happens in installLauncher's callback. That
    // callback re-reads the current state instead of using the captured value, so nothing launches
    // if the state moved on while settings was open, or if permission is still denied.
    fun install(downloaded: AppUpdateState.Downloaded) {
        if (!context.packageManager.canRequestPackageInstalls()) {
            installLauncher.launch(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${context.packageName}")
                )
            )
        } else {
            launchInstaller(downloaded)
        }
    }

    // The observer is re-registered whenever awaitingInstallResult changes. The installer returns
    // to this screen on any outcome, so the first ON_RESUME after a pause while awaiting clears
    // the flag and tells the model the installer has closed.
    DisposableEffect(lifecycleOwner, awaitingInstallResult) {
        // Registered while not resumed (the installer already covers this screen), the next
        // ON_RESUME is the return itself.
        var pausedSinceRegistered = !lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        // Adding an observer to an already resumed lifecycle replays ON_RESUME to it at once. The
        // pause guard stops that replay from being taken for the installer's return. For example,
        // the flag turns true, the effect re-registers while resumed, the installer pauses the
        // screen, and only the resume after that reports back.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) pausedSinceRegistered = true
            if (event == Lifecycle.Event.ON_RESUME && awaitingInstallResult && pausedSinceRegistered) {
                awaitingInstallResult = false
                model.updateInstallationReturned()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Each restart of the effect removes the old observer and registers a new one with a fresh
        // pause guard, so only one observer is ever attached.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    val downloadedState = updateState as? AppUpdateState.Downloaded
    val automaticInstall = downloadedState?.automaticInstall
    val downloadedFile = downloadedState?.file
    // The effect is keyed on the auto-install flag and the file, so a new auto-install download
    // triggers it again. The request is consumed before installing, so a later restart with the
    // same state does not install a second time.
    LaunchedEffect(automaticInstall, downloadedFile) {
        if (downloadedState != null && downloadedState.automaticInstall) {
            model.consumeAutomaticUpdateInstall()
            install(downloadedState)
        }
    }

    // The empty handler swallows back presses during downloading and installing. Installing shows
    // no dialog, so this handler is the only thing consuming back in that state.
    BackHandler(
        enabled = updateState is AppUpdateState.Downloading ||
            updateState is AppUpdateState.Installing
    ) {}

    when (val state = updateState) {
        AppUpdateState.Idle, AppUpdateState.Checking -> Unit
        is AppUpdateState.Available -> AppDialog(
            title = stringResource(R.string.update_available),
            onDismiss = model::dismissAppUpdate,
            icon = { Icon(Icons.Rounded.Info, contentDescription = null) },
            content = {
                Column(
                    modifier = Modifier
                        .heightIn(max = 460.dp)
                        .padding(horizontal = dialogPadding, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // A blank release body falls back to the title. The notes scroll inside the
                    // column, which is capped at 460dp.
                    RichText(
                        text = state.release.body.ifBlank { state.release.title },
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState()),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // The error line appears under the notes only when the message is not blank.
                    if (state.error.isNotBlank()) {
                        Text(
                            text = state.error,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            },
            actions = {
                DialogButton(
                    text = stringResource(R.string.ignore_this_version),
                    onClick = { model.ignoreAppUpdate(state.release) }
                )
                DialogButton(
                    text = stringResource(R.string.install),
                    onClick = { model.downloadAppUpdate(state.release) }
                )
            }
        )

        is AppUpdateState.Downloading -> AppDialog(
            title = stringResource(R.string.downloading_update),
            onDismiss = {},
            icon = { Icon(Icons.Rounded.Refresh, contentDescription = null) },
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
            content = {
                Column(
                    modifier = Modifier.padding(horizontal = dialogPadding, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.downloading_update_version, state.release.tag),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // A total of zero or less means the size is unknown, so an indeterminate
                    // indicator is shown instead. For example, 3 MB of 12 MB gives 0.25. If bytes
                    // ever exceed the total, as with 13 of 12, the value is clamped to 1.
                    if (state.totalBytes > 0) {
                        // The lambda is remembered per Downloading value, so each progress update
                        // builds a new one that reads that update's byte counts.
                        val downloadProgress = remember(state) {
                            {
                                (state.bytes.toFloat() / state.totalBytes.toFloat()).coerceIn(0f, 1f)
                            }
                        }
                        LinearProgressIndicator(
                            progress = downloadProgress,
                            modifier = Modifier.fillMaxWidth()
                        )
                    } else ExpressiveLoadingIndicator(Modifier.align(Alignment.CenterHorizontally))
                }
            }
        )

        is AppUpdateState.Downloaded -> ConfirmationDialog(
            title = stringResource(R.string.downloaded_update),
            message = stringResource(R.string.downloaded_update_body),
            onDismiss = model::cancelDownloadedUpdate,
            confirmText = stringResource(R.string.install),
            onConfirm = { install(state) },
            icon = { Icon(Icons.Rounded.CheckCircle, contentDescription = null) }
        )

        is AppUpdateState.Installing -> Unit
    }
}

/**
 * Returns true only if every step finishes without throwing. A file outside the provider's
 * configured paths, or no activity that can handle the intent, makes runCatching return false, and
 * the caller then rolls back.
 */
private fun launchPackageInstaller(context: Context, file: File): Boolean = runCatching {
    // The authority is the package name plus ".files". It has to match a FileProvider authority
    // declared for the app, or getUriForFile throws.
    val uri = FileProvider.getUriForFile(
        context,
        context.packageName + ".files",
        file
    )
    val installIntent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/vnd.android.package-archive")
        // The URI is also put in the clip data, which is where the read-permission grant is
        // applied as well as to the intent's data.
        clipData = ClipData.newRawUri("update", uri)
        // NEW_TASK is needed because the context may not be an Activity. The read grant lets the
        // installer open the content URI without access to the app's files.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(installIntent)
}.isSuccess

package io.pelnoria.swiff.ui

import android.os.Build
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.remoteplay.LocalGameMatch
import io.pelnoria.swiff.data.remoteplay.SessionPhase
import io.pelnoria.swiff.ui.components.ConfirmationDialog
import io.pelnoria.swiff.ui.screens.GamePlayerScreen
import io.pelnoria.swiff.ui.screens.LoadingScreen
import io.pelnoria.swiff.ui.state.GamePlayerViewModel
import io.pelnoria.swiff.ui.state.GamePlayerViewModelFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

// Joins a remote play session with the stored device and Discord names, then shows a loading
// state, a confirmation dialog, or the game player.
@Composable
private fun RemotePlayJoinScreen(
    container: AppContainer,
    code: String,
    onBack: () -> Unit,
) {
    val session = container.remotePlaySession
    val activity = LocalContext.current.findActivity()
    val rp by session.state.collectAsState()
    // Every piece of state below is keyed on code, so joining a different code starts again from
    // scratch.
    val match = remember(code) { mutableStateOf<LocalGameMatch?>(null) }

    // Set once the local game match for the current hello has been resolved.
    val resolving = remember(code) { mutableStateOf(false) }

    // Bumped to retry after a recoverable failure (full / connection); the join effect and the
    // player below are keyed on it.
    val attempt = remember(code) { mutableIntStateOf(0) }

    // Connect to the host as soon as we appear.
    val joined = remember(code) { mutableStateOf(false) }
    // Reading attempt here means a retry relaunches the join effect below, because the effect is
    // keyed on it.
    val key = attempt.intValue
    LaunchedEffect(code, key) {
        // Identify this device and the signed-in Discord user so the host sees who's joining.
        // The device name is resolved fresh at join time and falls back to the model when blank.
        val settings = container.settingsRepository.settings.first()
        // ifBlank also treats a whitespace-only name as blank, so such a name is replaced by the
        // model.
        val deviceName = settings.remotePlayDisplayName.ifBlank { Build.MODEL }
        val discord = container.discordAccount.profile.value
        // If both names are blank this stays empty, and the log shows "none" instead.
        val discordName = discord.displayName.ifBlank { discord.username }
        Log.i("RemotePlay", "Joining as device=$deviceName discord=${discordName.ifBlank { "none" }} " +
            "signedIn=${discord.signedIn}")
        session.join(
            code = code,
            deviceName = deviceName,
            discordDisplayName = discord.displayName.ifBlank { discord.username },
            discordAvatarUrl = discord.avatarUrl,
        )
        // This is set only after join returns, so the ended notice cannot appear before the join
        // call has finished.
        joined.value = true
    }

    // Resolve the local game match once the host has answered. hello also gates the spinner below.
    val hello = rp.hello
    LaunchedEffect(hello) {
        // A new hello clears resolving first, so the spinner covers the gap while its match
        // resolves. A null hello leaves it cleared.
        resolving.value = false
        val h = rp.hello ?: return@LaunchedEffect
        // The lookup runs on the IO dispatcher to keep it off the main thread.
        val m = withContext(Dispatchers.IO) { resolveLocalGameMatch(container, h) }
        match.value = m
        resolving.value = true
    }

    // Stop the connection and leave when the viewer backs out, in every phase.
    BackHandler { session.stop(); onBack() }

    // Clean up the session and the activity when the screen leaves composition.
    DisposableEffect(Unit) {
        // Keyed on Unit, this runs only when the screen leaves composition, not on a retry.
        onDispose { onRemotePlayDispose(activity, session) }
    }

    // The session ended after joining → show a notice rather than leaving the spinner up forever.
    if (joined.value && rp.phase == SessionPhase.ENDED) {
        // A temporary condition can clear, so let the viewer try again; anything else only gets
        // "OK". An ending without a code counts as the host leaving.
        val retryable = rp.error == "full" || rp.error == "connection"
        val title = stringResource(R.string.remote_play_title)
        val message = stringResource(when (rp.error) {
            "no_host" -> R.string.remote_play_code_unknown
            "full" -> R.string.remote_play_code_full
            "denied" -> R.string.remote_play_notice_approval_denied
            "version" -> R.string.remote_play_notice_version_mismatch
            "connection" -> R.string.remote_play_connection_failed
            "media" -> R.string.remote_play_error_media
            "host_left", "" -> R.string.remote_play_notice_host_left
            else -> R.string.remote_play_connection_failed
        })
        // Confirm always leaves. Retry bumps attempt, which reruns the join and keys a fresh view
        // model.
        ConfirmationDialog(
            title = title,
            message = message,
            onConfirm = onBack,
            confirmText = stringResource(if (retryable) R.string.cancel else R.string.ok),
            cancelText = if (retryable) stringResource(R.string.retry) else "",
            onCancel = { attempt.intValue = attempt.intValue + 1 },
            icon = { Icon(Icons.Filled.Warning, contentDescription = null) },
        )
        // Returning here keeps both the spinner and the player out of composition while the notice
        // shows.
        return
    }

    // Wait for the host to approve the viewer and for the match to resolve; the loading label
    // follows the connection phase.
    if (hello == null || !resolving.value) {
        // Any phase other than WAITING or RECONNECTING is shown as connecting.
        val loading = when (rp.phase) {
            SessionPhase.WAITING -> stringResource(R.string.remote_play_waiting_approval)
            SessionPhase.RECONNECTING -> stringResource(R.string.remote_play_reconnecting)
            else -> stringResource(R.string.remote_play_connecting)
        }
        LoadingScreen(loading)
        return
    }

    // Play the hosted game. Keyed on attempt so a connection retry starts a fresh player state.
    val state: GamePlayerViewModel = viewModel(
        key = "remote:$code:${attempt.intValue}",
        factory = GamePlayerViewModelFactory(
            match.value?.gameId ?: "",
            container,
            match.value?.custom == true,
            hello = hello,
        ),
    )
    GamePlayerScreen(state, onBack, onBack, onBack, 0L)
}

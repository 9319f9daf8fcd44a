/*
 * Shows a dialog where the user types or pastes a remote play room code, checks the room through
 * the supplied suspend lambda, and starts joining unless the room is reported closed or full. Each
 * edit passes through normalizeRoomCode, then roomCodeFromLink turns the text into a code, or
 * null. That code enables the Join button, and both that button and the keyboard's Done action
 * call submit. A LaunchedEffect keyed on the text cancels any pending check, so a status result
 * never applies to text the user has since changed. BetaBadge draws a small pill-shaped label
 * beside the title.
 */
package io.pelnoria.swiff.ui.remoteplay

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.remoteplay.RoomStatus
import io.pelnoria.swiff.data.remoteplay.normalizeRoomCode
import io.pelnoria.swiff.data.remoteplay.roomCodeFromLink
import io.pelnoria.swiff.ui.components.AppDialog
import io.pelnoria.swiff.ui.components.AppTextField
import io.pelnoria.swiff.ui.components.DialogButton
import io.pelnoria.swiff.ui.components.dialogPadding
import io.pelnoria.swiff.ui.startRemotePlayJoin
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

@Composable
fun RemotePlayJoinDialog(roomStatus: suspend (String) -> RoomStatus?, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var joinCode by remember { mutableStateOf("") }
    // Holds a string resource id, where 0 means no hint line is shown.
    var codeHint by remember { mutableIntStateOf(0) }
    var checking by remember { mutableStateOf(false) }
    // Kept so the effect below can cancel a check that is still running when the text changes.
    var checkJob by remember { mutableStateOf<Job?>(null) }
    // Recomputed on every recomposition from the current text, and null whenever the text holds no
    // valid code, which disables Join.
    val roomCode = roomCodeFromLink(joinCode)
    // Runs on every edit. It cancels any pending check, clears the checking flag and shows the length
    // hint only for non-empty text with no valid code. Empty input shows no hint.
    LaunchedEffect(joinCode) {
        checkJob?.cancel()
        checking = false
        codeHint = if (roomCode == null && joinCode.isNotEmpty()) R.string.remote_play_code_length else 0
    }
    // Returns early without a code or while a check runs, so repeated Done presses or taps never
    // start parallel status checks.
    fun submit() {
        val code = roomCode ?: return
        if (checking) return
        checking = true
        codeHint = R.string.remote_play_code_checking
        checkJob = scope.launch {
            val status = roomStatus(code)
            // Throws if the job was cancelled while roomStatus was suspended, so a result for text
            // the user has since edited changes neither the hint nor starts a join.
            ensureActive()
            checking = false
            // A null status goes to the join branch just like an open room. Full is tested first,
            // so open=true, full=true shows the full hint, and open=false, full=false shows the
            // unknown hint.
            if (status != null && (!status.open || status.full)) {
                codeHint = if (status.full) R.string.remote_play_code_full else R.string.remote_play_code_unknown
            } else {
                onDismiss()
                // Clearing the text also changes the LaunchedEffect key, so the effect runs again
                // and resets checking and the hint for empty input.
                joinCode = ""
                codeHint = 0
                context.startRemotePlayJoin(code)
            }
        }
    }
    AppDialog(
        title = stringResource(R.string.remote_play_enter_code),
        onDismiss = onDismiss,
        icon = { Icon(Icons.Rounded.PlayArrow, contentDescription = null) },
        titleTrailing = { BetaBadge() },
        confirmButton = {
            DialogButton(stringResource(R.string.cancel), onDismiss)
            DialogButton(stringResource(R.string.remote_play_join), ::submit, enabled = roomCode != null && !checking)
        },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.padding(dialogPadding)) {
            Text(
                stringResource(R.string.remote_play_enter_code_body),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            AppTextField(
                value = joinCode,
                onValueChange = { joinCode = normalizeRoomCode(it) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text(stringResource(R.string.remote_play_enter_code)) },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    autoCorrectEnabled = false,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = { submit() }),
            )
            if (codeHint != 0) {
                // Only the two status results use the error colour, while the length and checking
                // hints stay muted.
                val isError = codeHint == R.string.remote_play_code_unknown || codeHint == R.string.remote_play_code_full
                Text(
                    stringResource(codeHint),
                    style = MaterialTheme.typography.bodySmall,
                    color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * RoundedCornerShape(50) rounds each corner by half the height, which gives the label fully
 * rounded ends.
 */
@Composable
fun BetaBadge(modifier: Modifier = Modifier) {
    Text(
        stringResource(R.string.beta),
        modifier =
            modifier.background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(50))
                .padding(horizontal = 8.dp, vertical = 2.dp),
        color = MaterialTheme.colorScheme.onPrimaryContainer,
        style = MaterialTheme.typography.labelSmall,
    )
}

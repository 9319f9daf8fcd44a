/*
 * Compose UI for a remote play session: the host starts or ends it, shares its invite code,
 * chooses open or approval-based joining, sets guest permissions, and approves, adjusts or kicks
 * guests, while a guest sees only its connection phase and a leave action. The dialog, full-screen
 * and panel entry points all read the same session.state flow and render the shared SessionBody.
 * Each keeps its own selected-peer id, which opens PermissionsDialog for that guest. Every change
 * goes straight to a RemotePlaySession method, so nothing here holds session data of its own.
 * Ending or leaving calls session.stop(), then RemotePlayService.stop(context), then the caller's
 * close callback.
 */
package io.pelnoria.swiff.ui.remoteplay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material.icons.filled.SignalCellularAlt1Bar
import androidx.compose.material.icons.filled.SignalCellularAlt2Bar
import androidx.compose.material.icons.outlined.Cast
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Mouse
import androidx.compose.material.icons.outlined.PersonRemove
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material.icons.outlined.VolumeUp
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.discord.DiscordAccountRepository
import io.pelnoria.swiff.data.remoteplay.GuestPermissions
import io.pelnoria.swiff.data.remoteplay.PeerState
import io.pelnoria.swiff.data.remoteplay.RemotePlayService
import io.pelnoria.swiff.data.remoteplay.RemotePlaySession
import io.pelnoria.swiff.data.remoteplay.SessionPhase
import io.pelnoria.swiff.data.remoteplay.SessionRole
import io.pelnoria.swiff.data.remoteplay.inviteLink
import io.pelnoria.swiff.ui.components.AppDialog
import io.pelnoria.swiff.ui.components.DialogButton
import io.pelnoria.swiff.ui.components.DiscordAvatar
import io.pelnoria.swiff.ui.components.RequestInitialFocus
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.avatarSlotShape
import io.pelnoria.swiff.ui.components.dialogPadding
import io.pelnoria.swiff.ui.components.focusBorder
import io.pelnoria.swiff.ui.components.focusHighlight
import io.pelnoria.swiff.ui.settings.SettingsIconSlot
import io.pelnoria.swiff.ui.settings.SettingsPanel
import io.pelnoria.swiff.ui.settings.SettingsSectionHeader
import io.pelnoria.swiff.ui.settings.SettingsValueItem

/**
 * Dialog entry point: the Discord invite sheet and a guest's permissions dialog replace the main
 * dialog instead of stacking on top of it, so only one dialog is composed at a time.
 */
@Composable
fun RemotePlayDialog(session: RemotePlaySession, repository: DiscordAccountRepository, compatible: Boolean, onStart: () -> Unit, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val state by session.state.collectAsState()
    // Id of the guest whose permissions dialog is open, or null when none is. Storing the id
    // rather than a PeerState means the dialog always shows the latest copy of that peer from
    // state.
    var selected by remember { mutableStateOf<String?>(null) }
    // True while the Discord invite sheet is shown; SessionBody sets it through its share action
    // when the Discord profile is signed in.
    var inviting by remember { mutableStateOf(false) }
    // Recomputed only when the session code changes, so a new code after a restart yields a new
    // link.
    val link = remember(state.code) { inviteLink(state.code) }
    // The early return skips the main dialog entirely while inviting; closing the sheet clears the
    // flag and the main dialog returns on the next recomposition.
    if (inviting) {
        DiscordInviteSheet(repository, link) { inviting = false }
        return
    }
    // If the selected guest has left the peer list, find returns null and the main dialog is drawn
    // instead, while selected keeps the stale id until another guest is tapped.
    selected?.let { id ->
        state.peers.find { it.id == id }?.let { peer ->
            PermissionsDialog(peer, { session.setPermissions(peer.id, it) }, { session.kick(peer.id) }) { selected = null }
            return
        }
    }
    // The end or leave action receives onDismiss as its stop callback, so ending the session also
    // closes the dialog.
    AppDialog(
        title = stringResource(R.string.remote_play_title),
        onDismiss = onDismiss,
        actions = { SessionButton(session, state.active, state.role, compatible, onStart, onDismiss) },
    ) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(horizontal = dialogPadding, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Here onSignIn opens the invite sheet and onSelect stores the tapped guest's id.
            SessionBody(session, repository, compatible, context, { inviting = true }) { selected = it }
        }
    }
}

/** Full-screen variant hosting the same session surface. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RemotePlayScreen(session: RemotePlaySession, repository: DiscordAccountRepository, compatible: Boolean, onStart: () -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    val state by session.state.collectAsState()
    var selected by remember { mutableStateOf<String?>(null) }
    var inviting by remember { mutableStateOf(false) }
    // Same code-keyed link as in the dialog; it feeds the invite sheet composed below.
    val link = remember(state.code) { inviteLink(state.code) }
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
    ) {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.remote_play_title)) },
                navigationIcon = {
                    FocusIconButton(onClick = onClose) {
                        Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
                    }
                },
            )
            // weight(1f) gives the scrolling body whatever height remains, which keeps the top bar
            // above it and the button row below it in place while the content scrolls.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = dialogPadding, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                SessionBody(session, repository, compatible, context, { inviting = true }) { selected = it }
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = dialogPadding, vertical = 12.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                // onClose doubles as the stop callback, so ending or leaving also closes the
                // screen.
                SessionButton(session, state.active, state.role, compatible, onStart, onClose)
            }
        }
    }
    // Unlike the dialog variant, these overlays are composed after the Surface, so the screen
    // stays drawn underneath them.
    if (inviting) {
        DiscordInviteSheet(repository, link) { inviting = false }
    }
    // A stale id whose guest has left matches no peer, and no permissions dialog is shown.
    selected?.let { id ->
        state.peers.find { it.id == id }?.let { peer ->
            PermissionsDialog(peer, { session.setPermissions(peer.id, it) }, { session.kick(peer.id) }) { selected = null }
        }
    }
}

/** Full-width session action (start/end/leave); greyed while it can't be used. */
@Composable
fun RemotePlaySessionButton(session: RemotePlaySession, canStart: Boolean, onStart: () -> Unit, onStop: () -> Unit) {
    val context = LocalContext.current
    val state by session.state.collectAsState()
    val active = state.active
    val opening = state.phase == SessionPhase.OPENING
    // Enabled when the session is active or canStart is true, and never while OPENING. For
    // example, inactive with canStart false gives false, and active while opening also gives
    // false.
    val enabled = !(!active && !canStart) && !opening
    val interaction = remember { MutableInteractionSource() }
    // The error color marks the end or leave action; primary marks start. Disabled text uses
    // onSurface at 0.38 alpha instead.
    val tint = if (active) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
    val initialFocus = remember { FocusRequester() }
    // The key is Unit only while the button offers an enabled start, and null otherwise, so
    // RequestInitialFocus sees a new key whenever the session starts, stops or becomes startable.
    RequestInitialFocus(initialFocus, key = if (enabled && !active) Unit else null)
    SettingsPanel(index = 0, count = 1) {
        // The headline reads end for an active host, leave for any other active role, and start
        // when inactive. A tap on an active session stops the session and the service before
        // onStop; otherwise it only calls onStart.
        ListItem(
            headlineContent = { Text(stringResource(if (active && state.role == SessionRole.HOST) R.string.remote_play_end_session else if (active) R.string.remote_play_leave_session else R.string.remote_play_start_session), maxLines = 1, overflow = TextOverflow.Ellipsis) },
            leadingContent = {
                SettingsIconSlot(tint = tint) {
                    // While the session is opening, the spinner takes the icon's place and the
                    // item is disabled.
                    if (opening) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    } else {
                        Icon(imageVector = if (active) Icons.Outlined.Close else Icons.Outlined.Cast, contentDescription = null)
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(initialFocus)
                .focusHighlight()
                .clickable(interactionSource = interaction, indication = null, enabled = enabled) { if (active) { session.stop(); RemotePlayService.stop(context); onStop() } else onStart() }
                .focusable(enabled = enabled, interactionSource = interaction),
            colors = ListItemDefaults.colors(
                containerColor = Color.Transparent,
                headlineColor = if (enabled) tint else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
            ),
        )
    }
}

/**
 * Renders one of three bodies: an explanation when inactive, a phase label for an active non-host,
 * or the full host controls. It collects state itself, so its callers pass no state.
 */
@Composable
private fun ColumnScope.SessionBody(session: RemotePlaySession, repository: DiscordAccountRepository, compatible: Boolean, context: Context, onSignIn: () -> Unit, onSelect: (String) -> Unit) {
    val state by session.state.collectAsState()
    val link = remember(state.code) { inviteLink(state.code) }
    // The Discord profile decides whether sharing goes to the invite sheet or to the system share
    // chooser.
    val profile by repository.profile.collectAsState()
    if (!state.active) {
        // Chooses the incompatibility text when compatible is false; otherwise it shows the normal
        // explanation.
        Text(stringResource(if (compatible) R.string.remote_play_body else R.string.remote_play_incompatible), modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The code a session ended with; the join screen shows a guest's own.
        if (state.error.isNotBlank()) Text(stringResource(if (state.error == "media") R.string.remote_play_error_media else R.string.remote_play_connection_failed), modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
        return
    }
    // Any role other than HOST, including a null role, gets only the current phase label.
    if (state.role != SessionRole.HOST) {
        Text(stringResource(phaseLabel(state.phase)), modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        return
    }
    // A signed-in host goes to onSignIn, which opens the invite sheet in the dialog and screen and
    // is the caller's handler in the panel. Otherwise the link goes to the system share chooser,
    // titled with the share string.
    val onShare = { if (profile.signedIn) onSignIn() else shareText(context, link, context.getString(R.string.remote_play_share)) }
    val clipboard = LocalClipboardManager.current
    // Android 13 (TIRAMISU) and later show their own clipboard confirmation, so the toast appears
    // only on older versions. The trailing Unit makes the lambda's type () -> Unit.
    val onCopy = { clipboard.setText(AnnotatedString(link)); if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) Toast.makeText(context, R.string.remote_play_link_copied, Toast.LENGTH_SHORT).show(); Unit }
    // The index and count tell SettingsPanel where the item sits in its group; the invite and
    // join-mode items form one group of two.
    SettingsPanel(index = 0, count = 2) {
        // Tapping the row copies the link, while the trailing share icon calls onShare.
        SettingsValueItem(title = stringResource(R.string.remote_play_invite), value = state.code, icon = { Icon(imageVector = Icons.Outlined.Link, contentDescription = null) }, onClick = onCopy, trailingIcon = Icons.Outlined.Share, trailingIconContentDescription = stringResource(R.string.remote_play_share), onIconClick = onShare)
    }
    SettingsPanel(index = 1, count = 2) {
        // Each tap sends the opposite mode, so an open session becomes approval-required and back
        // again.
        SettingsValueItem(title = stringResource(R.string.remote_play_join_mode), value = stringResource(if (state.approval) R.string.remote_play_join_approval else R.string.remote_play_join_open), icon = { Icon(imageVector = if (state.approval) Icons.Outlined.Lock else Icons.Outlined.Public, contentDescription = null) }, onClick = { session.setJoinMode(!state.approval) })
    }
    SettingsSectionHeader(title = stringResource(R.string.remote_play_permissions))
    SettingsPanel(index = 0, count = 1) {
        // These are the session-wide defaults; per-guest changes go through setPermissions in
        // PermissionsDialog instead.
        PermissionButtons(state.permissions) { permissions -> session.setSessionPermissions(permissions) }
    }
    if (state.audioError.isNotBlank()) {
        Text(stringResource(R.string.remote_play_audio_unavailable), modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
    }
    SettingsSectionHeader(title = stringResource(R.string.remote_play_guests))
    // With no peers only this text appears, because the forEach below then draws nothing.
    if (state.peers.isEmpty()) {
        Text(stringResource(R.string.remote_play_no_guests), modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // Each guest gets its own panel, positioned by its index within the full peer list.
    state.peers.forEachIndexed { index, peer ->
        SettingsPanel(index = index, count = state.peers.size) {
            // The allow and deny buttons call approve with true or false; tapping an approved
            // guest selects it for the permissions dialog.
            GuestRow(peer, { approved -> session.approve(peer.id, approved) }) { onSelect(peer.id) }
        }
    }
}

/**
 * active and role come from the caller's read of state, while phase comes from this function's own
 * collection. OPENING takes precedence, so a spinner shows even when the session is active.
 */
@Composable
private fun SessionButton(session: RemotePlaySession, active: Boolean, role: SessionRole?, compatible: Boolean, onStart: () -> Unit, onStop: () -> Unit) {
    val context = LocalContext.current
    val state by session.state.collectAsState()
    when {
        state.phase == SessionPhase.OPENING -> CircularProgressIndicator(modifier = Modifier.padding(horizontal = 16.dp).size(24.dp), strokeWidth = 2.dp)
        // Stops the session first, then the service, then runs onStop, which closes the dialog or
        // screen.
        active -> DialogButton(stringResource(if (role == SessionRole.HOST) R.string.remote_play_end_session else R.string.remote_play_leave_session)) { session.stop(); RemotePlayService.stop(context); onStop() }
        else -> DialogButton(stringResource(R.string.remote_play_start_session), enabled = compatible, onClick = onStart)
    }
}

@Composable
private fun PermissionButtons(permissions: GuestPermissions, onChange: (GuestPermissions) -> Unit) {
    // One row of four equal-width columns, one for each permission slot.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A tap sends a new GuestPermissions with only that slot's flag flipped. The caller
        // decides whether it applies session-wide or to one guest. The slot list has a fixed
        // length and order, so each remembered interaction source stays tied to the same slot.
        permissionSlots(permissions).forEach { slot ->
            val interaction = remember { MutableInteractionSource() }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .focusBorder()
                    .clickable(interactionSource = interaction, indication = null) { onChange(slot.toggle(permissions)) }
                    .padding(vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                val grantedTint = MaterialTheme.colorScheme.primary
                // A granted slot uses the primary tint and a denied one the error color, and the
                // label follows the same split.
                val tint = if (slot.granted) grantedTint else MaterialTheme.colorScheme.error
                Icon(imageVector = slot.icon, contentDescription = null, tint = tint)
                Text(stringResource(slot.titleRes), style = MaterialTheme.typography.labelMedium, textAlign = TextAlign.Center, maxLines = 2, color = if (slot.granted) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.error)
            }
        }
    }
}

@Composable
private fun SignalIcon(state: PeerState) {
    // Reconnecting and waiting show one bar, degraded shows two, and every other phase shows full
    // strength.
    val strength = when (state.phase) {
        SessionPhase.RECONNECTING, SessionPhase.WAITING -> Icons.Filled.SignalCellularAlt1Bar
        SessionPhase.DEGRADED -> Icons.Filled.SignalCellularAlt2Bar
        else -> Icons.Filled.SignalCellularAlt
    }
    val grantedTint = SignalGood
    // The tint follows the same split: error for one bar, SignalWarning for two, SignalGood
    // otherwise.
    val tint = when (state.phase) {
        SessionPhase.RECONNECTING, SessionPhase.WAITING -> MaterialTheme.colorScheme.error
        SessionPhase.DEGRADED -> SignalWarning
        else -> grantedTint
    }
    // The phase label serves as the content description, so the signal state is announced rather
    // than shown by color alone.
    Icon(imageVector = strength, contentDescription = stringResource(phaseLabel(state.phase)), modifier = Modifier.size(18.dp), tint = tint)
}

/**
 * The title falls back to displayName when discordName is blank. OK only dismisses, because each
 * permission tap is already sent to the session as it happens.
 */
@Composable
private fun PermissionsDialog(state: PeerState, onPermissionsChange: (GuestPermissions) -> Unit, onKick: () -> Unit, onDismiss: () -> Unit) {
    AppDialog(
        title = state.discordName.ifBlank { state.displayName },
        onDismiss = onDismiss,
        actions = { DialogButton(stringResource(android.R.string.ok)) { onDismiss() } },
    ) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(horizontal = dialogPadding, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            SettingsPanel(index = 0, count = 2) {
                PermissionButtons(state.permissions, onPermissionsChange)
            }
            SettingsPanel(index = 1, count = 2) {
                // Kicking calls onKick and then onDismiss, so the dialog closes at once without
                // waiting for the peer list to drop the guest.
                ListItem(
                    headlineContent = { Text(stringResource(R.string.remote_play_kick), overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1) },
                    modifier = Modifier.focusHighlight().clickable { onKick(); onDismiss() },
                    leadingContent = { Icon(imageVector = Icons.Outlined.PersonRemove, contentDescription = null) },
                    colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                )
            }
        }
    }
}

/**
 * A guest that is not yet approved gets deny and allow buttons and no click handler, so its
 * permissions dialog cannot open before approval.
 */
@Composable
private fun GuestRow(state: PeerState, onApproval: (Boolean) -> Unit, onClick: () -> Unit) {
    if (!state.approved) {
        ListItem(
            headlineContent = { Text(state.discordName.ifBlank { state.displayName }) },
            supportingContent = { Text(stringResource(R.string.remote_play_waiting)) },
            leadingContent = { GuestAvatar(state) },
            trailingContent = {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    DialogButton(stringResource(R.string.remote_play_deny)) { onApproval(false) }
                    DialogButton(stringResource(R.string.remote_play_allow)) { onApproval(true) }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        )
        return
    }
    // For an approved guest, the headline pairs the name with its signal icon, and the supporting
    // row shows each permission: granted in onSurfaceVariant, denied in the error color.
    ListItem(
        headlineContent = { Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) { Text(state.discordName.ifBlank { state.displayName }); SignalIcon(state) } },
        supportingContent = { Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) { permissionSlots(state.permissions).forEach { slot -> Icon(imageVector = slot.icon, contentDescription = stringResource(slot.titleRes), modifier = Modifier.size(16.dp), tint = if (slot.granted) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.error) } } },
        leadingContent = { GuestAvatar(state) },
        modifier = Modifier.focusHighlight().clickable(onClick = onClick),
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}

@Composable
private fun GuestAvatar(state: PeerState) {
    SettingsIconSlot {
        // A blank avatarUrl falls back to the generic group icon.
        if (state.avatarUrl.isNotBlank()) DiscordAvatar(url = state.avatarUrl, modifier = Modifier.fillMaxSize(), shape = avatarSlotShape) else Icon(imageVector = Icons.Outlined.Group, contentDescription = null)
    }
}

/** One toggleable guest permission, in the order keyboard, mouse, video, audio. */
private fun permissionSlots(permissions: GuestPermissions): List<PermissionSlot> = listOf(
    PermissionSlot(R.string.remote_play_allow_keyboard, Icons.Outlined.Keyboard, permissions.keyboard) { it.copy(keyboard = !it.keyboard) },
    PermissionSlot(R.string.remote_play_allow_mouse, Icons.Outlined.Mouse, permissions.mouse) { it.copy(mouse = !it.mouse) },
    PermissionSlot(R.string.remote_play_allow_video, Icons.Outlined.Videocam, permissions.video) { it.copy(video = !it.video) },
    PermissionSlot(R.string.remote_play_allow_audio, Icons.Outlined.VolumeUp, permissions.audio) { it.copy(audio = !it.audio) },
)

/**
 * Any phase not listed, such as OPENING, is labelled as connecting.
 */
private fun phaseLabel(phase: SessionPhase): Int = when (phase) {
    SessionPhase.RECONNECTING -> R.string.remote_play_state_reconnecting
    SessionPhase.WAITING -> R.string.remote_play_state_pending
    SessionPhase.DEGRADED -> R.string.remote_play_state_degraded
    SessionPhase.ACTIVE -> R.string.remote_play_state_active
    else -> R.string.remote_play_state_connecting
}

private fun shareText(context: Context, text: String, title: String) {
    // Sends the text as text/plain inside a chooser, so the user picks the target app each time.
    launchShare(context, Intent.createChooser(Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text) }, title))
}

/** Starts [intent]; from a non-activity context as a new task. Does nothing when no app can take it. */
private fun launchShare(context: Context, intent: Intent) {
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // runCatching discards any exception thrown by startActivity, not only a missing handler.
    runCatching { context.startActivity(intent) }
}

/** A guest permission: its label, icon, whether it is granted, and how a tap flips it. */
private class PermissionSlot(
    @StringRes val titleRes: Int,
    val icon: ImageVector,
    val granted: Boolean,
    val toggle: (GuestPermissions) -> GuestPermissions,
)

/**
 * Tint for a guest at full signal.
 */
private val SignalGood = Color(0xFF43A047)
/**
 * Tint for a guest in the DEGRADED phase.
 */
private val SignalWarning = Color(0xFFFFC107)

/** The host's Remote Play configuration as a scrollable panel without a dialog frame. */
@Composable
fun RemotePlayPanel(session: RemotePlaySession, repository: DiscordAccountRepository, compatible: Boolean, onStart: () -> Unit, onSignIn: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val state by session.state.collectAsState()
    var selected by remember { mutableStateOf<String?>(null) }
    /**
     * Resolved on every recomposition, so it is null when nothing is selected or the selected
     * guest has left, and then no dialog is shown.
     */
    val guest = selected?.let { id -> state.peers.find { it.id == id } }
    val initialFocus = remember { FocusRequester() }
    /**
     * Keyed on state.active, so the key changes each time the session starts or ends.
     */
    RequestInitialFocus(initialFocus, key = state.active)
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Cancelling left and right focus moves keeps D-pad focus from leaving the column
        // sideways, while focusGroup treats the column's items as one focus group.
        Column(
            modifier = Modifier.fillMaxSize().focusRequester(initialFocus).focusProperties { left = FocusRequester.Cancel; right = FocusRequester.Cancel }.focusGroup().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // onStop is empty because the panel stays in place after the session ends.
            RemotePlaySessionButton(session, compatible, onStart) {}
            SessionBody(session, repository, compatible, context, onSignIn) { selected = it }
        }
        // The permissions dialog is composed inside the Box after the column, so the panel stays
        // drawn underneath it.
        guest?.let { peer ->
            PermissionsDialog(peer, { session.setPermissions(peer.id, it) }, { session.kick(peer.id) }) { selected = null }
        }
    }
}

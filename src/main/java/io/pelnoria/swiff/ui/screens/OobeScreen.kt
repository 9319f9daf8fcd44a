package io.pelnoria.swiff.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.components.ExpressiveLoadingIndicator
import io.pelnoria.swiff.ui.components.RequestInitialFocus
import io.pelnoria.swiff.ui.state.MainViewModel

/**
 * First run: a welcome page, the notification permission (Android 13 and later, while it is not
 * granted) and the catalog database. [catalogGameCount] is the number of catalog games already
 * stored (-1 while unknown); with games present the database page only offers to finish.
 * Downloading runs [MainViewModel.acceptAndSync] and shows its progress; finishing or skipping
 * runs [MainViewModel.finishOnboarding], which ends the onboarding.
 */
@Composable
fun OobeScreen(model: MainViewModel, catalogGameCount: Int) {
    val context = LocalContext.current
    var step by rememberSaveable { mutableStateOf(OobeStep.WELCOME) }
    val syncing by model.syncing.collectAsState()
    val syncMessage by model.syncMessage.collectAsState()
    val syncError by model.syncError.collectAsState()
    // Set once a download was started here, so its result is shown instead of the offer.
    var syncStarted by rememberSaveable { mutableStateOf(false) }
    val needsNotificationPermission = remember(context) {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
    }
    // Granted or not, the answer moves on to the database.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        step = OobeStep.DATABASE
    }

    when (step) {
        OobeStep.WELCOME -> OobePage(
            icon = null,
            title = stringResource(R.string.swiff_name),
            body = stringResource(R.string.oobe_welcome_body),
        ) {
            Button(
                onClick = { step = if (needsNotificationPermission) OobeStep.PERMISSIONS else OobeStep.DATABASE },
                modifier = Modifier.focusRequester(it),
            ) {
                Text(stringResource(R.string.oobe_get_started))
                Spacer(Modifier.width(ButtonDefaults.IconSpacing))
                Icon(Icons.AutoMirrored.Filled.ArrowForward, null)
            }
        }

        OobeStep.PERMISSIONS -> OobePage(
            icon = Icons.Default.Notifications,
            title = stringResource(R.string.oobe_notifications_title),
            body = stringResource(R.string.oobe_notifications_body),
        ) {
            TextButton(onClick = { step = OobeStep.DATABASE }) {
                Text(stringResource(R.string.skip))
            }
            Button(
                onClick = { permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS) },
                modifier = Modifier.focusRequester(it),
            ) {
                Text(stringResource(R.string.oobe_notifications_allow))
                Spacer(Modifier.width(ButtonDefaults.IconSpacing))
                Icon(Icons.Default.Notifications, null)
            }
        }

        else -> OobePage(
            icon = Icons.Default.Download,
            title = stringResource(R.string.oobe_database_title),
            body = when {
                syncStarted && syncError.isNotBlank() -> syncError
                syncStarted && syncMessage.isNotBlank() -> syncMessage
                else -> stringResource(R.string.oobe_database_body)
            },
            busy = syncing,
        ) {
            when {
                syncing -> Unit
                catalogGameCount > 0 -> Button(onClick = model::finishOnboarding, modifier = Modifier.focusRequester(it)) {
                    Text(stringResource(R.string.finish))
                }
                else -> {
                    TextButton(onClick = model::finishOnboarding) {
                        Text(stringResource(R.string.skip))
                    }
                    Button(
                        onClick = {
                            syncStarted = true
                            model.clearDatabaseSetupError()
                            model.acceptAndSync()
                        },
                        modifier = Modifier.focusRequester(it),
                    ) {
                        Icon(Icons.Default.Download, null)
                        Spacer(Modifier.width(8.dp))
                        Text(stringResource(R.string.oobe_download_database))
                    }
                }
            }
        }
    }
}

/**
 * One onboarding page: an optional icon, a title, a body and a row of [actions]; the action that
 * takes the focus requester passed to [actions] gets the initial focus. [busy] shows a loading
 * indicator above the actions.
 */
@Composable
private fun OobePage(
    icon: ImageVector?,
    title: String,
    body: String,
    busy: Boolean = false,
    actions: @Composable RowScope.(FocusRequester) -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    // No request while busy: no action holds the requester then.
    RequestInitialFocus(focusRequester, if (busy) null else "$title\n$body")
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (icon != null) {
                Icon(icon, null, Modifier.size(48.dp), tint = MaterialTheme.colorScheme.primary)
            }
            Text(title, style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center)
            Text(body, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
            if (busy) ExpressiveLoadingIndicator()
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth(),
            ) {
                actions(focusRequester)
            }
        }
    }
}

package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.components.AppDialog
import io.pelnoria.swiff.ui.components.DialogButton
import io.pelnoria.swiff.ui.settings.GlobalSettingsPage
import io.pelnoria.swiff.ui.settings.SETTINGS_REMOTE_PLAY
import io.pelnoria.swiff.ui.settings.SettingsValueItem
import io.pelnoria.swiff.ui.state.MainViewModel

/** The remote play settings page ("settingsRemotePlay"). */
@Composable
fun RemotePlaySettingsScreen(model: MainViewModel, onBack: () -> Unit) {
    var editName by remember { mutableStateOf<String?>(null) }
    GlobalSettingsPage(
        categoryId = SETTINGS_REMOTE_PLAY,
        model = model,
        onBack = onBack,
        customSettings = mapOf(
            // The name guests see for this host.
            "remotePlayDisplayName" to { s ->
                val name = s.general?.remotePlayDisplayName.orEmpty()
                SettingsValueItem(
                    title = stringResource(R.string.remote_play_display_name),
                    value = name,
                    icon = { Icon(Icons.Outlined.Badge, null) },
                    onClick = { editName = name },
                )
            },
        ),
    )
    editName?.let { current ->
        AppDialog(
            title = stringResource(R.string.remote_play_display_name),
            onDismiss = { editName = null },
            buttons = {
                DialogButton(stringResource(R.string.cancel), { editName = null })
                DialogButton(stringResource(R.string.save), {
                    model.setRemotePlayDisplayName(current.trim())
                    editName = null
                })
            },
        ) {
            OutlinedTextField(
                value = current,
                onValueChange = { editName = it },
                singleLine = true,
                label = { Text(stringResource(R.string.remote_play_display_name)) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

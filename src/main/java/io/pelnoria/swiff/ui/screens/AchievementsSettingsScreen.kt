package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.components.ConfirmationDialog
import io.pelnoria.swiff.ui.settings.GlobalSettingsPage
import io.pelnoria.swiff.ui.settings.SETTINGS_NEWGROUNDS
import io.pelnoria.swiff.ui.settings.SettingsValueItem
import io.pelnoria.swiff.ui.state.MainViewModel

/** The Newgrounds settings page ("settingsAchievements"). */
@Composable
fun AchievementsSettingsScreen(model: MainViewModel, onBack: () -> Unit) {
    val loggedIn by model.newgroundsLoggedIn.collectAsState()
    val accountName by model.newgroundsAccountName.collectAsState()
    var confirmLogout by remember { mutableStateOf(false) }
    GlobalSettingsPage(
        categoryId = SETTINGS_NEWGROUNDS,
        model = model,
        onBack = onBack,
        customSettings = mapOf(
            // The signed-in account; signing in happens where a game asks for it.
            "newgroundsAccount" to { _ ->
                if (loggedIn) {
                    SettingsValueItem(
                        title = stringResource(R.string.newgrounds),
                        value = accountName,
                        icon = { Icon(painterResource(R.drawable.newgrounds_logo), null, Modifier.size(24.dp)) },
                        onClick = { confirmLogout = true },
                    )
                }
            },
        ),
    )
    if (confirmLogout) {
        ConfirmationDialog(
            title = stringResource(R.string.newgrounds_logout),
            onDismiss = { confirmLogout = false },
            confirmText = stringResource(R.string.newgrounds_logout),
            onConfirm = {
                confirmLogout = false
                model.logoutNewgrounds()
            },
        )
    }
}

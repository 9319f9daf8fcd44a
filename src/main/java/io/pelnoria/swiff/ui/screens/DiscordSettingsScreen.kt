package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.settings.GlobalSettingsPage
import io.pelnoria.swiff.ui.settings.SETTINGS_DISCORD
import io.pelnoria.swiff.ui.settings.SettingsValueItem
import io.pelnoria.swiff.ui.state.MainViewModel

/** The Discord settings page ("settingsDiscord"): the account, rich presence and invites. */
@Composable
fun DiscordSettingsScreen(model: MainViewModel, onBack: () -> Unit) {
    val profile by model.discordProfile.collectAsState()
    val busy by model.discordBusy.collectAsState()
    val error by model.discordError.collectAsState()
    GlobalSettingsPage(
        categoryId = SETTINGS_DISCORD,
        model = model,
        onBack = onBack,
        customSettings = mapOf(
            "discordAccount" to { _ ->
                SettingsValueItem(
                    title = stringResource(R.string.discord),
                    value = if (profile.signedIn) {
                        profile.displayName.ifBlank { profile.username }
                    } else {
                        stringResource(R.string.discord_sign_in)
                    },
                    icon = { Icon(painterResource(R.drawable.discord), null, Modifier.size(24.dp)) },
                    enabled = !busy,
                    supportingText = error,
                    onClick = {
                        model.dismissDiscordError()
                        if (profile.signedIn) model.signOutDiscord() else model.signInDiscord()
                    },
                )
            },
        ),
    )
}

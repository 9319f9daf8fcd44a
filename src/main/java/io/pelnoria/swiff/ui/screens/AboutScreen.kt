/*
 * Builds the About page: a settings scaffold whose lazy list holds two panels, one naming the app
 * with its installed version and one that opens the licences through onLicenses. The version comes
 * from the package manager during composition. Any failure there, or a missing version name,
 * becomes an empty string rather than an exception, so the row then shows no description. Back
 * navigation is left to the scaffold's onBack.
 */
package io.pelnoria.swiff.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.settings.SettingsNavItem
import io.pelnoria.swiff.ui.settings.SettingsPanel
import io.pelnoria.swiff.ui.settings.SettingsScaffold
import io.pelnoria.swiff.ui.state.MainViewModel

/** The installed version name, or an empty string when the package manager has none. */
internal fun appVersionName(context: Context): String =
    runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty()

/** About ("about"): the app and its version, and the licences. */
@Composable
fun AboutScreen(model: MainViewModel, onBack: () -> Unit, onLicenses: () -> Unit) {
    // Read on every composition of this screen; the helper swallows lookup errors, so this line
    // cannot throw.
    val versionName = appVersionName(LocalContext.current)
    SettingsScaffold(stringResource(R.string.about), onBack) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Fixed keys keep each panel's identity in the list stable. The app row's click
            // handler is empty, so tapping it does nothing.
            item(key = "app") {
                // The two panels are passed as index 0 and 1 of a count of 2.
                SettingsPanel(0, 2) {
                    SettingsNavItem(
                        title = stringResource(R.string.swiff_name),
                        description = versionName,
                        icon = { Icon(painterResource(R.drawable.ic_launcher_monochrome), null, Modifier.size(24.dp)) },
                        onClick = {},
                    )
                }
            }
            item(key = "licenses") {
                SettingsPanel(1, 2) {
                    SettingsNavItem(
                        title = stringResource(R.string.licenses),
                        icon = { Icon(Icons.Outlined.Description, null) },
                        onClick = onLicenses,
                    )
                }
            }
        }
    }
}

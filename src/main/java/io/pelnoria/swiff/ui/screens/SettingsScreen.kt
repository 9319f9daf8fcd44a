package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.ui.Route
import io.pelnoria.swiff.ui.settings.SettingsNavItem
import io.pelnoria.swiff.ui.settings.SettingsPanel
import io.pelnoria.swiff.ui.settings.SettingsScaffold
import io.pelnoria.swiff.ui.settings.rememberSettingsState
import io.pelnoria.swiff.ui.settings.settingsCategories
import io.pelnoria.swiff.ui.settings.settingsIcon
import io.pelnoria.swiff.ui.state.MainViewModel

/**
 * The settings overlay's first page: one row per visible settings category (each opens the
 * category's route), then About and the developer options (whose page holds the switch).
 */
@Composable
fun SettingsScreen(
    model: MainViewModel,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
    onAbout: () -> Unit = { onNavigate("about") },
    onDeveloperOptions: () -> Unit = { onNavigate("developerOptions") },
) {
    val state = rememberSettingsState(model)
    val categories = settingsCategories.filter { it.visible(state) }
    val versionName = appVersionName(LocalContext.current)
    SettingsScaffold(stringResource(Route.Settings.titleRes), onBack) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            items(categories.size, key = { categories[it].id }) { index ->
                val category = categories[index]
                val icon = settingsIcon(category.icon)
                SettingsPanel(index, categories.size) {
                    SettingsNavItem(
                        title = stringResource(category.titleRes),
                        description = if (category.subtitleRes != 0) stringResource(category.subtitleRes) else "",
                        icon = { icon?.invoke() },
                        onClick = { onNavigate(category.route) },
                    )
                }
            }
            item(key = "space") { Spacer(Modifier.height(16.dp)) }
            val extraCount = 2
            item(key = "about") {
                SettingsPanel(0, extraCount) {
                    SettingsNavItem(
                        title = stringResource(R.string.about),
                        description = versionName,
                        icon = { Icon(Icons.Outlined.Info, null) },
                        onClick = onAbout,
                    )
                }
            }
            item(key = "developerOptions") {
                SettingsPanel(1, extraCount) {
                    SettingsNavItem(
                        title = stringResource(R.string.developer_options),
                        icon = { Icon(Icons.Outlined.Code, null) },
                        onClick = onDeveloperOptions,
                    )
                }
            }
        }
    }
}

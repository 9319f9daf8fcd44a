/*
 * A settings row that opens something when tapped: onClick receives the shared actions and a
 * navigator, while visible and enabled decide per state whether the row applies, and value
 * composes a text for the state.
 */
package io.pelnoria.swiff.ui.settings

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable

data class NavigationSetting(
    override val id: String,
    @StringRes val titleRes: Int,
    @StringRes val subtitleRes: Int = 0,
    val icon: SettingsIcon? = null,
    override val scopes: Set<SettingsScope> = bothScopes,
    override val visible: (SettingsState) -> Boolean = { true },
    val enabled: (SettingsState) -> Boolean = { true },
    val value: @Composable (SettingsState) -> String = { "" },
    val onClick: (SettingsActions, SettingsNavigator) -> Unit,
) : SettingsItem

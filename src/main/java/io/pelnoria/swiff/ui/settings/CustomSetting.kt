package io.pelnoria.swiff.ui.settings

/**
 * Settings item identified only by [id]; it carries no typed value of its own.
 */
data class CustomSetting(
    override val id: String,
    override val scopes: Set<SettingsScope> = bothScopes,
    override val visible: (SettingsState) -> Boolean = { true },
) : SettingsItem

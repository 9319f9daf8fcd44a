/*
 * Shared members that category filtering reads from every settings row.
 */
package io.pelnoria.swiff.ui.settings

sealed interface SettingsItem {
    val id: String
    val scopes: Set<SettingsScope>
    val visible: (SettingsState) -> Boolean
}

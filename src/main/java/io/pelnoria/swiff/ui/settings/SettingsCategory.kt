/*
 * Groups sections under one route and icon and filters them per scope and state.
 */
package io.pelnoria.swiff.ui.settings

import androidx.annotation.StringRes

data class SettingsCategory(
    val id: String,
    val route: String,
    @StringRes val titleRes: Int,
    @StringRes val subtitleRes: Int,
    val icon: SettingsIcon,
    val gameTab: Boolean,
    val sections: List<SettingsSection>,
    val visible: (SettingsState) -> Boolean = { true },
) {
    // Keeps items whose scopes contain the scope and whose visible returns true, then drops
    // sections left empty; the category's own visible is not checked here.
    fun sectionsFor(scope: SettingsScope, state: SettingsState): List<SettingsSection> {
        // Example: for GAME, a section holding a GLOBAL-only item and a hidden GAME item filters
        // to nothing and is dropped.
        return sections.mapNotNull { section ->
            section.copy(
                items = section.items.filter { item ->
                    item.scopes.contains(scope) && item.visible(state)
                }
            ).takeIf { it.items.isNotEmpty() }
        }
    }
}

package io.pelnoria.swiff.ui.settings

/**
 * NavigationSetting.onClick receives this to open a route. Implementations decide how.
 */
interface SettingsNavigator {
    fun open(route: String)
}

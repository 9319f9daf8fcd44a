/*
 * Only open needs implementing; each helper passes a fixed route to it.
 */
package io.pelnoria.swiff.ui.settings

fun interface SettingsNavigator {
    fun open(route: String)

    fun openDualScreen() = open(SETTINGS_DUAL_SCREEN)
    fun openDataManagement() = open("dataManagement")
    fun openHomeCategories() = open("homeCategories")
}

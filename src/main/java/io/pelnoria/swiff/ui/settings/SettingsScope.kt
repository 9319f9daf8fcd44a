/*
 * Items list the scopes they appear in; the default is both.
 */
package io.pelnoria.swiff.ui.settings

enum class SettingsScope { GLOBAL, GAME }

/*
 * Title resource plus items; filtering removes sections whose items all vanish.
 */
package io.pelnoria.swiff.ui.settings

import androidx.annotation.StringRes

data class SettingsSection(
    @StringRes val titleRes: Int = 0,
    val items: List<SettingsItem>,
)

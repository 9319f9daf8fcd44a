package io.pelnoria.swiff.ui.settings

import androidx.annotation.StringRes
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModel
import io.pelnoria.swiff.ui.state.MainViewModel

/**
 * A toggle-based setting that can be in global, override, or both scopes.
 */
data class BooleanSetting(
    override val id: String,
    @StringRes val titleRes: Int,
    @StringRes val subtitleRes: Int = 0,
    @StringRes val badgeRes: Int = 0,
    val icon: SettingsIcon? = null,

    override val scopes: Set<SettingsScope> = bothScopes,
    override val visible: (SettingsState) -> Boolean = { true },
    /** When false, the row is shown but disabled (greyed out). */
    val enabled: (SettingsState) -> Boolean = { true },
    /** Explanation shown when [enabled] returns false. */
    @StringRes val disabledSubtitleRes: Int = 0,

    // Global scope
    val globalRead: (AppSettings?) -> Boolean = { false },
    val globalWrite: (MainViewModel, Boolean) -> Unit = { _, _ -> },
    val globalReset: (MainViewModel) -> Unit = {},

    // Override scope
    val overrideRead: (GameSettingsEntity?) -> Boolean? = { null },
    val overrideWrite: (GameOverrideSettingsViewModel, Boolean?) -> Unit = { _, _ -> }
) : SettingsItem

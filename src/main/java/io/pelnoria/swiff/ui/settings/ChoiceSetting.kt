package io.pelnoria.swiff.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.ui.components.DialogOption
import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModel
import io.pelnoria.swiff.ui.state.MainViewModel

/**
 * A setting whose value is picked from a list of [DialogOption]s.
 *
 *  - `[options]` — the option list, built from the current [SettingsState].
 *  - `[scopes]` — default [bothScopes].
 *  - `[visible]` / `[enabled]` — both default true. A disabled row may show
 *    [disabledSubtitleRes] (0 when unset).
 *  - `[globalRead]` / `[globalWrite]` / `[globalReset]` — read, write and reset of the
 *    value in the global scope; the defaults read "" and do nothing.
 *  - `[overrideRead]` / `[overrideWrite]` — read and write of the per-game override value;
 *    the defaults read null and do nothing.
 *  - `[label]` — text shown for a value; defaults to the value itself.
 */
data class ChoiceSetting(
    override val id: String,
    val titleRes: Int,
    val icon: SettingsIcon? = null,
    override val scopes: Set<SettingsScope> = bothScopes,
    override val visible: (SettingsState) -> Boolean = { true },
    val enabled: (SettingsState) -> Boolean = { true },
    val disabledSubtitleRes: Int = 0,
    val options: @Composable (SettingsState) -> List<DialogOption>,
    val globalRead: (AppSettings?) -> String = { "" },
    val globalWrite: (mainVm: MainViewModel, value: String) -> Unit = { _, _ -> },
    val globalReset: (mainVm: MainViewModel) -> Unit = {},
    val overrideRead: (GameSettingsEntity?) -> String? = { null },
    val overrideWrite: (ovVm: GameOverrideSettingsViewModel, value: String?) -> Unit = { _, _ -> },
    val label: @Composable (SettingsState, value: String) -> String = { _, value -> value },
    /**
     * Optional route for the row, derived from the state and the current value.
     * Default: no route.
     */
    val optionsRoute: (SettingsState, value: String) -> String? = { _, _ -> null },
    /**
     * Optional icon for the options row. Default: none.
     */
    val optionsIcon: ImageVector? = null,
) : SettingsItem

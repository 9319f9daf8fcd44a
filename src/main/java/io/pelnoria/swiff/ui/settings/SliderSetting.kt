/*
 * Describes one slider entry in the settings list as plain data: its value range, step count and
 * label formatting, plus separate lambdas that read and write the value in global settings and in
 * a per-game override.
 */
package io.pelnoria.swiff.ui.settings

import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.ui.state.GameOverrideSettingsViewModel
import io.pelnoria.swiff.ui.state.MainViewModel

/**
 * With the defaults, a scope left unwired does nothing: globalRead returns 0f, overrideRead
 * returns null, and both writers ignore their input. Override values are nullable Float, while
 * global values are not.
 */
data class SliderSetting(
    override val id: String,
    val titleRes: Int,
    val icon: SettingsIcon? = null,
    override val scopes: Set<SettingsScope> = bothScopes,
    override val visible: (SettingsState) -> Boolean = { true },
    val enabled: (SettingsState) -> Boolean = { true },
    val disabledSubtitleRes: Int = 0,
    val range: ClosedFloatingPointRange<Float>,
    val steps: Int,
    val format: (Float) -> String,
    val globalRead: (AppSettings?) -> Float = { 0f },
    val globalWrite: (MainViewModel, Float) -> Unit = { _, _ -> },
    val overrideRead: (GameSettingsEntity?) -> Float? = { null },
    val overrideWrite: (GameOverrideSettingsViewModel, Float?) -> Unit = { _, _ -> },
) : SettingsItem

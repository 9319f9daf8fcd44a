/*
 * Returns a copy of the settings state with gameData replaced by the given list.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameDataEntity

internal fun withGameDataList(
    state: GameOverrideSettingsState,
    list: List<GameDataEntity>,
) = state.copy(gameData = list)

/*
 * Groups general app settings, an optional per-game settings record, screen and gamepad layout
 * lists, extra apps, game records and Newgrounds details into one immutable value; every property
 * has a default, so an instance can be built with no arguments.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.GameDataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity
import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity
import io.pelnoria.swiff.data.newgrounds.NewgroundsGameInfo
import io.pelnoria.swiff.data.repository.AppSettings

/**
 * As a data class, it is changed by copy() with only the altered properties, and two instances are
 * equal when all eleven properties are equal.
 */
data class GameOverrideSettingsState(
    val general: AppSettings? = null,
    val override: GameSettingsEntity? = null,
    val layouts: List<OnScreenLayoutEntity> = emptyList(),
    val gamepadLayouts: List<GamepadLayoutEntity> = emptyList(),
    val additionalApps: List<AdditionalAppEntity> = emptyList(),
    val game: GameEntity? = null,
    val gameData: List<GameDataEntity> = emptyList(),
    val customGame: CustomGameEntity? = null,
    val newgroundsInfo: NewgroundsGameInfo? = null,
    val newgroundsPortalId: String = "",
    val newgroundsLogin: Boolean = false
)

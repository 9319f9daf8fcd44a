/*
 * Bundles a nullable game, its download state and its settings into one Triple without checking or
 * changing them, so any null input is passed straight through.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity

internal class BaseStateCombiner : suspend (GameEntity?, DownloadStateEntity?, GameSettingsEntity?) -> Triple<GameEntity?, DownloadStateEntity?, GameSettingsEntity?> {
    override suspend fun invoke(
        gameEntity: GameEntity?,
        downloadState: DownloadStateEntity?,
        gameSettings: GameSettingsEntity?,
    ) = Triple(gameEntity, downloadState, gameSettings)
}

package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity

suspend fun DownloadRepository.customDownloadStageAlt(game: GameEntity, stage: DownloadStage) {
    // Identical to customDownloadStage: the stage is shown without a third argument.
    showDownloadStage(game, stage)
}

/*
 * Passes a game's stage straight to the repository's two-argument showDownloadStage.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity

suspend fun DownloadRepository.customDownloadStage(game: GameEntity, stage: DownloadStage) {
    showDownloadStage(game, stage)
}

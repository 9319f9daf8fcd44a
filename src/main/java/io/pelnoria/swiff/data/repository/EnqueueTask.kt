/*
 * Builds a DownloadProgress whose progress, stage and message callbacks each report for the given
 * game through the repository's show functions, then runs the task with it and returns the task's
 * Result unchanged.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity

suspend fun DownloadRepository.enqueueTask(
    game: GameEntity,
    task: suspend (DownloadProgress) -> Result<Unit>,
): Result<Unit> {
    val progress = DownloadProgress(
        { done, total, stage ->
            showDownloadProgress(game, done, total, stage)
        },
        { stage -> showDownloadStage(game, stage, false) },
        { message -> showDownloadMessage(game, message) },
    )
    return task(progress)
}

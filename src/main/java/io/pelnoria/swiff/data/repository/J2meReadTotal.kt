package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.KahvibreakLaunch
import java.io.File

/**
 * Store the current byte counts in the download state row, then show
 * download progress for the game.
 */
internal suspend fun DownloadRepository.j2meReadTotal(
    game: GameEntity,
    gameFolder: File,
    launch: KahvibreakLaunch,
    downloaded: Long,
    total: Long,
) {
    // Store the counts before showing progress, so the saved row already matches what is
    // displayed.
    downloadStateDao.upsert(
        DownloadStateEntity(
            game.id,
            "downloading",
            gameFolder.resolve(launch.fileName).absolutePath,
            downloaded,
            total,
            System.currentTimeMillis(),
            "",
        ),
    )
    // Uses download progress, unlike the in-flight helpers, which report through copy progress.
    showDownloadProgress(game, downloaded, total)
}

package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity

/**
 * Report in-flight Flashpoint download progress through [showCopyProgress].
 */
internal suspend fun DownloadRepository.flashpointDownloadProgress(
    game: GameEntity,
    downloaded: Long,
    total: Long,
) = showCopyProgress(game, downloaded, total)

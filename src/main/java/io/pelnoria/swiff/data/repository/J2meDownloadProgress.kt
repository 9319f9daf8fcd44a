package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity

/**
 * Report in-flight J2ME download progress through [showCopyProgress].
 */
internal suspend fun DownloadRepository.j2meDownloadProgress(
    game: GameEntity,
    downloaded: Long,
    total: Long,
) = showCopyProgress(game, downloaded, total)

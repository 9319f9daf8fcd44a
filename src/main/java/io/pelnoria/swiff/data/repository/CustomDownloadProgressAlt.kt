package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity

/** Прогресс копирования файлов игры. */
suspend fun DownloadRepository.customDownloadProgressAlt(game: GameEntity, done: Long, total: Long) {
    // Identical to customDownloadProgress: forwards done and total to showCopyProgress.
    showCopyProgress(game, done, total)
}

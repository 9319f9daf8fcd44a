/*
 * Passes a game's done and total byte counts unchanged to the repository's showCopyProgress.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity

/** Прогресс копирования файлов игры. */
suspend fun DownloadRepository.customDownloadProgress(game: GameEntity, done: Long, total: Long) {
    showCopyProgress(game, done, total)
}

package io.pelnoria.swiff.data.repository

import android.util.Log

import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.parseKahvibreakLaunch

/**
 * Downloads a J2ME game into its official folder, syncs it to storage and records it as
 * installed. On failure the error is logged and, unless the download was cancelled, an
 * "error" state is stored for the game.
 */
internal class J2meDownloadBlock(private val game: GameEntity, private val repository: DownloadRepository) {
    suspend fun run(): Result<Unit> = runCatching {
        // A missing launch command throws inside runCatching, so it ends as a failed Result and
        // its message is stored as the error.
        val j2meLaunch = parseKahvibreakLaunch(game.applicationPath, game.launchCommand)
            ?: error("This J2ME game has no playable launch command")
        val jarDir = repository.gameStorageRepository.officialFolder(game.id, false)
        // Rebuild the game folder from scratch on every install.
        jarDir.deleteRecursively()
        jarDir.mkdirs()
        val fileName = j2meLaunch.fileName
        // The total is computed only when the fetch calls this lambda, after the folder has been
        // recreated.
        val readTotal: suspend (Long, Long) -> Unit = { done, total -> repository.j2meReadTotal(game, jarDir, j2meLaunch, done, total) }
        val bytes = repository.fetchKahvibreakApplication(jarDir, fileName, readTotal)
        repository.showDownloadStage(game, DownloadStage.COPYING)
        repository.gameStorageRepository.syncOfficialToStorage(
            game.id, jarDir, { done, total -> repository.j2meDownloadProgress(game, done, total) },
        )
        repository.showDownloadStage(game, DownloadStage.FINALIZING)
        repository.frontendSyncRepository.syncGame(game)
        // Throws if no download record exists. The failure path then stores an error state.
        val record = checkNotNull(repository.downloadStateDao.find(game.id))
        // Record the stored path of the installed folder.
        repository.downloadStateDao.upsert(
            record.copy(
                status = "installed",
                localPath = repository.gameStorageRepository.storedPath(game.id, jarDir.absolutePath),
                totalBytes = bytes,
                bytes = bytes,
                updatedAt = System.currentTimeMillis(),
            ),
        )
        Log.d("SwiffDownload", "Installed J2ME ${game.id} bytes=$bytes path=${jarDir.absolutePath}")
        Unit
    }.onFailure { error ->
        Log.e("SwiffDownload", "J2ME download failed for ${game.id}: ${error.message}", error)
        // Cancelled downloads get no error record. Any other failure resets the path and byte
        // counts to empty and zero.
        if (game.id !in repository.cancelledDownloads) {
            repository.downloadStateDao.upsert(
                DownloadStateEntity(
                    game.id, "error", "", 0L, 0L, System.currentTimeMillis(), error.message.orEmpty(),
                ),
            )
        }
    }
}

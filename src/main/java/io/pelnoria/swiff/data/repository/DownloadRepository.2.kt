package io.pelnoria.swiff.data.repository

import android.util.Log
import io.pelnoria.swiff.data.local.dao.DownloadStateDao
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameDataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.remote.FlashpointApiClient
import io.pelnoria.swiff.domain.baseGameDataId
import io.pelnoria.swiff.domain.dataPackFileName
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink

class DownloadRepository(
    private val downloadStateDao: DownloadStateDao,
    private val apiClient: FlashpointApiClient,
    private val gameStorageRepository: GameStorageRepository,
    private val scope: CoroutineScope
) {

    suspend fun prepareInstalledGame(gameId: String): DownloadStateEntity? {
        val state = downloadStateDao.find(gameId) ?: return null
        return if (state.status == "installed") {
            gameStorageRepository.ensureInstalledGameReady(state)
        } else {
            state
        }
    }

    suspend fun prepareGameData(
        game: GameEntity,
        gameData: GameDataEntity,
        downloadState: DownloadStateEntity
    ): DownloadStateEntity = withContext(Dispatchers.IO) {
        prepareGameDataBlock(
            downloadState = downloadState,
            game = game,
            gameData = gameData,
            repository = this@DownloadRepository
        )
    }

    suspend fun reconcileInstalledGame(
        game: GameEntity,
        gameData: List<GameDataEntity>
    ): Boolean = withContext(Dispatchers.IO) {
        val state = downloadStateDao.find(game.id)
        // A missing or not-installed state has nothing to reconcile and counts as consistent.
        if (state?.status != "installed") return@withContext true

        // Pruning runs before the empty-list and marker checks, so stale packs are removed even
        // when the content is already identified.
        gameStorageRepository.pruneDataPacks(
            game.id,
            gameData.mapTo(mutableSetOf()) { it.id }
        )
        val marker = gameStorageRepository.gameDataMarker(game.id)
        if (gameData.isEmpty()) return@withContext true
        if (marker != null && gameData.any { it.id == marker }) return@withContext true

        // Without a usable marker, the served file name is matched against each pack's expected
        // name.
        val installedFile = apiClient.servedGameFileName(game.id)
        val matchingPack = installedFile?.let { file ->
            gameData.firstOrNull { dataPackFileName(game.id, it.dateAdded) == file }
        }
        if (matchingPack == null) {
            Log.w("SwiffDownload", "Installed content of ${game.id} could not be identified, downloading it again")
            deleteGameFiles(game.id)
            // The files have been deleted, so false tells the caller a fresh download is needed.
            return@withContext false
        }

        gameStorageRepository.writeGameDataMarker(game.id, matchingPack.id)
        Log.d("SwiffDownload", "Installed content of ${game.id} is Data Pack ${matchingPack.id}")
        true
    }

    // Tries each source for the Data Pack in turn and returns on the first verified download.
    private fun fetchDataPack(
        gameId: String,
        entity: GameDataEntity,
        tempPack: File
    ) {
        val attemptErrors = mutableListOf<String>()

        for (request in apiClient.dataPackRequests(gameId, entity.id, entity.dateAdded)) {
            // Clears any partial file left by the previous source before writing a new one.
            tempPack.delete()
            tempPack.parentFile?.mkdirs()

            // runCatching also catches coroutine cancellation, so onFailure rethrows it instead of
            // logging it and moving on to the next source.
            runCatching {
                executeWithRetry(gameId, request).use { response ->
                    if (!response.isSuccessful) {
                        throw IllegalStateException("returned HTTP ${response.code}")
                    }

                    tempPack.sink().buffer().use { sink ->
                        sink.writeAll(response.body.source())
                    }
                }

                // A blank sha256 skips verification, and any accepted download counts as success.
                if (entity.sha256.isNotBlank() &&
                    !sha256Hex(tempPack).equals(entity.sha256, ignoreCase = true)
                ) {
                    throw IllegalStateException("failed SHA-256 verification")
                }
            }.onSuccess {
                // This is a non-local return from fetchDataPack, so the first verified download
                // ends the loop and later sources are never tried.
                return
            }.onFailure { error ->
                if (error is CancellationException) throw error
                Log.w(
                    "SwiffDownload",
                    "Data Pack ${entity.id} from ${request.url}: ${error.message}"
                )
                attemptErrors += "${request.url} ${error.message}"
            }
        }

        // Runs only when every source failed or there were none. The error lists each URL and its
        // message.
        tempPack.delete()
        throw IllegalStateException(
            "Data Pack ${entity.id} could not be downloaded: " +
                attemptErrors.joinToString("; ")
        )
    }

    suspend fun installedGameDataIds(
        game: GameEntity,
        gameData: List<GameDataEntity>
    ): Set<Int> = withContext(Dispatchers.IO) {
        val state = downloadStateDao.find(game.id) ?: return@withContext emptySet()
        if (state.status != "installed") return@withContext emptySet()

        val marker = gameStorageRepository.gameDataMarker(game.id)
        val baseId = baseGameDataId(marker, game.activeDataId, gameData)
        // The set holds the base Data Pack id, when one resolves, plus every removable id.
        buildSet {
            baseId?.let { add(it) }
            addAll(removableGameDataIds(game.id))
        }
    }
}

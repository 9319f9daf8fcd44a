package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.domain.dataPackLabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(
    private val container: AppContainer,
) : ViewModel() {

    /**
     * An unknown game yields an empty list rather than an error. Packs are listed highest ID
     * first.
     */
    suspend fun installedDataPacks(gameId: String): List<InstalledDataPack> = withContext(Dispatchers.IO) {
        val entity = container.gameRepository.findGame(gameId) ?: return@withContext emptyList()
        val removable = container.downloadRepository.removableGameDataIds(gameId)
        val gameData = container.gameRepository.gameData(gameId)
        container.downloadRepository
            .installedGameDataIds(entity, gameData)
            .sortedDescending()
            .map { dataId ->
                val data = gameData.firstOrNull { it.id == dataId }
                InstalledDataPack(
                    dataId,
                    data?.let { dataPackLabel(it) } ?: dataId.toString(),
                    removable.contains(dataId),
                )
            }
    }

    suspend fun extraDataPackCounts(): Map<String, Int> = withContext(Dispatchers.IO) {
        // If two installed states share a game ID, associate keeps only the later entry, so each
        // game ID appears once.
        container.downloadRepository.installedStates().associate { state ->
            state.gameId to container.downloadRepository.removableGameDataIds(state.gameId).size
        }
    }

    fun deleteDataPack(gameId: String, dataId: Int, onComplete: (Boolean, String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val entity = container.gameRepository.findGame(gameId)
            val result = if (entity == null) {
                Result.failure(IllegalStateException(container.appContext.getString(R.string.game_not_found_local_database)))
            } else {
                container.downloadRepository.deleteGameData(entity, dataId)
            }
            // A deleted pack must no longer be the game's selected data pack.
            if (result.isSuccess && container.gameSettingsRepository.find(gameId)?.selectedGameDataId == dataId) {
                container.gameSettingsRepository.setSelectedGameDataId(gameId, null)
            }
            withContext(Dispatchers.Main) {
                // The callback runs on the main thread; the message is empty on success or when
                // the exception carries no message.
                onComplete(result.isSuccess, result.exceptionOrNull()?.message.orEmpty())
            }
        }
    }
}

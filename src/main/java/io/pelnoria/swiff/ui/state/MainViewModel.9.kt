package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.repository.FeaturedGame
import io.pelnoria.swiff.domain.isNsfwContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MainViewModel(private val container: AppContainer) : ViewModel() {
    private var homeRefreshJob: Job? = null
    val gameOfTheDay = MutableStateFlow<FeaturedGame?>(null)
    private val homeContentLoaded = MutableStateFlow(false)
    private var hideNsfwContent = false
    private val allCustomMetadata: StateFlow<List<CustomMetadataEntity>> =
        container.gameRepository.observeAllCustomMetadata()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun refreshHome() {
        // Cancelling the previous refresh means only the latest run writes to the home state.
        homeRefreshJob?.cancel()
        homeRefreshJob = viewModelScope.launch(Dispatchers.IO) {
            val gotdSetting = settings.value
            // With no database or no games, clear everything and still mark home as loaded so the
            // screen does not wait forever.
            if (gotdSetting?.databaseReady != true || gameCount.value <= 0) {
                gameOfTheDay.value = null
                randomQueue.value = emptyList()
                randomPicks.value = emptyList()
                homeContentLoaded.value = true
                return@launch
            }
            val hideNsfw = hideNsfwContent
            val customMetadataById = allCustomMetadata.value.associateBy { it.gameId }

            val gotdEnabled = settings.value?.showGameOfTheDay != false
            val gotd = if (gotdEnabled)
                container.gameRepository.gameOfTheDay(hideNsfw, false)?.let { featured ->
                    val metadata = customMetadataById[featured.game.id]
                    val sanitizedGame = featured.game.withVisibleCustomMetadata(metadata, hideNsfw)
                    sanitizedGame?.let { featured.copy(game = it) }
                }
            else null
            // If the NSFW setting changed while loading, this result used the old filter, so drop
            // it.
            if (hideNsfw != hideNsfwContent) return@launch
            gameOfTheDay.value = gotd
            gotd?.game?.logoUrl?.takeIf { it.isNotBlank() }?.let {
                // Prefetch the logo at 320 so it is cached before the card draws.
                coil.Coil.imageLoader(container.appContext)
                    .enqueue(
                        coil.request.ImageRequest.Builder(container.appContext)
                            .data(it).size(320).build()
                    )
            }

            // Wait for the random picks so home is not marked loaded before they arrive.
            val randomWork = rollRandomGames(first = true)
            randomWork.join()
            // If the feature is on but no game was shown yet, loading stays pending until the day
            // check below.
            if (gotd != null || !gotdEnabled) homeContentLoaded.value = true

            // On the first refresh of a new day, resolve that day's game and remember the date.
            val todayIso =
                java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                    .format(java.util.Date())
            // Compares the stored date with today's local date as yyyy-MM-dd; a match skips the
            // second lookup.
            val sameDayBoot = container.settingsRepository.gotdCheckedDate() == todayIso
            val resolvedToday = if (gotdEnabled && !sameDayBoot)
                container.gameRepository.gameOfTheDay(hideNsfw)?.let { featured ->
                    val metadata = customMetadataById[featured.game.id]
                    val sanitizedGame = featured.game.withVisibleCustomMetadata(metadata, hideNsfw)
                    sanitizedGame?.let { featured.copy(game = it) }
                }
            else null
            if (hideNsfw != hideNsfwContent) return@launch
            if (!gotdEnabled || sameDayBoot) {
                homeContentLoaded.value = true
                return@launch
            }
            // The date is stored only after a lookup on a new day, so the next refresh that day
            // skips it.
            container.settingsRepository.setGotdCheckedDate(todayIso)
            val displayedFallback = gotd
            gameOfTheDay.value = resolvedToday
            if (displayedFallback == null)
                resolvedToday?.game
                    ?.logoUrl
                    ?.takeIf { it.isNotBlank() }
                    ?.let {
                        coil.Coil.imageLoader(container.appContext)
                            .enqueue(
                                coil.request.ImageRequest.Builder(container.appContext)
                                    .data(it).size(320).build()
                            )
                    }
            homeContentLoaded.value = true
        }
    }

    fun rollRandomGames(first: Boolean = false): Job = viewModelScope.launch(Dispatchers.IO) {
        val hideNsfw = hideNsfwContent
        // Drops the 8 picks on screen and filters again in case the NSFW setting was switched on.
        val remaining = if (first) emptyList() else randomQueue.value.drop(8)
            .filterNot { hideNsfw && isNsfwContent(it.tags) }
        val customMetadataById = allCustomMetadata.value.associateBy { it.gameId }
        fun List<GameEntity>.withVisibleCustomMetadata(): List<GameEntity> = mapNotNull {
            val metadata = customMetadataById[it.id]
            it.withVisibleCustomMetadata(metadata, hideNsfw)
        }
        // Refills when 30 or fewer remain, e.g. 24 left plus 60 fetched gives 84.
        val next = if (remaining.size <= 30)
            remaining + container.gameRepository.randomGames(60, hideNsfw).withVisibleCustomMetadata()
        else remaining
        if (hideNsfw != hideNsfwContent) return@launch
        randomQueue.value = next
        randomPicks.value = next.take(8)
    }

    fun downloadGames(games: List<GameEntity>, onComplete: (Boolean, String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            val result = container.downloadRepository.downloadGames(games)
            onComplete(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    fun deleteDownloadedGames(games: List<GameEntity>, onComplete: (Boolean, String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            // Deletes one game at a time and keeps going past failures, collecting each as "name:
            // error".
            val failures = games.mapNotNull { game ->
                val error = container.downloadRepository.deleteLocalGame(game, explicit = false)
                if (error == null) {
                    null
                } else {
                    "${game.name}: $error"
                }
            }
            if (failures.isEmpty()) {
                onComplete(true, null)
            } else {
                onComplete(false, failures.joinToString(separator = "\n"))
            }
        }
    }

}

package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.normalizeSearchText
import kotlinx.coroutines.launch

// The filter predicates used by filterGames are declared with the rest of this class:
//   isHiddenBySettings(hidden: Boolean, entity: GameEntity): Boolean
//   matchesFilters(filters: SearchFilters, ids: Set<String>, entity: GameEntity): Boolean
//   matchesDeveloper(developers: Set<String>, entity: GameEntity): Boolean
//   matchesPublisher(publishers: Set<String>, entity: GameEntity): Boolean
//   matchesSeries(series: Set<String>, entity: GameEntity): Boolean
//   matchesPlayMode(playModes: Set<String>, entity: GameEntity): Boolean
//   matchesTag(tags: Set<String>, entity: GameEntity): Boolean
//   matchesPlatform(platforms: Set<String>, entity: GameEntity): Boolean
class MainViewModel(private val container: AppContainer) : ViewModel() {

    /**
     * The write runs in viewModelScope and is cancelled if the ViewModel is cleared first.
     */
    fun setInjectUnityRuntime(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setInjectUnityRuntime(enabled)
        }
    }

    fun setInjectedFlashPlayer(value: String) {
        viewModelScope.launch {
            container.settingsRepository.setInjectedFlashPlayer(value)
        }
    }

    fun setInjectedShockwaveRuntime(value: String) {
        viewModelScope.launch {
            container.settingsRepository.setInjectedShockwaveRuntime(value)
        }
    }

    fun setHidePlaylistGamesFromLibrary(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setHidePlaylistGamesFromLibrary(enabled)
        }
    }

    fun setSaveMyLikesOnLibrary(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setSaveMyLikesOnLibrary(enabled)
        }
    }

    fun setTrackPlayingTime(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setTrackPlayingTime(enabled)
        }
    }

    // Applies all search filters to the games and sorts the result; when the input is already
    // ordered by title, a title sort only needs the direction applied.
    private fun filterGames(
        games: List<GameEntity>,
        scopeGames: List<GameEntity>,
        filters: SearchFilters,
        hidden: Boolean,
        presortedByTitle: Boolean
    ): List<GameEntity> {
        // A set gives constant-time membership checks for each game.
        val scopeIds = scopeGames.map { it.id }.toSet()
        // Filter values are normalised once here rather than per game, and values that normalise
        // alike collapse into one entry.
        val developers = filters.developers.map { normalizeSearchText(it) }.toSet()
        val publishers = filters.publishers.map { normalizeSearchText(it) }.toSet()
        val series = filters.series.map { normalizeSearchText(it) }.toSet()
        val playModes = filters.playModes.map { normalizeSearchText(it) }.toSet()
        val tags = filters.tags.map { normalizeSearchText(it) }.toSet()
        val platforms = filters.platforms.map { normalizeSearchText(it) }.toSet()

        // Each stage must pass, so their order does not change the result; the sequence avoids
        // building a list per stage.
        val filtered = games.asSequence()
            .filterNot { isHiddenBySettings(hidden, it) }
            .filter { matchesFilters(filters, scopeIds, it) }
            .filter { matchesDeveloper(developers, it) }
            .filter { matchesPublisher(publishers, it) }
            .filter { matchesSeries(series, it) }
            .filter { matchesPlayMode(playModes, it) }
            .filter { matchesPlatform(platforms, it) }
            .filter { matchesTag(tags, it) }
            .toList()

        // Filtering keeps input order, so a title-sorted input is still title-sorted here and a
        // reversal replaces a full sort; any other "Title" input goes through the comparator
        // below.
        if (presortedByTitle && filters.sortField == "Title") {
            return if (filters.ascending) filtered else filtered.reversed()
        }

        // Every field except "Date Added" breaks ties by title; "Title" and any unrecognised field
        // sort by title alone.
        val comparator: Comparator<GameEntity> = when (filters.sortField) {
            "Series" -> compareBy<GameEntity> { it.series }.thenBy { it.title }
            "Publisher" -> compareBy<GameEntity> { it.publisher }.thenBy { it.title }
            "Play Mode" -> compareBy<GameEntity> { it.playMode }.thenBy { it.title }
            "Date Added" -> compareBy { it.dateAdded }
            "Developer" -> compareBy<GameEntity> { it.developer }.thenBy { it.title }
            else -> compareBy { it.title }
        }

        return if (filters.ascending) {
            filtered.sortedWith(comparator)
        } else {
            // Reversing the whole comparator also reverses the title tie-break, so equal keys fall
            // in descending title order.
            filtered.sortedWith(comparator.reversed())
        }
    }

    fun setAllowRemotePlayJoin(enabled: Boolean) {
        viewModelScope.launch {
            container.settingsRepository.setAllowRemotePlayJoin(enabled)
        }
    }
}

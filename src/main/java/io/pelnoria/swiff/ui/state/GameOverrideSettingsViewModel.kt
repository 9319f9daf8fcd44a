package io.pelnoria.swiff.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.newgrounds.NewgroundsGameInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class GameOverrideSettingsViewModel(
    private val gameId: String,
    private val container: AppContainer,
) : ViewModel() {
    val linuxSetup = LinuxRuntimeSetup(container, this)

    val downloadQueue = container.downloadRepository.queue
    /**
     * Read once at construction, so it does not change if the user signs in or out later. The
     * settings state calls hasLogin() again on every emission.
     */
    val newgroundsSignedIn: Boolean = container.newgroundsRepository.hasLogin()
    private val newgroundsInfo = MutableStateFlow<NewgroundsGameInfo?>(null)
    val installedGames = container.gameRepository
        .observeInstalledGames()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val customGames = container.customGameRepository
        .observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val installedGameData = MutableStateFlow<Set<Int>>(emptySet())

    /**
     * Initializers run in declaration order, so this block runs before baseSettings and settings
     * exist. It may only use properties declared above it.
     */
    init {
        linuxSetup.refreshRuntimeState(false)
        linuxSetup.refreshPlayerState()
        viewModelScope.launch(Dispatchers.IO) {
            // Details are refreshed first so the game found below is complete before its
            // Newgrounds application is refreshed.
            container.gameRepository.refreshGameDetailsIfIncomplete(gameId)
            container.gameRepository.findGame(gameId)?.let { container.gameRepository.refreshNewgroundsApplication(it) }

            newgroundsInfo.value = container.newgroundsRepository.cachedGameInfo(gameId)
            refreshInstalledGameData()
        }
    }

    /**
     * combine's typed lambda accepts at most five flows, so the game and its data are chained on.
     * Nothing is emitted until every source has emitted once.
     */
    private val baseSettings = combine(
        container.settingsRepository.settings,
        container.gameSettingsRepository.observe(gameId),
        container.onScreenLayoutRepository.observeAll(),
        container.gamepadLayoutRepository.observeAll(),
        container.gameRepository.observeAdditionalApps(gameId),
    ) { appSettings, gameSettings, onScreenLayouts, gamepadLayouts, additionalApps ->
        // Layouts without a game id are shared by all games.
        GameOverrideSettingsState(
            settings = appSettings,
            gameSettings = gameSettings,
            onScreenLayouts = onScreenLayouts.filter { it.gameId.isBlank() || it.gameId == gameId },
            gamepadLayouts = gamepadLayouts.filter { it.gameId.isBlank() || it.gameId == gameId },
            additionalApps = additionalApps,
        )
    }.combine(container.gameRepository.observeGame(gameId)) { state, game ->
        state.copy(game = game)
    }.combine(container.gameRepository.observeGameData(gameId)) { state, gameData ->
        state.copy(gameData = gameData)
    }

    /**
     * newgroundsInfo starts as null, so the portal id uses the later fallbacks until the init
     * coroutine fills it in.
     */
    val settings = combine(
        baseSettings,
        container.customGameRepository.observe(gameId),
        newgroundsInfo,
    ) { baseState, customGame, newgroundsInfo ->
        val ng = newgroundsInfo
        // Take the first non-blank portal id from the Newgrounds info, the game source,
        // the custom game, then the custom game's source URL.
        val portalId = ng?.portalId?.takeIf { it.isNotBlank() }
            ?: baseState.game?.let { container.newgroundsRepository.portalId(it.source) }?.takeIf { it.isNotBlank() }
            ?: customGame?.portalId?.takeIf { it.isNotBlank() }
            ?: customGame?.let { container.newgroundsRepository.portalId(it.sourceUrl) }
            ?: ""
        baseState.copy(
            customGame = customGame,
            newgroundsInfo = ng,
            portalId = portalId,
            newgroundsSignedIn = container.newgroundsRepository.hasLogin(),
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), GameOverrideSettingsState())

    fun setResolution(value: String) {
        viewModelScope.launch { container.gameSettingsRepository.setResolution(gameId, value) }
    }

    fun setAllowedOrientations(value: String) {
        viewModelScope.launch { container.gameSettingsRepository.setAllowedOrientations(gameId, value) }
    }

    fun setGameAlignment(value: String) {
        viewModelScope.launch { container.gameSettingsRepository.setGameAlignment(gameId, value) }
    }

}

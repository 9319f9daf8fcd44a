package io.pelnoria.swiff.ui.state

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.domain.CatalogPlatform
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class MainViewModel(
    private val container: AppContainer,
) : ViewModel() {
    private val queryInput = MutableStateFlow("")
    private val submittedQuery = MutableStateFlow("")
    private val searchFilters = MutableStateFlow(SearchFilters())
    private val libraryFilters = MutableStateFlow(SearchFilters())
    private val searchLoading = MutableStateFlow(false)
    val syncError = MutableStateFlow("")
    private val searchCatalog = MutableStateFlow(CatalogState())
    private var searchToken = 0
    private var hideNsfwContent = false
    private var searchJob: Job? = null

    fun checkAndSyncDatabase(platform: CatalogPlatform) {
        viewModelScope.launch(Dispatchers.IO) {
            // Skips if a check is already running; the flag is cleared in the finally block even
            // when the check fails or is cancelled.
            if (checkingUpdates.value) return@launch
            checkingUpdates.value = true
            try {
                if (!container.gameRepository.isPlatformInitialized(platform)) {
                    // An uninitialized platform gets a null count and is never checked remotely.
                    updateCount(platform).value = null
                    return@launch
                }

                runCatching {
                    if (platform == CatalogPlatform.J2ME) {
                        container.j2meCatalogRepository.checkForNewRelease()
                    } else {
                        container.gameRepository.checkDatabaseUpdates(platform)
                    }
                }
                    .onSuccess { count ->
                        updateCount(platform).value = count
                        // A sync starts only when the check reports at least one update.
                        if (count > 0) syncDatabase(platform)
                    }
                    .onFailure { error ->
                        if (error is CancellationException) throw error
                        syncError.value = error.message.orEmpty()
                    }
            } finally {
                checkingUpdates.value = false
            }
        }
    }

    /**
     * Same check as checkAndSyncDatabase, but it only records the count and never starts a sync.
     */
    private suspend fun checkPlatformUpdates(platform: CatalogPlatform) {
        if (!container.gameRepository.isPlatformInitialized(platform)) {
            updateCount(platform).value = null
            return
        }

        runCatching {
            if (platform == CatalogPlatform.J2ME) {
                container.j2meCatalogRepository.checkForNewRelease()
            } else {
                container.gameRepository.checkDatabaseUpdates(platform)
            }
        }
            .onSuccess { count -> updateCount(platform).value = count }
            .onFailure { error ->
                if (error is CancellationException) throw error
                syncError.value = error.message.orEmpty()
            }
    }

    fun applySearchFilters(filters: SearchFilters) {
        searchFilters.value = filters
        // Search filters rerun the search at once; library filters only store the new value.
        submitSearch()
    }

    fun applyLibraryFilters(filters: SearchFilters) {
        libraryFilters.value = filters
    }

    fun submitSearch() {
        // Cancels the previous search; its cancellation is rethrown below, so it shows neither a
        // result nor an error.
        searchJob?.cancel()
        // The inputs and a fresh token are captured now, so edits made while this search runs do
        // not change it.
        val requestToken = ++searchToken
        val requestQuery = queryInput.value.trim()
        val requestFilters = searchFilters.value
        val requestHideNsfw = hideNsfwContent
        submittedQuery.value = requestQuery
        searchLoading.value = true
        // Earlier results are replaced by a loading state until this search finishes.
        searchCatalog.value = CatalogState(isLoading = true)
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                searchPage(
                    requestQuery,
                    requestFilters,
                    0,
                    requestHideNsfw,
                )
            }.onSuccess { page ->
                withContext(Dispatchers.Main) {
                    showSearchResult(
                        requestToken = requestToken,
                        requestHideNsfw = requestHideNsfw,
                        page = page,
                    )
                }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                Log.e("Database", "Search failed: ${error.message}", error)
                withContext(Dispatchers.Main) {
                    showSearchError(
                        requestHideNsfw = requestHideNsfw,
                    )
                }
            }
        }
    }

}

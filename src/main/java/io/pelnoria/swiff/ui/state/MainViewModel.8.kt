package io.pelnoria.swiff.ui.state

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.repository.FilterOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.CancellationException

class MainViewModel(private val container: AppContainer) : ViewModel() {
    private var filterOptionsJob: Job? = null
    private var searchJob: Job? = null
    private var searchPrepared = false
    private var searchToken = 0
    private var hideNsfwContent = false

    fun loadMoreSearch() {
        // A page already loading or the end of results stops new requests, so the same page is not
        // requested twice.
        val loading = searchCatalog.value.loading || searchCatalog.value.endReached
        if (loading) {
            return
        }
        // The token lets late results from an older search be ignored.
        val token = ++searchToken
        // Offset, filters and NSFW setting are captured now so the page matches the state when it
        // was requested.
        val sourceOffset = searchCatalog.value.sourceOffset
        val filters = searchFilters.value
        val hideNsfw = hideNsfwContent
        searchCatalog.value = searchCatalog.value.copy(loading = true)
        searchJob =
            viewModelScope.launch(Dispatchers.IO) {
                // runCatching also catches coroutine cancellation; onFailure rethrows it so a
                // cancelled job ends instead of being logged as a failure.
                runCatching { searchPage(submittedQuery.value, filters, sourceOffset, hideNsfw) }
                    .onSuccess { page ->
                        withContext(Dispatchers.Main) { showSearchPage(token, hideNsfw, page, sourceOffset) }
                    }
                    .onFailure { error ->
                        if (error is CancellationException) throw error
                        Log.e("Database", "Search page failed: ${error.message}", error)
                        withContext(Dispatchers.Main) { showSearchFailure(token, hideNsfw) }
                    }
            }
    }

    private fun loadFilterOptions() {
        // Only one options load runs at a time; a finished or failed job allows a new one.
        if (filterOptionsJob?.isActive == true) return
        filterOptionsJob =
            viewModelScope.launch(Dispatchers.IO) {
                val hideNsfw = hideNsfwContent
                val options = container.gameRepository.filterOptions(query = "", hideNsfw = hideNsfw)
                // Drop the options if the NSFW setting changed while loading.
                if (hideNsfw == hideNsfwContent) searchFilterOptions.value = options
            }
    }

    fun ensureFilterOptions() {
        // Options are fetched only while none are held.
        if (searchFilterOptions.value.isEmpty()) loadFilterOptions()
    }

    fun prepareSearch() {
        // The first search is submitted once per view model.
        if (searchPrepared) return
        searchPrepared = true
        submitSearch()
    }

    private val searchFilters = MutableStateFlow(SearchFilters())
    private val searchCatalog = MutableStateFlow(CatalogState())
    val searchFilterOptions = MutableStateFlow(FilterOptions())
}

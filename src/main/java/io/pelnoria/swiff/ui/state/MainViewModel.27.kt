package io.pelnoria.swiff.ui.state

import android.net.Uri
import android.provider.DocumentsContract
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.domain.normalizeSearchText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(val container: AppContainer) : ViewModel() {
    var hideNsfwContent: Boolean = false
    /**
     * Read once at construction, so the "none" label stays fixed for this view model's lifetime.
     */
    private val noneLabel: String = container.appContext.getString(R.string.filter_none)

    fun importSwf(uri: Uri, onComplete: (Boolean, String, Boolean, android.net.Uri) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.customGameRepository.importSwf(uri)
            // The callback always runs on the main thread, even though the import runs on IO.
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { imported -> onComplete(true, imported.message, imported.canDeleteOriginal, uri) },
                    onFailure = { error -> onComplete(false, error.message.orEmpty(), false, uri) },
                )
            }
        }
    }

    fun importSwfs(
        uris: List<Uri>,
        onComplete: (
            Boolean,
            String,
            Boolean,
            android.net.Uri,
            Int,
            Int,
        ) -> Unit = { _, _, _, _, _, _ -> },
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.customGameRepository.importSwfs(uris)
            val importResult = result.getOrNull()
            withContext(Dispatchers.Main) {
                if (importResult != null) {
                    // The last two values are imported versus requested, e.g. 2 of 3 picked files
                    // gives 2 and 3.
                    onComplete(
                        true,
                        importResult.message,
                        importResult.canDeleteOriginal,
                        uris.firstOrNull() ?: Uri.EMPTY,
                        importResult.importedCount,
                        uris.size,
                    )
                } else {
                    // With an empty list the URI falls back to Uri.EMPTY and both counts are 0.
                    onComplete(
                        false,
                        result.exceptionOrNull()?.message.orEmpty(),
                        false,
                        uris.firstOrNull() ?: Uri.EMPTY,
                        0,
                        uris.size,
                    )
                }
            }
        }
    }

    fun importGameUrl(url: String, onComplete: (Boolean, String, String) -> Unit = { _, _, _ -> }) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = container.downloadRepository.queueCustomUrl(url)
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { queued -> onComplete(true, queued.message, queued.id) },
                    onFailure = { error -> onComplete(false, error.message.orEmpty(), "") },
                )
            }
        }
    }

    fun deleteOriginalSwf(uri: Uri, onComplete: (Boolean, String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch(Dispatchers.IO) {
            val resolver = container.appContext.contentResolver
            val result = runCatching {
                val deleted = DocumentsContract.deleteDocument(resolver, uri)
                // If the document delete returns false, the plain resolver delete is tried; zero
                // rows removed counts as failure.
                if (!deleted && resolver.delete(uri, null, null) <= 0) {
                    error(container.appContext.getString(R.string.delete_original_swf_failed))
                }
            }.recoverCatching {
                // A failed document delete gets one more try through the plain content resolver.
                if (resolver.delete(uri, null, null) <= 0) {
                    // Keeps the earlier failure's message when there is one, so the caller sees
                    // the first cause, not this retry's.
                    error(it.message ?: container.appContext.getString(R.string.delete_original_swf_failed))
                }
            }
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { onComplete(true, null) },
                    onFailure = { error -> onComplete(false, error.message) },
                )
            }
        }
    }

    private fun matchesMetadataFilter(value: String?, selected: Set<String>): Boolean {
        // An empty selection means no filter, so every value passes.
        if (selected.isEmpty()) {
            return true
        }
        // Only the value is normalized here, so entries in selected must already be normalized
        // text or they never match.
        val normalized = normalizeSearchText(value)
        // A blank value matches when the "none" option is selected.
        if (normalized.isBlank() && normalizeSearchText(noneLabel) in selected) {
            return true
        }
        return normalized in selected
    }
}

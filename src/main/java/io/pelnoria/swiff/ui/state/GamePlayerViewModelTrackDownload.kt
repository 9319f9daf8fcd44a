package io.pelnoria.swiff.ui.state

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Run [download] while tracking the progress of [ids], then stop tracking, whether the download
 * returned or threw.
 */
internal suspend fun GamePlayerViewModel.trackDownload(ids: List<String>, download: suspend () -> Result<Unit>): Result<Unit> = coroutineScope {
    val tracker = launch { DownloadTracker(this@trackDownload, ids).track() }
    try {
        download()
    } finally {
        // coroutineScope waits for its children, so the tracker must be cancelled before the
        // download's result returns.
        tracker.cancel()
    }
}

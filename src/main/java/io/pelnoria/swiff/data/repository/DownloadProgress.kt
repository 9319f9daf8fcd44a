/*
 * Passes download progress, stage changes and status messages straight to three callbacks supplied
 * by the caller, so reporting code never touches the receiver.
 */
package io.pelnoria.swiff.data.repository

class DownloadProgress(
    private val progress: (Long, Long, DownloadStage) -> Unit,
    private val stage: (DownloadStage) -> Unit,
    private val message: (String) -> Unit
) {
    /**
     * Stage defaults to DOWNLOADING, and the byte counts pass through unchecked and unclamped.
     */
    fun update(downloadedBytes: Long, totalBytes: Long, stage: DownloadStage = DownloadStage.DOWNLOADING) {
        progress(downloadedBytes, totalBytes, stage)
    }

    fun updateStage(stage: DownloadStage) {
        // this.stage names the callback property, because the parameter shadows it.
        this.stage(stage)
    }

    fun updateMessage(message: String) {
        this.message(message)
    }
}

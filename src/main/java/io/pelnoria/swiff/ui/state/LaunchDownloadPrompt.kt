package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.repository.DownloadStage

/** A prompt listing the downloads a launch still needs, with their progress. */
data class LaunchDownloadPrompt(
    /** What the launch still needs. */
    val dependencies: List<String> = emptyList(),
    /** The dependency that can be imported instead of downloaded, if any. */
    val importDependency: RuntimeDependency? = null,
    /** True once the download has started. */
    val started: Boolean = false,
    val bytes: Long = 0L,
    val totalBytes: Long = 0L,
    val stage: DownloadStage = DownloadStage.QUEUED,
    val statusText: String = "",
)

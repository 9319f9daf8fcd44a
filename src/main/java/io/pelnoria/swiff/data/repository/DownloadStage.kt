/*
 * Names the stages a download can report, from queued to finalizing.
 */
package io.pelnoria.swiff.data.repository

enum class DownloadStage { QUEUED, DOWNLOADING, FETCHING_FILES, EXTRACTING, COPYING, FINALIZING }

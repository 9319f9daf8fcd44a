/*
 * Models the app-update flow as a closed set of states. Every state after Checking carries the
 * AppRelease it concerns, and Installing and Downloaded also carry the local File.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.repository.AppRelease
import java.io.File

sealed interface AppUpdateState {
    data object Idle : AppUpdateState
    data object Checking : AppUpdateState
    data class Available(
        val release: AppRelease,
        val error: String = "",
    ) : AppUpdateState

    /**
     * Both byte counts default to zero until progress values are supplied.
     */
    data class Downloading(
        val release: AppRelease,
        val bytes: Long = 0,
        val totalBytes: Long = 0,
    ) : AppUpdateState

    data class Installing(
        val release: AppRelease,
        val file: File,
    ) : AppUpdateState

    data class Downloaded(
        val release: AppRelease,
        val file: File,
        val automaticInstall: Boolean,
    ) : AppUpdateState
}

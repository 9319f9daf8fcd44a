package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.repository.AppSettings

import kotlinx.coroutines.flow.FlowCollector

/** Maps the settings stream to the single boolean this feature cares about. */
internal class DownloadNotificationsMapper(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<AppSettings> {

    /**
     * Forwards on every settings update, so changes to other settings resend the same boolean.
     */
    override suspend fun emit(value: AppSettings) =
        downstream.emit(value.downloadNotifications)
}

package io.pelnoria.swiff.ui.state

import kotlinx.coroutines.flow.FlowCollector

/** Applies the download-notifications setting to the container's notifier. */
internal class DownloadNotificationsCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // Every emission is applied, repeats of the same value included; nothing is deduplicated
        // here.
        viewModel.container.downloadNotifications.setEnabled(value)
    }
}

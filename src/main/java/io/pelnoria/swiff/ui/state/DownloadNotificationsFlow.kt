/*
 * Narrows a stream of AppSettings to their downloadNotifications flag: each collect subscribes to
 * the source through a DownloadNotificationsMapper wrapping the collector.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.repository.AppSettings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DownloadNotificationsFlow(
    private val source: Flow<AppSettings>,
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(DownloadNotificationsMapper(collector))
    }
}

package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.repository.AppSettings

import kotlinx.coroutines.flow.FlowCollector

/** Maps the settings stream to the single boolean this feature cares about. */
internal class NsfwContentMapper(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<AppSettings> {

    /**
     * Forwards on every settings update, even when this flag is unchanged.
     */
    override suspend fun emit(value: AppSettings) =
        downstream.emit(value.hideNsfwContent)
}

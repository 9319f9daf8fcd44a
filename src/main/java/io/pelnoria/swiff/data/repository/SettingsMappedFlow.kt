package io.pelnoria.swiff.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the raw preferences flow to AppSettings. */
private class SettingsMappedFlow(
    private val source: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<AppSettings> {
    override suspend fun collect(collector: FlowCollector<AppSettings>) {
        // Each collect call collects source anew, passing every preferences emission through
        // SettingsCollector.
        source.collect(SettingsCollector(collector, repository))
    }
}

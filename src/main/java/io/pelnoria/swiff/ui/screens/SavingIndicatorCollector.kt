package io.pelnoria.swiff.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import io.pelnoria.swiff.data.runtime.SavedataWriteEvent
import io.pelnoria.swiff.ui.state.GamePlayerState

import kotlinx.coroutines.flow.FlowCollector

// Pops the in-game "Saving…" indicator when a savedata write lands in
// the currently launched game's namespace (the write's timestamp is
// stored, so every write updates the indicator, not just the first).
// Takes a `State` handle rather than the raw value and reads it lazily
// in `emit`, so the check always uses the current launch.
internal class SavingIndicatorCollector(
    private val state: State<GamePlayerState>,
    private val savingIndicatorEvent: MutableState<Long>,
) : FlowCollector<SavedataWriteEvent> {
    override suspend fun emit(value: SavedataWriteEvent) {
        val namespace = value.namespace
        val launch = state.value.launch
        // With no launch the right side is null, so only a null namespace could match then.
        if (namespace == launch?.saveNamespace) {
            savingIndicatorEvent.value = value.timestamp
        }
    }
}

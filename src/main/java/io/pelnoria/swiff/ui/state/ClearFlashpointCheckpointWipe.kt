package io.pelnoria.swiff.ui.state

/**
 * Clears the Flashpoint database sync checkpoint and wipes partial catalogs.
 */
suspend fun MainViewModel.clearFlashpointCheckpointWipe(): Result<Unit> = runCatching {
    // Either step's exception is captured in the Result. If the wipe fails, the checkpoint stays
    // cleared.
    container.settingsRepository.clearDbSyncCheckpoint()
    container.gameRepository.wipePartialCatalogs()
}

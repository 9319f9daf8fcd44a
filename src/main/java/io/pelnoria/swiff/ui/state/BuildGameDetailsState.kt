/*
 * Combines a game row, its download state and settings, Newgrounds metadata, custom metadata and
 * app settings into one GameDetailsState. Custom metadata is applied first, and Newgrounds
 * metadata is layered on top when enabled.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.repository.AppSettings

internal fun buildGameDetailsState(
    triple: Triple<GameEntity?, DownloadStateEntity?, GameSettingsEntity?>,
    newgroundsEntity: NewgroundsGameMetadataEntity?,
    customMetadata: CustomMetadataEntity?,
    appSettings: AppSettings,
    queuedForDownload: Boolean,
): GameDetailsState {
    val gameWithCustom = triple.first?.let { game ->
        game.withCustomMetadata(customMetadata)
    }
    // A non-null per-game setting wins. A null one falls back to the app-wide flag, so a null
    // setting with the app flag true still applies Newgrounds data, as long as both the entity and
    // the game exist.
    val gameWithNewgrounds = if (
        (triple.third?.useNewgroundsMetadata ?: appSettings.newgroundsUpdateGameInformation) &&
        newgroundsEntity != null &&
        gameWithCustom != null
    ) {
        gameWithCustom.withNewgroundsMetadata(newgroundsEntity)
    } else {
        gameWithCustom
    }
    // Without a download state row, the status is an empty string and both byte counts are zero.
    return GameDetailsState(
        game = gameWithNewgrounds,
        downloadStatus = triple.second?.status ?: "",
        queuedForDownload = queuedForDownload,
        bytes = triple.second?.bytes ?: 0L,
        totalBytes = triple.second?.totalBytes ?: 0L,
        selectedAdditionalAppId = triple.third?.selectedAdditionalAppId,
        askApplicationOnStartup = triple.third?.askApplicationOnStartup,
    )
}

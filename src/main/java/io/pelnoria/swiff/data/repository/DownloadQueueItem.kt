/*
 * Holds one download queue entry: its game, kind, byte counts, active flag, stage and status text;
 * the defaults describe an inactive QUEUED game with zero bytes.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity

data class DownloadQueueItem(
    val game: GameEntity,
    val custom: Boolean = false,
    val kind: DownloadItemKind = DownloadItemKind.GAME,
    val bytes: Long = 0,
    val totalBytes: Long = 0,
    val active: Boolean = false,
    val stage: DownloadStage = DownloadStage.QUEUED,
    val statusText: String = ""
)

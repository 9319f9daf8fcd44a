/*
 * Holds one game's details-screen state: the game, download status and byte counts, and flags.
 * Every field has a default, so GameDetailsState() is the empty starting state.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.GameEntity

data class GameDetailsState(
    val game: GameEntity? = null,
    val downloadStatus: String = "",
    val queuedForDownload: Boolean = false,
    val bytes: Long = 0L,
    val totalBytes: Long = 0L,
    val selectedAdditionalAppId: String? = null,
    val askApplicationOnStartup: Boolean? = null,
    val actionDone: Boolean = false,
)

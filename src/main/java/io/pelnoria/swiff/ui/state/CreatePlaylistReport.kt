/*
 * Hands the callback the created playlist, or null when the result failed.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.local.entity.PlaylistEntity

fun createPlaylistReport(onComplete: (PlaylistEntity?) -> Unit, result: Result<PlaylistEntity?>) {
    onComplete(result.fold(onSuccess = { it }, onFailure = { null }))
}

/*
 * Exports one game's save files to the given Uri through the savedata repository on the view
 * model's container, and returns that call's Result unchanged.
 */
package io.pelnoria.swiff.ui.state

import android.net.Uri
import io.pelnoria.swiff.data.local.entity.GameEntity
import kotlinx.coroutines.CoroutineScope

internal class ExportSavefilesAction(
    private val model: GameDetailsViewModel,
    private val uri: Uri,
    private val game: GameEntity,
) : suspend (CoroutineScope) -> Result<Int> {
    override suspend fun invoke(scope: CoroutineScope): Result<Int> =
        model.container.savedataRepository.exportGameSavefiles(uri, game.id, false, game.platform)
}

/*
 * Deletes the catalog of every Flashpoint platform on the IO dispatcher, clearing each platform's
 * update count, then reports success or the failure message.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.domain.CatalogPlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteFlashpointCatalog(
    onComplete: (Boolean, String?) -> Unit,
    model: MainViewModel,
) {
    val result = withContext(Dispatchers.IO) {
        runCatching {
            for (platform in CatalogPlatform.flashpointPlatforms) {
                model.container.gameRepository.deleteCatalog(platform).getOrThrow()
                // Runs only after this platform's delete succeeded; getValue throws for a missing
                // entry, which is also reported as failure.
                model.updateCounts.getValue(platform).value = null
            }
        }
    }
    onComplete(result.isSuccess, result.exceptionOrNull()?.message)
}

/*
 * Stops loading and marks the search catalog finished, keeping its items, unless the token or hide
 * setting has changed.
 */
package io.pelnoria.swiff.ui.state

internal suspend fun markSearchEnded(token: Int, model: MainViewModel, hideContent: Boolean) {
    if (token != model.searchToken || hideContent != model.hideNsfwContent) return
    val current = model.searchCatalog.value
    model.searchCatalog.value = current.copy(loading = false, endReached = true)
}

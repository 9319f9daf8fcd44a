package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.domain.CatalogPlatform

/**
 * Items share no content type; the item is still looked up so the index is checked.
 */
private fun flashpointItemContentType(
    items: List<CatalogPlatform>,
    index: Int,
): Any? {
    // Indexing throws IndexOutOfBoundsException for an invalid index, as the key lookup does.
    items[index]
    return null
}

package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.domain.CatalogPlatform

/**
 * Resolves the lazy-list key of the item at [index] through [key].
 */
private fun flashpointItemKey(
    items: List<CatalogPlatform>,
    index: Int,
    key: (Int, CatalogPlatform) -> Any,
) = key(index, items[index])

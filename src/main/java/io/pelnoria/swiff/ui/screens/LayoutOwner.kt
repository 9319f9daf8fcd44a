/*
 * Pairs an owner id and title with its platform and artwork reference.
 */
package io.pelnoria.swiff.ui.screens

import io.pelnoria.swiff.domain.CatalogPlatform

internal data class LayoutOwner(
    val id: String,
    val title: String,
    val platform: CatalogPlatform,
    val artwork: String,
)

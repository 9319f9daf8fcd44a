/*
 * Holds one search value, its target field, and flags for exclusion and exact matching.
 */
package io.pelnoria.swiff.domain

data class CatalogSearchTerm(
    val value: String,
    val field: CatalogSearchField,
    val excluded: Boolean,
    val exact: Boolean,
)

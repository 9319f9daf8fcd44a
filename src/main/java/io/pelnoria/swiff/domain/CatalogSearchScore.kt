/*
 * Carries the rank and tie-break figures that scoreCatalogSearch computes for a match.
 */
package io.pelnoria.swiff.domain

data class CatalogSearchScore(
    val rank: Int,
    val unmatchedTitleTerms: Int,
    val titlePosition: Int,
    val titleLength: Int
)

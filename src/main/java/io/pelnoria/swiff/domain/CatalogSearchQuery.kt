/*
 * Holds parsed search terms and derives the included subsets that scoring uses.
 */
package io.pelnoria.swiff.domain

data class CatalogSearchQuery(val terms: List<CatalogSearchTerm>) {
    val positiveTerms: List<CatalogSearchTerm>
        get() = terms.filterNot(CatalogSearchTerm::excluded)

    /**
     * Included terms without a field prefix.
     */
    val positiveGenericTerms: List<CatalogSearchTerm>
        get() = positiveTerms.filter {
            it.field == CatalogSearchField.Generic
        }
}

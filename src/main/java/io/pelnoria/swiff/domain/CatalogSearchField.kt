package io.pelnoria.swiff.domain

/** Fields a catalog search can target. */
enum class CatalogSearchField {
    /**
     * Has no matching property in CatalogSearchDocument, unlike the other fields.
     */
    Generic,
    Title,
    Developer,
    Publisher,
    Series,
    Tag,
    Platform,
    PlayMode,
    Source,
    Description,
    Id,
}

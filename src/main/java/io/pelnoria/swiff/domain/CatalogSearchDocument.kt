package io.pelnoria.swiff.domain

/** Searchable text of a catalog entry. */
data class CatalogSearchDocument(
    val id: String,
    val title: String,
    val alternateTitles: List<String>,
    val developer: String,
    val publisher: String,
    val series: String,
    val tags: List<String>,
    val platform: String,
    val playMode: String,
    val source: String,
    val description: String,
)

package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.domain.CatalogSearchDocument
import io.pelnoria.swiff.domain.CatalogSearchQuery
import io.pelnoria.swiff.domain.CatalogSearchScore
import io.pelnoria.swiff.domain.parseCatalogSearch
import io.pelnoria.swiff.domain.scoreCatalogSearch
import io.pelnoria.swiff.domain.searchMatchClause

class GameRepository(private val database: SwiffDatabase) {
    suspend fun searchGames(
        query: String,
        filter: CatalogFilter,
        limit: Int,
        offline: Boolean,
    ): List<GameEntity> {
        val walOff = if (offline) 1 else 0
        val parsed = parseCatalogSearch(query)
        // A blank query lists games unfiltered by text; a non-blank query that parses to no terms
        // returns nothing rather than everything.
        if (parsed.terms.isEmpty()) {
            return if (query.isBlank()) {
                database.gameDao().searchOnce("", limit, walOff, filter.platforms)
            } else {
                emptyList()
            }
        }
        // Null when no positive term yields a match clause or the index is pending; both use the
        // fallback, e.g. "dark souls" searches "soul".
        val ftsQuery = matchExpression(parsed)?.takeUnless { searchIndexPending() }
        // Without a usable index, fall back to a broad query on a prefix of the longest term
        val candidates = ftsQuery?.let { indexedCandidates(it, filter, limit, offline) }
            ?: database.gameDao().broadSearch(
                query = parsed.positiveTerms
                    .flatMap { it.value.split(" ") }
                    .maxByOrNull(String::length)
                    .orEmpty()
                    .take(4),
                limit = limit,
                offline = walOff,
                platforms = filter.platforms,
            )
        // Candidates are rescored here and null scores dropped. Order: higher relevance, fewer
        // typos, newer, then title and id so ties sort stably.
        return candidates
            .asSequence()
            .mapNotNull { game ->
                scoreCatalogSearch(
                    parsed,
                    CatalogSearchDocument(
                        gameId = game.id,
                        title = game.title,
                        alternateTitles = game.alternateTitles,
                        developer = game.developer,
                        publisher = game.publisher,
                        series = game.series,
                        tags = game.tags,
                        platform = game.platform,
                        playMode = game.playMode,
                        source = game.source,
                        description = game.description,
                    ),
                )?.let { score -> game to score }
            }
            .sortedWith(
                compareBy<Pair<GameEntity, CatalogSearchScore>> { (_, score) -> -score.relevance }
                    .thenBy { (_, score) -> score.typo }
                    .thenBy { (_, score) -> -score.recency }
                    .thenBy { (game) -> game.title.lowercase() }
                    .thenBy { (game) -> game.id },
            )
            .take(limit)
            .map { it.first }
            .toList()
    }

    /**
     * Parenthesizing each clause keeps the space join combining whole clauses.
     */
    private fun matchExpression(query: CatalogSearchQuery): String? =
        query.positiveTerms
            .mapNotNull { searchMatchClause(it.value) }
            .takeIf { it.isNotEmpty() }
            ?.joinToString(" ") { "($it)" }

    /**
     * Values are char(31)-separated; the four tests match the whole value, or the first, last or a
     * middle entry.
     */
    private fun tagCondition(column: String): String =
        "($column COLLATE NOCASE = ? OR " +
            "$column LIKE ? || char(31) || '%' OR " +
            "$column LIKE '%' || char(31) || ? OR " +
            "$column LIKE '%' || char(31) || ? || char(31) || '%')"
}

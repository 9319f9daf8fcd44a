package io.pelnoria.swiff.ui.state

internal suspend fun appendSearchPage(
    token: Int,
    model: MainViewModel,
    hideContent: Boolean,
    result: SearchPageResult,
    offset: Int,
) {
    // Drops a page from a superseded search or one fetched under a different NSFW setting.
    if (token != model.searchToken || hideContent != model.hideNsfwContent) return
    val mergedItems = (model.searchCatalog.value.items + result.items).distinctBy { it.id }
    // sourceOffset counts the raw page, so 20 plus 10 items gives 30 even if duplicates were
    // dropped.
    model.searchCatalog.value = CatalogState(
        items = mergedItems,
        loading = false,
        endReached = result.endReached,
        sourceOffset = offset + result.items.size,
    )
}

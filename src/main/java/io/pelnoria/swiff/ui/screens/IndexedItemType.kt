package io.pelnoria.swiff.ui.screens

// Recent and remote play shelves get their own content type; every other shelf shares "shelf".
class IndexedItemType(private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Compared by equality, so any non-string item also falls into the shared "shelf" type.
     */
    override fun invoke(index: Int): Any? =
        when (items[index]) {
            "recent", "remotePlay" -> items[index]
            else -> "shelf"
        }
}

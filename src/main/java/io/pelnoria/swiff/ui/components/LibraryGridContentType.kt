package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.data.local.entity.GameEntity

internal class LibraryGridContentType(
    private val items: List<GameEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here before null is returned.
        items[index]
        // All items share the default content type.
        return null
    }
}

package io.pelnoria.swiff.ui.screens

/**
 * Maps a grid index of [ElementIconDialog] to the content type of the item at that
 * index.
 */
internal class ElementIconDialogItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Whatever contentType returns, including null, is passed on unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

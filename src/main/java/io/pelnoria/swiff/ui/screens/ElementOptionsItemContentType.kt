package io.pelnoria.swiff.ui.screens

/**
 * Content type of the [ElementOptions] list items: every item reports null.
 */
internal class ElementOptionsItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Every row reports a null content type once its index is checked.
     */
    override fun invoke(index: Int): Any? {
        items[index] // the item is still read, so an out-of-range index fails here
        return null
    }
}

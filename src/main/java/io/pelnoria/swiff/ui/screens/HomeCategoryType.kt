package io.pelnoria.swiff.ui.screens

/** Item content type for the home categories list; all items share the same type. */
internal class HomeCategoryType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        // Returning null gives every item one shared content type.
        return null
    }
}

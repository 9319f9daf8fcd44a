/*
 * Returns a null content type for every index, after reading items at that index.
 */
package io.pelnoria.swiff.ui.components

class GenreShelfNoContentType(
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}

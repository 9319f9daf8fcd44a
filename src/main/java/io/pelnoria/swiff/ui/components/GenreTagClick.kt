/*
 * Click handler that passes its captured tag string to onTag.
 */
package io.pelnoria.swiff.ui.components

internal class GenreTagClick(
    private val onTag: (String) -> Unit,
    private val tag: String,
) : () -> Unit {
    override fun invoke() = onTag(tag)
}

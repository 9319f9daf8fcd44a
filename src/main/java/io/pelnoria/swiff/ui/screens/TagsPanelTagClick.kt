package io.pelnoria.swiff.ui.screens

/**
 * Click handler for a tag chip in the tags panel; reports the clicked tag to [onTag].
 */
internal class TagsPanelTagClick(
    private val onTag: (String) -> Unit,
    private val tag: String,
) : () -> Unit {
    /**
     * Each chip gets its own handler, bound to its tag.
     */
    override fun invoke() {
        onTag(tag)
    }
}

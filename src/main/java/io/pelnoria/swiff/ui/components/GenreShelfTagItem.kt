/*
 * Draws one genre tag of a lazy grid as a fixed 150 by 44 dp chip whose modifier also carries the
 * focus controller's anchor for its index. Clicking the chip reports the tag text through onTag.
 */
package io.pelnoria.swiff.ui.components

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class GenreShelfTagItem(
    private val items: List<String>,
    private val onTag: (String) -> Unit,
    private val focusController: LazyFocusController,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val tag = items[index]
        TagChip(
            text = tag,
            modifier =
                Modifier
                    .width(150.dp)
                    .height(44.dp)
                    .then(focusController.anchor(index)),
            onClick = remember(onTag, tag) { GenreTagClick(onTag, tag) },
        )
    }
}

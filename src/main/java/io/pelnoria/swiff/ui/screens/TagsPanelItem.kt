/*
 * Builds each chip's modifier in a fixed order: focus requester, up-focus override, highlight,
 * then focus listener. It remembers the click and focus callbacks so chips keep the same handler
 * objects while their inputs are unchanged.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.ui.components.TagChip
import io.pelnoria.swiff.ui.components.focusHighlight

/**
 * Item content for the tags panel: one focusable chip per tag. The first tag
 * takes [firstFocus], and moving up leaves to [upFocus] when one is given.
 */
class TagsPanelItem(
    private val items: List<Any?>,
    private val onTag: (String) -> Unit,
    private val tags: List<String>,
    private val firstFocus: FocusRequester?,
    private val upFocus: FocusRequester?,
    private val onFocusChanged: (Boolean) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // Every item must be a String; the cast throws otherwise.
        val tag = items[index] as String
        val tagClick = remember(onTag, tag) { TagsPanelTagClick(onTag, tag) }
        // The check compares values against tags.first(), not indexes. For example, with tags
        // ["rpg", "indie"] the chip for "rpg" takes firstFocus and "indie" gets a plain Modifier.
        var modifier = Modifier.then(if (tag == tags.first() && firstFocus != null) Modifier.focusRequester(firstFocus) else Modifier)
        if (upFocus != null) {
            // Remembered per upFocus, so the focusProperties block keeps the same object while the
            // requester is unchanged.
            val focusUpRequest = remember(upFocus) { TagsPanelFocusProperties(upFocus) }
            modifier = modifier.focusProperties(focusUpRequest)
        }
        // The highlight is added after the focus modifiers and uses a 12.dp rounded shape.
        modifier = modifier.focusHighlight(RoundedCornerShape(12.dp))

        val focusChanged = remember(onFocusChanged) { TagsPanelFocusChanged(onFocusChanged) }
        TagChip(tag, onClick = tagClick, modifier = modifier.onFocusChanged(focusChanged))
    }
}

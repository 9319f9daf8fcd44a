/*
 * Each index resolves to a tag in items. The chip's click handler is built once per set of inputs
 * and reused across recompositions.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Item content for the metadata editor's tag carousel: one chip per tag that
 * toggles the tag via [TagToggleAction].
 */
class MetadataTagItem(
    private val items: List<Any?>,
    private val originalTags: List<String>,
    private val hiddenTags: MutableState<Set<String>>,
    private val saveCurrent: (Set<String>, Set<String>, String, String) -> Unit,
    private val addedTags: MutableState<Set<String>>,
    private val coverPath: MutableState<String>,
    private val bannerPath: MutableState<String>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // Assumes every item is a String; any other item throws ClassCastException.
        val tag = items[index] as String
        // Keyed on every constructor input except items, so a changed tag or state holder gets a
        // fresh TagToggleAction instead of a stale one.
        val tagAction = remember(
            originalTags, tag, hiddenTags, saveCurrent, addedTags, coverPath, bannerPath
        ) {
            TagToggleAction(
                originalTags, tag, saveCurrent, hiddenTags, addedTags, coverPath, bannerPath
            )
        }
        io.pelnoria.swiff.ui.components.TagChip(
            text = tag,
            onClick = tagAction,
        )
    }
}

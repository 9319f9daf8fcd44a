package io.pelnoria.swiff.ui.screens

import android.content.Context
import android.net.Uri
import io.pelnoria.swiff.data.input.ElementImages
import io.pelnoria.swiff.data.input.OnScreenElement

/**
 * Imports the image picked for an element's content in
 * `ElementEditorScreen` and, on success, hands [onChange] a copy of
 * [element] that uses it. Symmetric with [ElementShapeImagePicker] /
 * [ElementThumbImagePicker].
 */
internal class ElementContentImagePicker(
    private val context: Context,
    private val uri: Uri,
    private val onChange: (OnScreenElement) -> Unit,
    private val element: OnScreenElement,
) {
    /**
     * Suspends for the import. onChange runs afterwards in the calling coroutine.
     */
    suspend fun pick() {
        // On failure nothing is changed and onChange is not called. On success, label and icon are
        // cleared so the image is the only content, and the content color becomes opaque white.
        ElementImages.import(context, uri).onSuccess { result ->
            onChange(element.copy(
                contentColor = 0xFFFFFFFFL,
                label = "",
                icon = "",
                image = result.data,
                imageTinted = result.tinted,
            ))
        }
    }
}

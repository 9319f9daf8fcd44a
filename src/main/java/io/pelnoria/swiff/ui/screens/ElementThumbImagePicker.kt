package io.pelnoria.swiff.ui.screens

import android.content.Context
import android.net.Uri
import io.pelnoria.swiff.data.input.ElementImages
import io.pelnoria.swiff.data.input.ElementShape
import io.pelnoria.swiff.data.input.OnScreenElement

/**
 * Imports the image picked for an element's thumb in
 * `ElementEditorScreen` and, on success, switches the thumb shape to
 * "Image" with that bitmap and its tinted flag in one copy.
 */
internal class ElementThumbImagePicker(
    private val context: Context,
    private val uri: Uri,
    private val onChange: (OnScreenElement) -> Unit,
    private val element: OnScreenElement,
) {
    suspend fun pick() {
        // Failures are dropped and onChange is not called. On success, thumb fill and border
        // become opaque white, and the shape, bitmap and tinted flag change together in one copy.
        ElementImages.import(context, uri).onSuccess { result ->
            onChange(element.copy(
                thumbColor = 0xFFFFFFFFL,
                thumbBackgroundColor = 0xFFFFFFFFL,
                thumbShape = ElementShape.Image.value,
                thumbImage = result.data,
                thumbImageTinted = result.tinted,
            ))
        }
    }
}

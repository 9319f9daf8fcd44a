package io.pelnoria.swiff.ui.screens

import android.content.Context
import android.net.Uri
import io.pelnoria.swiff.data.input.ElementImages
import io.pelnoria.swiff.data.input.ElementShape
import io.pelnoria.swiff.data.input.OnScreenElement

/**
 * Imports the image picked as an element's shape in
 * `ElementEditorScreen` and, on success, switches the shape to
 * "Image" with that bitmap.
 */
internal class ElementShapeImagePicker(
    private val context: Context,
    private val uri: Uri,
    private val onChange: (OnScreenElement) -> Unit,
    private val element: OnScreenElement,
) {
    suspend fun pick() {
        // Failures are dropped and element stays as is. On success, the shape switches to Image
        // and the fill color becomes opaque white, all in one copy.
        ElementImages.import(context, uri).onSuccess { result ->
            onChange(element.copy(
                shape = ElementShape.Image.value,
                color = 0xFFFFFFFFL,
                shapeImage = result.data,
                shapeImageTinted = result.tinted,
            ))
        }
    }
}

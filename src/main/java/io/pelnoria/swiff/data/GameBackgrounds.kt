/*
 * Interprets a stored background value either as a hex colour or as an "image:" reference to a PNG
 * in the app's backgrounds folder. color parses hex into ARGB, and encodeColor writes it back with
 * full alpha. import decodes a picked image, SVG included, saves it under a random name and
 * returns the reference string, which file and delete resolve back to the stored file.
 */
package io.pelnoria.swiff.data

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.graphics.drawable.toBitmap
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import java.io.File
import java.util.UUID
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GameBackgrounds {
    const val Black = 0xFF000000L
    const val ImagePrefix = "image:"
    private const val MaxDimension = 2_560

    fun isImage(value: String) = value.startsWith(ImagePrefix)

    fun color(value: String): Long {
        // Blank values, image references and unparsable hex all fall back to opaque black.
        if (value.isBlank() || isImage(value)) return Black
        val hex = value.removePrefix("#")
        val color = hex.toLongOrNull(HexadecimalRadix) ?: return Black
        // Six or fewer digits get full alpha, so "#FF0000" becomes 0xFFFF0000; eight digits keep
        // their own alpha.
        return if (hex.length <= 6) color or 0xFF000000L else color
    }

    /**
     * Alpha is always forced to FF, e.g. 0x123456 becomes "#FF123456".
     */
    fun encodeColor(color: Long): String = String.format("#%08X", color or 0xFF000000L)

    fun file(context: Context, value: String): File? {
        if (!isImage(value)) return null
        val name = value.removePrefix(ImagePrefix)
        // Rejects names that could reach outside the backgrounds directory; null is also returned
        // once the file no longer exists.
        if (
            name.isBlank() ||
            name.contains('/') ||
            name.contains("..")
        ) {
            return null
        }
        return File(directory(context), name).takeIf(File::isFile)
    }

    suspend fun `import`(context: Context, uri: Uri): Result<String> = withContext(Dispatchers.IO) {
        // Decoding and writing failures come back as Result.failure instead of being thrown.
        runCatching {
            val imageLoader = ImageLoader.Builder(context)
                .components {
                    add(SvgDecoder.Factory())
                }
                .build()
            val request = ImageRequest.Builder(context)
                .data(uri)
                .size(MaxDimension)
                .allowHardware(false)
                .build()
            val bitmap = imageLoader.execute(request).drawable?.toBitmap()
                ?: error("The selected image could not be read")
            val directory = directory(context).also(File::mkdirs)
            // A random name keeps a new import from overwriting an existing background.
            val file = File(directory, "${UUID.randomUUID()}.png")
            file.outputStream().use { output ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            }
            "$ImagePrefix${file.name}"
        }
    }

    /**
     * Does nothing for colour values or references whose file is missing.
     */
    fun delete(context: Context, value: String) {
        file(context, value)?.delete()
    }

    private fun directory(context: Context) = File(context.filesDir, "backgrounds")
}

private const val HexadecimalRadix = 16

package io.pelnoria.swiff.data.input

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.LruCache
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.scale
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Imports and serves element artwork as base64 PNG. Supports both raster and SVG sources via the
 * Coil SVG decoder.
 */
object ElementImages {

    /** Largest edge, in pixels, of stored and decoded artwork. */
    const val MaxDimension = 192

    /**
     * Holds up to 24 decoded bitmaps, keyed by the whole base64 payload.
     */
    private val cache = LruCache<String, Bitmap>(24)

    /** Decode the image at [uri] into a size-capped base64 PNG. */
    suspend fun import(context: Context, uri: Uri): Result<ElementImage> = withContext(Dispatchers.IO) {
        // Any failure here, including the error below, becomes Result.failure instead of being
        // thrown.
        runCatching {
            // getType may return null; the empty string then leaves detection to the path check.
            val mime = (context.contentResolver.getType(uri) ?: "").lowercase()
            // The query is stripped so a path like "a.svg?x=1" still counts as SVG.
            val pathHint = uri.toString().substringBefore('?').lowercase()
            val svg = "svg" in mime || pathHint.endsWith(".svg")

            // SVG sources are rasterized as well; only the bitmap is stored.
            val bitmap = (if (svg) decodeVector(context, uri) else decodeRaster(context, uri))
                ?: error("The selected image could not be read")
            val capped = downscale(bitmap)
            val out = ByteArrayOutputStream()
            capped.compress(Bitmap.CompressFormat.PNG, 100, out)
            ElementImage(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP), tinted = svg)
        }
    }

    /** Display artwork decoded from a stored element image, memoised per base64 payload. */
    fun decode(base64: String): Bitmap? {
        // Blank payloads return null and are never cached.
        if (base64.isBlank()) return null
        cache.get(base64)?.let { return it }
        // Malformed base64 or undecodable bytes give null. Failed results are not cached, so they
        // are retried on every call.
        return runCatching {
            val bytes = Base64.decode(base64, Base64.NO_WRAP)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.also { cache.put(base64, it) }
        }.getOrNull()
    }

    private suspend fun decodeVector(context: Context, uri: Uri): Bitmap? {
        val loader = ImageLoader.Builder(context)
            .components { add(SvgDecoder.Factory()) }
            .build()
        val request = ImageRequest.Builder(context)
            .data(uri)
            .size(MaxDimension)
            .allowHardware(false) // keep a real bitmap that can be recompressed to PNG
            .build()
        // A request that yields no drawable returns null, which import reports as unreadable.
        return loader.execute(request).drawable?.toBitmap()
    }

    private fun decodeRaster(context: Context, uri: Uri): Bitmap? {
        return context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
    }

    private fun downscale(bitmap: Bitmap): Bitmap {
        val largest = max(bitmap.width, bitmap.height)
        if (largest <= MaxDimension) return bitmap
        val factor = MaxDimension.toFloat() / largest
        // For example, 400x200 scales by 0.48 to 192x96. The floor of 1 keeps very thin images
        // valid: 1000x3 would otherwise become 192x0.
        val w = (bitmap.width * factor).toInt().coerceAtLeast(1)
        val h = (bitmap.height * factor).toInt().coerceAtLeast(1)
        return bitmap.scale(w, h)
    }
}

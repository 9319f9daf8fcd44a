/*
 * Moves on-screen and gamepad layouts between the app's layout repositories and user-chosen
 * documents as a versioned JSON envelope. Export looks up a stored layout by id, wraps its decoded
 * data in a LayoutFile and writes it through the ContentResolver. Importing takes two calls in
 * order: read parses and validates a document into an ImportedLayout holding normalized JSON, and
 * import decodes that JSON, keeps only what the given platform supports and creates a new stored
 * layout. The three repository methods report failures in a Result instead of throwing.
 * layoutFileName turns a layout name into a file name.
 */
package io.pelnoria.swiff.data.repository

import android.content.Context
import android.net.Uri
import io.pelnoria.swiff.data.input.GamepadLayoutData
import io.pelnoria.swiff.data.input.OnScreenLayoutData
import io.pelnoria.swiff.data.input.packed
import io.pelnoria.swiff.data.input.retainSupported
import io.pelnoria.swiff.domain.CatalogPlatform
import java.io.ByteArrayOutputStream
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement

const val ON_SCREEN_LAYOUT_TYPE = "on_screen"

const val GAMEPAD_LAYOUT_TYPE = "gamepad"

const val LAYOUT_FILE_MIME = "application/x-swiff-layout"

class LayoutTransferRepository(
    private val context: Context,
    private val onScreenLayouts: OnScreenLayoutRepository,
    private val gamepadLayouts: GamepadLayoutRepository,
) {
    /**
     * Unknown keys are skipped so files carrying extra fields still parse, and defaults are
     * written so exported files hold every field.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    suspend fun export(uri: Uri, type: String, id: String): Result<String> = runCatching {
        val file = when (type) {
            ON_SCREEN_LAYOUT_TYPE -> {
                val entity = onScreenLayouts.find(id) ?: error("Layout not found")
                // On-screen data is passed through packed() before encoding, while gamepad
                // bindings are written as decoded.
                LayoutFile(format = "swiff_layout", version = 2, type = type, name = entity.name, data = json.encodeToJsonElement(onScreenLayouts.decode(entity.elementsJson).packed()))
            }
            GAMEPAD_LAYOUT_TYPE -> {
                val entity = gamepadLayouts.find(id) ?: error("Layout not found")
                LayoutFile(format = "swiff_layout", version = 2, type = type, name = entity.name, data = json.encodeToJsonElement(gamepadLayouts.decode(entity.bindingsJson)))
            }
            else -> error("Unsupported layout type")
        }
        val bytes = json.encodeToString(file).toByteArray()
        // Mode "wt" truncates the target, so a shorter export leaves no old bytes behind, and a
        // null stream becomes a failed Result.
        context.contentResolver.openOutputStream(uri, "wt")?.use { it.write(bytes) }
            ?: error("Could not open export file")
        file.name
    }

    fun read(uri: Uri, type: String): Result<ImportedLayout> = runCatching {
        val bytes = context.contentResolver.openInputStream(uri)?.use { input ->
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var copied = 0
            while (true) {
                val count = input.read(buffer)
                if (count < 0) break
                // The running total is checked before each chunk is kept, so reading stops as soon
                // as the limit is passed.
                copied += count
                // Layout files are limited to 2 MiB.
                check(copied <= 2_097_152) { "Layout file is too large" }
                output.write(buffer, 0, count)
            }
            output.toByteArray()
        } ?: error("Could not open layout file")
        val layout = json.decodeFromString<LayoutFile>(bytes.decodeToString())
        // Envelope versions 1 and 2 are both accepted, and the type must match the caller's, so an
        // on-screen file cannot be read as a gamepad layout.
        check(layout.format == "swiff_layout" && layout.version in 1..2) { "Invalid layout file" }
        check(layout.type == type) { "This layout belongs to a different input type" }
        // The name is trimmed and cut to 80 characters, and a blank result falls back to a
        // default.
        ImportedLayout(
            type = layout.type,
            name = layout.name.trim().take(80).ifBlank { "Imported layout" },
            data = when (layout.type) {
                // Decoding and then re-encoding checks the payload against its data class and
                // stores it as a normalized JSON string.
                ON_SCREEN_LAYOUT_TYPE -> json.encodeToString(json.decodeFromJsonElement<OnScreenLayoutData>(layout.data))
                GAMEPAD_LAYOUT_TYPE -> json.encodeToString(json.decodeFromJsonElement<GamepadLayoutData>(layout.data))
                else -> error("Unsupported layout type")
            },
        )
    }

    /**
     * Expects an ImportedLayout from read; the data is filtered with retainSupported for the
     * platform and saved with source as its game id.
     */
    suspend fun `import`(layout: ImportedLayout, source: String, platform: CatalogPlatform?): Result<String> = runCatching {
        when (layout.type) {
            ON_SCREEN_LAYOUT_TYPE -> onScreenLayouts.create(
                name = layout.name,
                layout = json.decodeFromString<OnScreenLayoutData>(layout.data).retainSupported(platform),
                gameId = source,
            )
            GAMEPAD_LAYOUT_TYPE -> gamepadLayouts.create(
                name = layout.name,
                data = json.decodeFromString<GamepadLayoutData>(layout.data).retainSupported(platform),
                gameId = source,
            )
            else -> error("Unsupported layout type")
        }
    }
}

/**
 * Path separators, reserved characters and control characters become underscores, and outer dots
 * are stripped; for example " a/b. " gives "a_b.swifflayout".
 */
fun layoutFileName(name: String): String {
    val base = name.trim()
        .replace(Regex("[\\\\/:*?\"<>|\\u0000-\\u001F]"), "_")
        .trim('.')
        .ifBlank { "layout" }
    return "$base.swifflayout"
}

/*
 * Fetches one Scratch project's metadata over HTTP and turns the JSON reply into a ScratchProject.
 * inspect makes a single blocking request, rejects missing or unshared projects, requires a
 * project token, and fills a blank title or image with defaults built from the id.
 */
package io.pelnoria.swiff.data.remote

import java.io.IOException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request

class ScratchApi(private val client: OkHttpClient) {
    private val json = Json { ignoreUnknownKeys = true }

    @Throws(IOException::class)
    fun inspect(id: String): ScratchProject {
        val request = Request.Builder()
            .url("https://api.scratch.mit.edu/projects/$id")
            .header("User-Agent", USER_AGENT)
            .header("Accept", "application/json")
            .build()
        // use closes the response even when a check inside it throws.
        val body = client.newCall(request).execute().use { response ->
            if (response.code == 404 || response.code == 403) {
                error("This Scratch project is unshared or does not exist")
            }
            check(response.isSuccessful) { "Scratch returned HTTP ${response.code}" }
            response.body.string()
        }
        val obj = json.parseToJsonElement(body).jsonObject
        val visibility = obj["visibility"]?.jsonPrimitive?.contentOrNull.orEmpty()
        val isPublished = obj["is_published"]?.jsonPrimitive?.contentOrNull
        // A missing or blank visibility passes; the project is rejected only when is_published is
        // the string false or visibility is non-blank and not visible, ignoring case.
        if (isPublished == "false" || (visibility.isNotBlank() && !visibility.equals("visible", ignoreCase = true))) {
            error("This Scratch project is unshared or does not exist")
        }
        val token = obj["project_token"]?.jsonPrimitive?.contentOrNull.orEmpty()
        if (token.isBlank()) error("Scratch did not return a project token")
        val rawInstructions = obj["instructions"]?.jsonPrimitive?.contentOrNull.orEmpty().trim()
        val rawNotes = obj["description"]?.jsonPrimitive?.contentOrNull.orEmpty().trim()
        val title = obj["title"]?.jsonPrimitive?.contentOrNull.orEmpty().trim().ifBlank { "Scratch project $id" }
        val author = obj["author"]?.jsonObject?.get("username")?.jsonPrimitive?.contentOrNull.orEmpty().trim()
        // Instructions and notes are joined by a blank line; with only notes set the result is
        // just the notes, and with neither it is empty.
        val description = listOf(rawInstructions, rawNotes).filter { it.isNotBlank() }.joinToString("\n\n")
        val image = obj["image"]?.jsonPrimitive?.contentOrNull.orEmpty().trim()
            .ifBlank { "https://cdn2.scratch.mit.edu/get_image/project/${id}_480x360.png" }
        return ScratchProject(id, title, author, description, image, token)
    }

    companion object {
        const val USER_AGENT = "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36"
    }
}

/*
 * Downloads a Scratch project by id and packs its JSON and every asset it names into a zip at the
 * destination. download fetches the project JSON and picks a path by its shape. A top-level
 * targets key means Scratch 3 format, whose costume and sound file names are kept as they are. An
 * objName key means Scratch 2 format, whose JSON is rewritten so that each asset gets a numbered
 * ID and a matching entry name. Both paths yield ProjectFiles, whose assets are fetched one by one
 * while the running byte total is reported. isScratchProject checks a local file for a
 * project.json entry.
 */
package io.pelnoria.swiff.data.runtime

import android.util.Log
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request

class ScratchProjectDownloader(
    private val client: OkHttpClient
) {
    private val json = Json { ignoreUnknownKeys = true }

    fun download(
        projectId: String,
        scratchToken: String,
        destination: File,
        onProgress: (Long) -> Unit = {}
    ): File {
        // fetch throws unless the HTTP status is successful.
        val projectBytes = fetch("https://projects.scratch.mit.edu/$projectId?token=$scratchToken")
        // A parse failure, or JSON that is not an object, becomes a generic IllegalStateException.
        val project = runCatching { json.parseToJsonElement(projectBytes.decodeToString()).jsonObject }.getOrElse {
            error("This Scratch project could not be read")
        }
        val files = when {
            project.containsKey("targets") -> ProjectFiles(projectBytes, scratch3Assets(project))
            project.containsKey("objName") -> scratch2Project(project)
            else -> error("This Scratch project uses an unsupported format")
        }
        Log.d("SwiffDownload", "Scratch project id=$projectId assets=${files.assets.size}")
        // Progress counts bytes, not files. A 2000-byte JSON followed by assets of 500 and 300
        // bytes reports 2000, then 2500, then 2800.
        var downloaded = files.projectJson.size.toLong()
        onProgress(downloaded)
        destination.parentFile?.mkdirs()
        ZipOutputStream(destination.outputStream().buffered()).use { output ->
            output.putNextEntry(ZipEntry("project.json"))
            output.write(files.projectJson)
            output.closeEntry()
            // Assets are fetched one at a time in map order. The key is the zip entry name and the
            // value is the remote asset name.
            files.assets.forEach { (entryName, assetName) ->
                val bytes = fetch("https://assets.scratch.mit.edu/internalapi/asset/$assetName/get/")
                output.putNextEntry(ZipEntry(entryName))
                output.write(bytes)
                output.closeEntry()
                downloaded += bytes.size.toLong()
                onProgress(downloaded)
            }
        }
        return destination
    }

    /**
     * Runs the call synchronously, so it blocks the calling thread. On failure, the message shows
     * only the text after the URL's last slash.
     */
    private fun fetch(url: String): ByteArray {
        val request = Request.Builder()
            .url(url)
            .header(
                "User-Agent",
                "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36"
            )
            .build()
        return client.newCall(request).execute().use { response ->
            check(response.isSuccessful) {
                "Scratch returned HTTP ${response.code} for ${url.substringAfterLast('/')}"
            }
            response.body.bytes()
        }
    }

    /**
     * Builds a map whose keys equal its values. Because it is a linked map, an asset shared by
     * several targets is stored once, in first-seen order.
     */
    private fun scratch3Assets(project: JsonObject): Map<String, String> {
        val assets = linkedMapOf<String, String>()
        val targets = project["targets"]?.let { it as? JsonArray } ?: JsonArray(emptyList())
        for (target in targets) {
            val targetObject = target as? JsonObject ?: continue
            val costumes = targetObject["costumes"] as? JsonArray ?: JsonArray(emptyList())
            val sounds = targetObject["sounds"] as? JsonArray ?: JsonArray(emptyList())
            for (asset in costumes.asSequence() + sounds.asSequence()) {
                val assetObject = asset as? JsonObject ?: continue
                // md5ext is preferred. Otherwise assetId and dataFormat are joined only when both
                // exist, so "abc" and "png" give "abc.png". Any other asset is skipped.
                val name = assetObject["md5ext"]?.jsonPrimitive?.contentOrNull
                    ?: listOfNotNull(
                        assetObject["assetId"]?.jsonPrimitive?.contentOrNull,
                        assetObject["dataFormat"]?.jsonPrimitive?.contentOrNull
                    ).takeIf { it.size == 2 }?.joinToString(".")
                    ?: continue
                assets[name] = name
            }
        }
        return assets
    }

    /**
     * Rewrites a Scratch 2 project in place of asset hashes. Each costume layer and each sound
     * gets an integer ID, and assets maps entries such as "0.png" to the hashed name.
     */
    private fun scratch2Project(project: JsonObject): ProjectFiles {
        val assets = linkedMapOf<String, String>()
        val costumeIndexes = mutableMapOf<String, Int>()
        val soundIndexes = mutableMapOf<String, Int>()

        // Gives each distinct asset a per-kind index and records its zip entry name.
        fun index(name: String, indexes: MutableMap<String, Int>): Int =
            indexes.getOrPut(name) {
                // The index is the count of names seen before this one, so names "a.svg", "b.png",
                // "a.svg" get 0, 1, 0 and entries "0.svg" and "1.png". A name without a dot gets
                // an entry ending in a bare dot.
                val index = indexes.size
                assets["$index.${name.substringAfterLast('.', "")}"] = name
                index
            }

        // Returns a copy with new costume and sound arrays. item.jsonObject throws if an array
        // element is not an object.
        fun transform(source: JsonObject): JsonObject {
            val target = source.toMutableMap()
            (source["costumes"] as? JsonArray)?.let { costumes ->
                target["costumes"] = JsonArray(
                    costumes.map { item ->
                        val costume = item.jsonObject.toMutableMap()
                        // Base and text layers share the costume index space, so a text layer hash
                        // also takes the next costume number.
                        costume["baseLayerMD5"]?.jsonPrimitive?.contentOrNull?.let { costume["baseLayerID"] = JsonPrimitive(index(it, costumeIndexes)) }
                        costume["textLayerMD5"]?.jsonPrimitive?.contentOrNull?.let { costume["textLayerID"] = JsonPrimitive(index(it, costumeIndexes)) }
                        JsonObject(costume)
                    }
                )
            }
            (source["sounds"] as? JsonArray)?.let { sounds ->
                target["sounds"] = JsonArray(
                    sounds.map { item ->
                        val sound = item.jsonObject.toMutableMap()
                        sound["md5"]?.jsonPrimitive?.contentOrNull?.let { sound["soundID"] = JsonPrimitive(index(it, soundIndexes)) }
                        JsonObject(sound)
                    }
                )
            }
            return JsonObject(target)
        }

        // The stage's own costumes and sounds are numbered first, then each child is transformed
        // in array order.
        val targets = linkedMapOf<String, JsonElement>()
        targets += transform(project)
        (project["children"] as? JsonArray)?.let { children ->
            targets["children"] = JsonArray(
                children.map { item ->
                    val child = item as? JsonObject ?: return@map item
                    // Children with listName or target keys, and any non-object element, are kept
                    // unchanged.
                    if (child.containsKey("listName") || child.containsKey("target")) child else transform(child)
                }
            )
        }
        return ProjectFiles(JsonObject(targets).toString().toByteArray(), assets)
    }

    /**
     * assets maps a zip entry name to the remote asset name that is fetched for it.
     */
    class ProjectFiles(
        val projectJson: ByteArray,
        val assets: Map<String, String>
    )
    private companion object {
        const val USER_AGENT =
            "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36"
    }
}

internal const val ScratchProjectFileName = "project.sb3"

internal const val ScratchUsername = "Swiff User"

// A Scratch 3 project is a zip archive that contains a project.json entry.
internal fun isScratchProject(file: File): Boolean {
    // Files under 4 bytes are rejected before opening. Any ZipFile error yields false, and only an
    // entry named exactly project.json, ignoring case, counts.
    if (!file.isFile || file.length() < 4) return false
    return runCatching {
        ZipFile(file).use { zip ->
            zip.entries().asSequence().any { it.name.equals("project.json", ignoreCase = true) }
        }
    }.getOrDefault(false)
}

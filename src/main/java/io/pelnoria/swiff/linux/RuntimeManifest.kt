/*
 * Fetches the manifest while bypassing the HTTP cache and reduces it to at most one release per
 * source key. The manifest is a JSON object whose values are arrays of release objects.
 * LegacyWebSource and LinuxRuntimeSource both go through latest, which reloads the manifest on
 * each call.
 */
package io.pelnoria.swiff.linux

import java.io.IOException

import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONException
import org.json.JSONObject

/** Checksummed runtime packages listed in the remote manifest. */
object RuntimeManifest {
    const val URL = "https://downloads.example/manifest.json"

    @Throws(IOException::class, JSONException::class)
    fun load(client: OkHttpClient): Map<String, LinuxRuntimeRelease> {
        // FORCE_NETWORK stops OkHttp from answering with a cached manifest.
        val manifest = client.newCall(
            Request.Builder()
                .url(URL)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build(),
        ).execute().use { response ->
            check(response.isSuccessful) {
                "The runtime manifest could not be loaded (HTTP ${response.code})"
            }
            // A missing body throws IllegalStateException, and malformed JSON throws
            // JSONException.
            JSONObject(checkNotNull(response.body).string())
        }
        // 24 is compared against each entry's minApp as appVersionCode.
        return releases(manifest, 24)
    }

    /**
     * For each source, the first listed release whose minApp this build satisfies,
     * kept only with a valid SHA-256 and an HTTPS URL.
     */
    fun releases(manifest: JSONObject, appVersionCode: Int): Map<String, LinuxRuntimeRelease> =
        manifest.keys().asSequence().mapNotNull { source ->
            val entries = manifest.optJSONArray(source) ?: return@mapNotNull null
            // Order matters: the first entry that qualifies wins, and a missing minApp counts as
            // 0. With [minApp 30, minApp 20] and code 24, the second entry is chosen.
            val release = (0 until entries.length())
                .map(entries::getJSONObject)
                .firstOrNull { it.optInt("minApp", 0) <= appVersionCode }
                ?: return@mapNotNull null
            // getString throws JSONException when a field is missing. That exception ends the
            // whole releases call, not just this source.
            val sha256 = release.getString("sha256").lowercase()
            val url = release.getString("url")
            // A bad hash or a non-HTTPS URL drops the source outright; later entries in its array
            // are not tried.
            if (!sha256.matches(Regex("[0-9a-f]{64}")) || !url.startsWith("https://")) return@mapNotNull null
            source to LinuxRuntimeRelease(
                version = release.getString("version"),
                url = url,
                sha256 = sha256,
                size = release.optLong("size", -1),
            )
        }.toMap()

    /**
     * error throws IllegalStateException when the source has no usable release.
     */
    @Throws(IOException::class, JSONException::class)
    fun latest(client: OkHttpClient, source: String): LinuxRuntimeRelease =
        load(client)[source] ?: error("No $source release supports this version of Swiff. Update the app.")
}

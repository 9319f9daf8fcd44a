package io.pelnoria.swiff.data.remote

import io.pelnoria.swiff.data.newgrounds.htmlText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Reads the title, description and preview image a web page declares in its head, and downloads
 * images such as that preview.
 */
class WebPageInspector(private val httpClient: OkHttpClient) {

    /** Fetches [url] and returns its details; throws when the page cannot be loaded. */
    suspend fun inspect(url: String): WebPageDetails = withContext(Dispatchers.IO) {
        httpClient.newCall(request(url)).execute().use { response ->
            if (!response.isSuccessful) error("The page returned HTTP ${response.code}")
            val finalUrl = response.request.url.toString()
            val html = response.body.string()
            val title = meta(html, "og:title").ifBlank { meta(html, "twitter:title") }.ifBlank {
                Regex("""<title\b[^>]*>([\s\S]*?)</title>""", RegexOption.IGNORE_CASE).find(html)
                    ?.groupValues?.get(1)?.let(::htmlText)?.replace(Regex("""\s+"""), " ")?.trim().orEmpty()
            }
            val description = meta(html, "og:description").ifBlank { meta(html, "description") }
                .ifBlank { meta(html, "twitter:description") }
            val image = meta(html, "og:image").ifBlank { meta(html, "twitter:image") }
                .ifBlank { icon(html, "apple-touch-icon") }
                .ifBlank { icon(html, "icon") }
            WebPageDetails(finalUrl, title, description, absolute(finalUrl, image))
        }
    }

    /** The bytes at [url], or null when the download fails or is not a success. */
    suspend fun download(url: String): ByteArray? = withContext(Dispatchers.IO) {
        runCatching {
            httpClient.newCall(request(url)).execute().use { response ->
                if (response.isSuccessful) response.body.bytes() else null
            }
        }.getOrNull()
    }

    private fun request(url: String): Request =
        Request.Builder().url(url).header("User-Agent", "Mozilla/5.0").build()

    /** The content of the first meta tag whose name or property is [name], attributes in either order. */
    private fun meta(html: String, name: String): String {
        val key = Regex.escape(name)
        val patterns = listOf(
            """<meta\b[^>]*(?:name|property)=["']$key["'][^>]*content=(?:"([^"]*)"|'([^']*)')""",
            """<meta\b[^>]*content=(?:"([^"]*)"|'([^']*)')[^>]*(?:name|property)=["']$key["']""",
        )
        return patterns.firstNotNullOfOrNull { pattern ->
            Regex(pattern, RegexOption.IGNORE_CASE).find(html)?.groupValues?.let { it[1].ifEmpty { it[2] } }
        }?.let(::htmlText)?.trim().orEmpty()
    }

    /** The href of the first link tag whose rel list holds [rel]. */
    private fun icon(html: String, rel: String): String =
        Regex("""<link\b[^>]*>""", RegexOption.IGNORE_CASE).findAll(html).map { it.value }
            .firstOrNull { tag ->
                Regex("""\brel=["']([^"']*)["']""", RegexOption.IGNORE_CASE).find(tag)?.groupValues?.get(1)
                    ?.split(' ')?.any { it.equals(rel, ignoreCase = true) } == true
            }
            ?.let { Regex("""\bhref=["']([^"']*)["']""", RegexOption.IGNORE_CASE).find(it)?.groupValues?.get(1) }
            ?.let(::htmlText)?.trim().orEmpty()

    /** Resolves [reference] against the page URL; blank or unresolvable references give "". */
    private fun absolute(base: String, reference: String): String {
        if (reference.isBlank()) return ""
        return base.toHttpUrlOrNull()?.resolve(reference)?.toString().orEmpty()
    }
}

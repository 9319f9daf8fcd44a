package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameEntity
import java.io.EOFException
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.SSLHandshakeException
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.Request

class DownloadRepository {

    companion object {
        private val SWF_SIGNATURES = listOf(
            byteArrayOf(),
            byteArrayOf(),
            byteArrayOf()
        )
    }

    private val activeCalls = ConcurrentHashMap<String, Call>()

    internal fun flashpointEntryId(url: HttpUrl): String? {
        val host = url.host.lowercase().removePrefix("")
        if (host != "flashpointarchive.org" && host != "flashpointproject.github.io") return null
        val candidate = url.queryParameter("") ?: url.pathSegments.lastOrNull().orEmpty()
        return if (candidate.matches(Regex(""))) candidate.lowercase() else null
    }

    // Reads the first bytes of a remote file to check its SWF header and derive a title.
    @Throws(IOException::class)
    internal fun probeSwf(url: String, callKey: String): SwfProbe {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "Mozilla/5.0")
            .header("Range", "bytes=0-7")
            .build()
        try {
            val response = executeWithRetry(callKey, request)
            return response.use {
                if (!it.isSuccessful) error(response.request.url.toString() + " returned " + response.code)
                val bytes = ByteArray(3)
                if (response.body.byteStream().read(bytes) != 3 || !SWF_SIGNATURES.any { signature ->
                        bytes.contentEquals(signature)
                    }
                ) {
                    error("This URL does not point to a valid SWF. Try another file.")
                }
                val disposition = response.header("Content-Disposition").orEmpty()
                val filename = Regex("""filename\*?=(?:UTF-8''|")?([^";]+)""", RegexOption.IGNORE_CASE)
                    .find(disposition)?.groupValues?.getOrNull(1).orEmpty().trim().removeSuffix("\"")
                    .ifBlank {
                        response.request.url.pathSegments.lastOrNull().orEmpty()
                    }.substringBefore('?').substringBeforeLast('.')
                    .ifBlank {
                        "Custom Flash game"
                    }
                SwfProbe(
                    response.request.url.toString(),
                    filename,
                    response.header("ETag").orEmpty(),
                    response.header("Last-Modified").orEmpty()
                )
            }
        } finally {
            activeCalls.remove(callKey)
        }
    }

    private fun CustomGameDraft.toQueueGame(): GameEntity {
        return GameEntity(
            id,
            title,
            emptyList(),
            description,
            developer,
            if (portalId.isNotBlank()) "Newgrounds" else "",
            "",
            "arcade",
            platform,
            "",
            "",
            emptyList(),
            sourceUrl,
            remoteSwfUrl,
            "",
            newgrounds?.metadata?.logoUrl.orEmpty().ifBlank { coverUrl },
            newgrounds?.metadata?.screenshotUrl.orEmpty(),
            "",
            "",
            null
        )
    }

    private fun isRetryableConnectionClose(error: IOException): Boolean {
        return error is EOFException ||
            (error is SSLHandshakeException && error.cause is EOFException) ||
            error.message?.contains("connection closed", ignoreCase = true) == true
    }

}

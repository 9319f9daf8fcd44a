/*
 * Tests one parsed network filter against a request URL. The third-party and domain-scope checks
 * on the page host run first, then each literal part is searched for in order, starting where the
 * previous match ended.
 */
package io.pelnoria.swiff.domain

class AdBlockPattern(
    private val parts: List<String>,
    private val anchorStart: Boolean,
    private val anchorEnd: Boolean,
    private val thirdParty: Boolean,
    private val domains: Set<String>,
) {
    fun matches(url: String, host: String, originHost: String): Boolean {
        if (thirdParty && originHost.isNotBlank() &&
            registrableDomain(host) == registrableDomain(originHost)
        ) {
            return false
        }
        if (domains.isNotEmpty() && originHost.isNotBlank()) {
            val page = originHost.lowercase().removePrefix("www.")
            val onDomain = domains.any { d -> page == d || page.endsWith(".$d") }
            if (!onDomain) return false
        }
        var cursor = 0
        var firstPart = true
        // This is the last non-empty part, and only this one is pinned to the end of the URL when
        // anchorEnd is set.
        val lastPart = parts.indexOfLast { it.isNotEmpty() }
        for ((i, part) in parts.withIndex()) {
            if (part.isEmpty()) {
                firstPart = false
                continue
            }
            // An empty part before the first literal clears firstPart, so start anchoring then no
            // longer applies.
            val index = if (firstPart && anchorStart) {
                if (url.startsWith(part)) 0 else -1
            } else if (anchorEnd && i == lastPart) {
                val end = url.length - part.length
                if (end >= cursor && url.startsWith(part, end)) end else -1
            } else {
                url.indexOf(part, cursor)
            }
            if (index < 0) return false
            cursor = index + part.length
            firstPart = false
        }
        // With an end anchor the last match must reach the end of the URL. When every part is
        // empty, lastPart is -1 and only an empty URL passes.
        return !anchorEnd || cursor == url.length
    }
}

package io.pelnoria.swiff.domain

class AdBlockRules(
    private val blockHosts: Set<String>,
    private val blockPatterns: List<AdBlockPattern>,
    private val allowHosts: Set<String>,
    private val allowPatterns: List<AdBlockPattern>,
    val genericHide: List<String>,
    val hostHide: Map<String, List<String>>,
    val hostUnhide: Map<String, List<String>>,
) {
    /**
     * Allow lists and unhide maps are left out here, because on their own they never block or hide
     * anything.
     */
    val isEmpty: Boolean
        get() = blockHosts.isEmpty() && blockPatterns.isEmpty() &&
            genericHide.isEmpty() && hostHide.isEmpty()

    /**
     * Allow entries are checked before block entries, so they always win. A URL with no host is
     * never blocked.
     */
    fun blocks(url: String, originHost: String = ""): Boolean {
        val host = hostOf(url) ?: return false
        if (matchesHost(allowHosts, host)) return false
        for (rule in allowPatterns) if (rule.matches(url, host, originHost)) return false
        if (matchesHost(blockHosts, host)) return true
        for (rule in blockPatterns) if (rule.matches(url, host, originHost)) return true
        return false
    }

    fun hideSelectors(host: String): List<String> {
        val page = host.lowercase().removePrefix("www.")
        val off = hostUnhide.entries
            .filter { (domain, _) -> page == domain || page.endsWith(".$domain") }
            .flatMap { it.value }.toSet()
        val specific = hostHide.entries
            .filter { (domain, _) -> page == domain || page.endsWith(".$domain") }
            .flatMap { it.value }
        return (genericHide + specific).distinct().filter { it !in off }
    }

    // Matches the host itself or any of its parent domains.
    private fun matchesHost(set: Set<String>, host: String): Boolean {
        if (host in set) return true
        // For "ads.cdn.example.com", this checks "cdn.example.com", then "example.com", then
        // "com". The bound skips the empty suffix after a trailing dot.
        var i = host.indexOf('.')
        while (i in 0 until host.length - 1) {
            if (host.substring(i + 1) in set) return true
            i = host.indexOf('.', i + 1)
        }
        return false
    }

    companion object {
        val Empty = AdBlockRules(
            emptySet(), emptyList(), emptySet(), emptyList(), emptyList(), emptyMap(), emptyMap(),
        )
    }
}

package io.pelnoria.swiff.domain

/**
 * Equality and hashing compare all four fields, as for any data class.
 */
data class WebUserAgent(
    val id: String,
    val label: String,
    val value: String,
    val mobile: Boolean,
)

/** The user agents a web player can present; a blank value keeps the engine's own. */
val webUserAgents = listOf(
    WebUserAgent("system", "System default", "", mobile = true),
    WebUserAgent(
        "desktop_chrome",
        "Desktop (Chrome)",
        "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
        mobile = false,
    ),
)

/** The user agent with [id]; an unknown id falls back to the desktop one. */
fun webUserAgent(id: String): WebUserAgent = webUserAgents.firstOrNull { it.id == id } ?: webUserAgents[1]

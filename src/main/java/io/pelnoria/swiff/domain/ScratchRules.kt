package io.pelnoria.swiff.domain

private val scratchProjectPattern = Regex(
    """^(?:www\.)?(?:scratch\.mit\.edu|turbowarp\.org)/(?:projects/)?(\d+)(?:/.*)?$""",
    RegexOption.IGNORE_CASE,
)

/**
 * Extracts the numeric project id from a Scratch or TurboWarp project link,
 * or returns null if the input is not one.
 */
fun scratchProjectId(input: String): String? {
    val withoutFragment = input.trim().substringBefore('#').substringBefore('?')
    val locator = withoutFragment.substringAfter("://", withoutFragment).trimEnd('/')
    return scratchProjectPattern.find(locator)?.groupValues?.getOrNull(1)
}

fun scratchProjectUrl(id: String): String = "https://scratch.mit.edu/projects/$id/"

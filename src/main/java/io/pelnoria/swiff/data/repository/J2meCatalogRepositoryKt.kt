package io.pelnoria.swiff.data.repository

import kotlin.text.Regex

private const val LauncherTitlePrefix = ".Launch"

private const val UnplayableStatus = "Unplayable"

internal const val BatchSize = 500

/** Builds an app-defined image URI from a host and a relative image path. */
fun kahvibreakImageUri(host: String, path: String): String =
    "kahvibreak://$host/$path"

internal const val EntityLookahead = 12

/**
 * Matches the five named XML entities and decimal or hex character references, each ending in a
 * semicolon.
 */
internal val EntityPattern = Regex("(amp|lt|gt|quot|apos|#\\d+|#x[0-9a-fA-F]+);")

package io.pelnoria.swiff.domain

const val ShockwaveRedirector = "SPR.exe"

const val DefaultShockwaveProjector = "PJ1159"

val shockwaveProjectorVariants = listOf(
    RuntimeVariant("PJ851", "Shockwave 8.5.1"),
    RuntimeVariant("PJ9", "Shockwave 9"),
    RuntimeVariant("PJ1103", "Shockwave 11.0.3"),
    RuntimeVariant(DefaultShockwaveProjector, "Shockwave 11.5.9"),
)

/** Ids of [shockwaveProjectorVariants], in the same order. */
val shockwaveProjectorIds = shockwaveProjectorVariants.map(RuntimeVariant::id)

/** The first projector id named by a path component of [raw], or [DefaultShockwaveProjector]. */
fun resolveShockwaveProjector(raw: String): String {
    // Backslashes become slashes so Windows and Unix paths split into the same components.
    val cleaned = raw.replace('\\', '/')
    // Ids are tried in list order, so the earliest variant wins when several components match;
    // each must equal a whole component, ignoring case.
    return shockwaveProjectorIds.firstOrNull { id ->
        cleaned.split('/').any { part -> part.equals(id, ignoreCase = true) }
    } ?: DefaultShockwaveProjector
}

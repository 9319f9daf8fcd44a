package io.pelnoria.swiff.domain

const val DefaultKahvibreakWidth = 240

const val DefaultKahvibreakHeight = 320

const val DefaultKahvibreakFps = 30

data class KahvibreakLaunch(
    val fileName: String,
    val width: Int,
    val height: Int,
    val fps: Int,
    val keyLayout: String,
) {
    override fun toString(): String =
        "$fileName, width=$width, height=$height, fps=$fps, keyLayout=$keyLayout)"
}

/**
 * Parses a launch container's arguments. KTweakedLaunch containers put the key
 * layout first, followed by the JAR, width, height and, at the fourth position
 * after the JAR, the fps; other containers start with the JAR. The Kahvibreak
 * container itself names the JAR without its extension and keeps the defaults.
 */
fun parseKahvibreakLaunch(path: String, args: String): KahvibreakLaunch? {
    val tokens = args.trim().split(Regex("\\s+")).filter(String::isNotBlank)
    if (tokens.isEmpty()) return null

    val container = path.trim()
        .substringAfterLast('\\')
        .substringAfterLast('/')
        .lowercase()
    if (container.startsWith("kahvibreak")) {
        return KahvibreakLaunch(
            fileName = tokens[0] + ".jar",
            width = DefaultKahvibreakWidth,
            height = DefaultKahvibreakHeight,
            fps = DefaultKahvibreakFps,
            keyLayout = "standard",
        )
    }

    val ktweaked = container.startsWith("ktweakedlaunch")
    val jarIndex = if (ktweaked) 1 else 0
    if (ktweaked && tokens.size < 2) return null
    val jar = tokens[jarIndex]
    if (!jar.endsWith(".jar", ignoreCase = true)) return null

    return KahvibreakLaunch(
        fileName = jar,
        width = tokens.getOrNull(jarIndex + 1)?.toIntOrNull()
            ?.takeIf { it > 0 } ?: DefaultKahvibreakWidth,
        height = tokens.getOrNull(jarIndex + 2)?.toIntOrNull()
            ?.takeIf { it > 0 } ?: DefaultKahvibreakHeight,
        fps = tokens.getOrNull(jarIndex + 4)?.toIntOrNull()
            ?.takeIf { it > 0 } ?: DefaultKahvibreakFps,
        keyLayout = if (ktweaked) tokens[0].lowercase() else "standard",
    )
}

package io.pelnoria.swiff.domain

/** Proxy executable shipped in the Flash pack alongside the players. */
const val FlashProxyLibrary = "FlashpointProxy.exe"

/** All launchable Flash players, oldest to newest, with their version labels. */
val flashPlayerVariants: List<RuntimeVariant> = listOf(
    RuntimeVariant("FlashPla_4r7.exe", "Flash Player 4"),
    RuntimeVariant("FlashPla_5r30.exe", "Flash Player 5"),
    RuntimeVariant("SAFlashPlayer_6r21.exe", "Flash Player 6"),
    RuntimeVariant("flashplayer_7_sa.exe", "Flash Player 7"),
    RuntimeVariant("SAFlashPlayer_8r22.exe", "Flash Player 8"),
    RuntimeVariant("flashplayer9r277_win_sa.exe", "Flash Player 9"),
    RuntimeVariant("flashplayer_10_3r183_90_win_sa.exe", "Flash Player 10.3"),
    RuntimeVariant("flashplayer11_9r900_152_win_sa_debug.exe", "Flash Player 11.9"),
    RuntimeVariant("flashplayer14_0r0_179_win_sa.exe", "Flash Player 14"),
    RuntimeVariant("flashplayer19_0r0_245_sa.exe", "Flash Player 19"),
    RuntimeVariant("flashplayer_32_sa.exe", "Flash Player 32"),
)

/**
 * Keeps the same oldest-to-newest order; resolveFlashPlayer matches tokens against these names.
 */
val flashPlayerExecutables: List<String> = flashPlayerVariants.map { it.id }

/** Fallback when a token names no known player: the newest Flash Player. */
const val DefaultFlashPlayer = "flashplayer_32_sa.exe"

/** Files the Flash pack contains. */
val flashPlayerPackFiles: List<String> = flashPlayerExecutables + FlashProxyLibrary

/** Resolves a launch-command token to the known Flash Player executable it names. */
fun resolveFlashPlayer(token: String): String {
    // Strips any backslash or slash directory prefix, e.g. "bin\\FlashPla_5r30.exe" becomes
    // "FlashPla_5r30.exe".
    val name = token.trim().substringAfterLast('\\').substringAfterLast('/')
    // Matching ignores case. Unknown or empty names never fail; they fall back to the newest
    // player.
    return flashPlayerExecutables.firstOrNull { it.equals(name, ignoreCase = true) } ?: DefaultFlashPlayer
}

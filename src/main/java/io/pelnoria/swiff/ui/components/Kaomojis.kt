package io.pelnoria.swiff.ui.components

import kotlin.random.Random

/**
 * Random kaomoji for playful UI states (success celebrations, error messages).
 */
object Kaomojis {

    /**
     * Must stay non-empty: happy() throws on an empty list. Each call seeds a new Random from
     * System.nanoTime.
     */
    val HappyKaomojis = listOf(
        " ᕕ( ᐛ )ᕗ ",  // party arms up
        "\\(^o^)/",
        "(≧▽≦)",     // joy, manga-style joy
        "(˘ ³˘)",
        "(>﹏<)",      // wincing smile
    )

    /**
     * Must stay non-empty, or sad() throws.
     */
    val SadKaomojis = listOf(
        "(｡•́︿•̀｡)",
        "(￣～￣;)",
        "ಠ_ಠ",
        " (｡•́︿•̀｡)",
        "(╥﹏╥)",
        "(´；ω；)",
    )

    /** Random kaomoji for success/celebration messages. */
    fun happy(): String = HappyKaomojis.random(Random(System.nanoTime()))

    /** Random kaomoji for error/failure messages. */
    fun sad(): String = SadKaomojis.random(Random(System.nanoTime()))
}

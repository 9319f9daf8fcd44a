/*
 * Tests the catalog's text rules: how launch commands, platforms, search text, resolutions,
 * runtime variants and ad-block lists are parsed and matched. All functions are called directly
 * with literal inputs, with no container or Android runtime.
 */
package io.pelnoria.swiff.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The catalog's text rules that decide how a game is classified, found and launched. */
class CatalogRulesTest {
    @Test
    fun launchCommandsAreClassifiedByTheirContainer() {
        // A Flash game's command is not a J2ME launch, and its SWF makes it playable.
        assertNull(parseKahvibreakLaunch("FPSoftware\\Flash\\flashplayer.exe", "http://example.org/game.swf"))
        // A .swf application counts as playable even though its command is a Flash player
        // executable.
        assertTrue(isPlayableApplication("http://example.org/game.swf", "FPSoftware\\Flash\\flashplayer.exe"))
        assertTrue(isWebLaunchCommand("http://example.org/index.php?x=1"))
        assertFalse(isPlayableApplication("http://example.org/readme.txt", "notepad.exe"))

        // From "nokia Game.jar 176 208 x 15" the parser takes the file, width 176, height 208, fps
        // 15 and key layout "nokia"; the "x" token is not part of the result.
        val tweaked = parseKahvibreakLaunch("J2ME\\KTweakedLaunch.exe", "nokia Game.jar 176 208 x 15")!!
        assertEquals(listOf("Game.jar", "176", "208", "15", "nokia"), with(tweaked) { listOf(fileName, "$width", "$height", "$fps", keyLayout) })
        // A plain Kahvibreak launch naming "Other" gets ".jar" added to form the file name.
        assertEquals("Other.jar", parseKahvibreakLaunch("J2ME\\Kahvibreak.exe", "Other")!!.fileName)

        // The quoted "a b" stays one argument without its quotes; the first of the three results
        // is skipped.
        assertEquals(listOf("a b", "-c"), launchCommandArguments("game.exe --x \"a b\" -c").drop(1))
    }

    @Test
    fun platformsAndSearchTextAreNormalized() {
        // Flash must be a whole entry in the list, so "Flashback" does not count.
        assertTrue(isFlashPlatform("HTML5; Flash"))
        assertFalse(isFlashPlatform("Flashback"))
        assertEquals("Shockwave", normalizedPlatform("Shockwave Director"))
        // Accents, apostrophes and punctuation are removed, letters are lowercased and runs of
        // spaces collapse to one.
        assertEquals("pokemons quest 2", normalizeSearchText("  Pokémon\u2019s   Quest: 2!"))
        // An id term finds a game whose id holds dashes, as the catalog's ids do.
        val game = CatalogSearchDocument("0a1b2c3d-0001", "Maze", emptyList(), "", "", "", emptyList(), "Flash", "", "", "")
        assertNotNull(scoreCatalogSearch(parseCatalogSearch("id:0a1b2c3d-0001"), game))
    }

    @Test
    fun sizesAndVariantsParse() {
        // Only the "custom:WxH" form gives a resolution; a lone number gives null.
        assertEquals(ScreenResolution(1280, 720), explicitResolution("custom:1280x720"))
        assertNull(explicitResolution("1280"))
        val variants = mapOf("flash" to "ruffle", "shockwave" to "dirplayer")
        // Encoding and decoding give back the same map.
        assertEquals(variants, decodeRuntimeVariants(encodeRuntimeVariants(variants)))
    }

    @Test
    fun adBlockListsBlockHideAndAllow() {
        val rules = parseAdBlockRules(
            """
            ! comment
            ||ads.example.com^
            tracker.js|
            @@||good.ads.example.com^
            /banner*.gif${'$'}3p
            www.site.example##.promo
            ##.ad-box
            """.trimIndent(),
        )
        // A || rule also blocks subdomains of its host.
        assertTrue(rules.blocks("https://cdn.ads.example.com/x.js"))
        // An end anchor matches the URL's end even where its text also stands earlier.
        assertTrue(rules.blocks("https://site.example/tracker.js?next=/tracker.js"))
        // The @@ exception overrides the broader ads.example.com block.
        assertFalse(rules.blocks("https://good.ads.example.com/x.js"))
        assertTrue(rules.blocks("https://img.other.example/banner-1.gif", "page.example"))
        assertFalse(rules.blocks("https://img.other.example/banner-1.gif", "www.other.example"))
        // The site-specific selector and the generic one are both returned for this host.
        assertEquals(listOf(".ad-box", ".promo"), rules.hideSelectors("www.site.example"))
    }
}

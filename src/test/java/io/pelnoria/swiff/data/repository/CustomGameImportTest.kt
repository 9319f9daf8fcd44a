package io.pelnoria.swiff.data.repository

import android.net.Uri
import io.pelnoria.swiff.data.startedContainer
import io.pelnoria.swiff.domain.CatalogPlatform
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Files imported as custom games through the app's AppContainer.customGameRepository. */
@RunWith(RobolectricTestRunner::class)
class CustomGameImportTest {
    private val container = startedContainer()
    private val customGames = container.customGameRepository

    /**
     * An uncompressed SWF movie: "FWS", version, file length (little-endian), the stage RECT in
     * twips (5-bit field width, then xMin, xMax, yMin, yMax), frame rate 8.8, frame count, then a
     * ShowFrame and an End tag.
     */
    private fun swf(widthPx: Int, heightPx: Int, fps: Int): ByteArray {
        val nBits = 16
        val bits = StringBuilder(Integer.toBinaryString(nBits).padStart(5, '0'))
        listOf(0, widthPx * 20, 0, heightPx * 20).forEach { bits.append(Integer.toBinaryString(it).padStart(nBits, '0')) }
        while (bits.length % 8 != 0) bits.append('0')
        val body = ByteArrayOutputStream().apply {
            bits.chunked(8).forEach { write(it.toInt(2)) }
            write(0); write(fps) // frame rate
            write(1); write(0) // frame count
            write(0x40); write(0x00) // ShowFrame
            write(0x00); write(0x00) // End
        }.toByteArray()
        val length = 8 + body.size
        return byteArrayOf(0x46, 0x57, 0x53, 10, length.toByte(), (length shr 8).toByte(), 0, 0) + body
    }

    private fun file(name: String, bytes: ByteArray): Uri =
        Uri.fromFile(File(container.appContext.cacheDir, name).apply { writeBytes(bytes) })

    @Test
    fun swfFileIsImportedAsACustomGameAndOtherFilesAreRefused() = runBlocking {
        val movie = swf(550, 400, 24)
        val result = customGames.importSwf(file("Bunny Jump.swf", movie)).getOrThrow()
        assertEquals(1, result.added)

        val game = customGames.observeAll().first().single()
        assertEquals("Bunny Jump", game.title)
        assertEquals(CatalogPlatform.FLASH.id, game.platform)
        assertArrayEquals(movie, File(game.localSwfPath).readBytes())
        assertEquals("Bunny Jump", container.gameRepository.customMetadata(game.id)!!.title)

        val refused = customGames.importSwf(file("notes.swf", "just some text, not a movie".toByteArray()))
        assertTrue(refused.exceptionOrNull()!!.message!!.contains("not a valid SWF"))
        assertEquals(1, customGames.observeAll().first().size)
    }

    @Test
    fun theSameFileIsNotImportedTwice() = runBlocking {
        val movie = swf(640, 480, 30)
        customGames.importSwf(file("first.swf", movie)).getOrThrow()

        // Alone, a duplicate is an error; in a batch it is counted as skipped.
        val again = customGames.importSwf(file("copy.swf", movie))
        assertEquals("Content already in library", again.exceptionOrNull()?.message)
        val batch = customGames.importSwfs(listOf(file("copy.swf", movie), file("other.swf", swf(320, 240, 12)))).getOrThrow()
        assertEquals(1, batch.added)
        assertEquals(1, batch.skipped)
        assertEquals(setOf("first", "other"), customGames.observeAll().first().map { it.title }.toSet())
    }

    @Test
    fun directorMovieKeepsItsExtensionAndATooShortSwfIsRefused() = runBlocking {
        val director = "RIFX".toByteArray() + ByteArray(12) { it.toByte() }
        customGames.importSwf(file("Castle.dcr", director)).getOrThrow()
        val game = customGames.observeAll().first().single()
        assertEquals(CatalogPlatform.SHOCKWAVE.id, game.platform)
        assertTrue(game.localSwfPath.endsWith(".dcr"))

        // Seven bytes: a header prefix, but no movie.
        assertTrue(customGames.importSwf(file("tiny.swf", byteArrayOf(0x46, 0x57, 0x53, 10, 7, 0, 0))).isFailure)
        assertEquals(1, customGames.observeAll().first().size)
    }
}

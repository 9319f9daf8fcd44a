/*
 * Imports the J2ME game list from the Kahvibreak archive into the local database and tracks which
 * archive release was last imported. checkForNewRelease compares the stored signature with the
 * archive's current one. sync streams Data/Platforms/J2ME.xml through a pull parser, turning each
 * Game and AdditionalApplication element into a field map with readFields and then into entities
 * with toGame or toAdditionalApp. Games are written in batches while parsing, while applications
 * and tags are held until the end. The signature and ready flag are saved only after every write
 * succeeds, so a failed import leaves the old signature in place.
 */
package io.pelnoria.swiff.data.repository

import android.util.Log
import android.util.Xml
import io.pelnoria.swiff.data.local.SwiffDatabase
import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.TagEntity
import io.pelnoria.swiff.data.remote.KahvibreakArchive
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.domain.parseKahvibreakLaunch
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import org.xmlpull.v1.XmlPullParser

class J2meCatalogRepository(
    private val database: SwiffDatabase,
    private val archive: KahvibreakArchive,
    private val settingsRepository: SettingsRepository
) {
    /**
     * Returns 1 when no signature is stored yet or the stored one differs from the release's, and
     * 0 only on an exact match; the value is a flag, not a count of new games.
     */
    suspend fun checkForNewRelease(): Int = withContext(Dispatchers.IO) {
        val knownSignature = settingsRepository.settings.first().j2meCatalogSignature
        val release = archive.release(true)
        Log.d(
            "J2ME",
            "Kahvibreak release check known=${knownSignature.isNotBlank()} changed=${knownSignature != release.signature}"
        )
        when {
            knownSignature.isBlank() -> 1
            knownSignature == release.signature -> 0
            else -> 1
        }
    }

    suspend fun sync(forceFull: Boolean, onProgress: suspend (String) -> Unit): Result<Int> = withContext(Dispatchers.IO) {
        // Cancellation is propagated; any other error is reported as a failed import.
        val result = try {
            Log.d("J2ME", "Starting Kahvibreak catalog import forceFull=$forceFull")
            onProgress("Reading the Kahvibreak archive")
            val release = archive.release(true)
            val entry = archive.find(release, "Data/Platforms/J2ME.xml")
                ?: error("The Kahvibreak archive does not contain Data/Platforms/J2ME.xml")
            onProgress("Reading the J2ME catalog")

            // games holds only the current unsaved batch and is cleared after each write, while
            // gameCount keeps the running total across batches; a repeated ID is counted each time
            // it is accepted.
            val games = ArrayList<GameEntity>()
            val additionalApps = ArrayList<AdditionalAppEntity>()
            // Linked sets drop duplicate tags and IDs while keeping first-seen order.
            val tags = linkedSetOf<String>()
            val gameIds = linkedSetOf<String>()
            var gameCount = 0

            archive.open(entry).use { stream ->
                val parser = Xml.newPullParser().apply {
                    setInput(EntitySafeReader(stream.bufferedReader(Charsets.UTF_8)))
                }
                // readFields consumes everything up to the element's closing tag, so this loop
                // resumes after the record and never mistakes its child field tags for new
                // records.
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType != XmlPullParser.START_TAG) continue
                    when (parser.name) {
                        "Game" -> {
                            val record = readFields(parser, "Game")
                            val game = record.toGame()
                            if (game != null) {
                                games += game
                                gameIds += game.id
                                tags += game.tags
                                gameCount++
                                if (games.size >= BatchSize) {
                                    database.gameDao().upsertAll(games)
                                    games.clear()
                                    onProgress("Reading $gameCount games")
                                }
                            }
                        }
                        "AdditionalApplication" -> {
                            // Applications are buffered instead of written so they can be matched
                            // against the complete set of imported game IDs after parsing.
                            readFields(parser, "AdditionalApplication").toAdditionalApp()?.let(additionalApps::add)
                        }
                    }
                }
            }
            // Flushes the final partial batch; earlier batches are already stored, and nothing
            // here removes them if a later step fails.
            if (games.isNotEmpty()) database.gameDao().upsertAll(games)
            // Throwing here sends a zero-game import to the failure branch, so the signature and
            // ready flag below stay unset.
            if (gameCount <= 0) error("The Kahvibreak catalog returned no playable games")

            // Drops applications whose game was rejected by toGame or never appeared, for example
            // one that points at a hidden game.
            val importedApps = additionalApps.filter { it.gameId in gameIds }
            if (importedApps.isNotEmpty()) {
                onProgress("Saving applications")
                importedApps.chunked(BatchSize).forEach { database.additionalAppDao().upsertAll(it) }
            }
            onProgress("Saving tags")
            database.tagDao().upsertAll(tags.map { TagEntity(it, "") })
            // Saved only after games, applications and tags are all written, so the release counts
            // as imported only once the import is complete.
            settingsRepository.setJ2meCatalogSignature(release.signature)
            settingsRepository.markDatabaseReady(CatalogPlatform.J2ME)
            Log.d(
                "J2ME",
                "Imported $gameCount J2ME games, ${importedApps.size} applications and ${tags.size} tags"
            )
            Result.success(gameCount)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // Logged once outside the try, so parse errors and the explicit error() calls above are
        // both reported here; cancellation never reaches this line.
        result.exceptionOrNull()?.let { Log.e("J2ME", "Kahvibreak catalog import failed: ${it.message}", it) }
        result
    }

    /**
     * Maps each child element of the current record to its trimmed text, and a later duplicate
     * name overwrites the earlier one. nextText expects text-only children, so a child with nested
     * elements throws, which sync turns into a failed import.
     */
    private fun readFields(parser: XmlPullParser, end: String): Map<String, String> {
        val values = linkedMapOf<String, String>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> values[parser.name] = parser.nextText().trim()
                XmlPullParser.END_TAG -> if (parser.name == end) break
            }
        }
        return values
    }

    private fun Map<String, String>.toGame(): GameEntity? {
        val id = this["ID"].orEmpty()
        val name = this["Title"].orEmpty()
        // Rejected records are skipped rather than failing the import. A blank ID or title, a
        // title starting with .Launch, Hide set to true in any case, Status Unplayable, or a
        // launch that parseKahvibreakLaunch rejects all yield null.
        if (id.isBlank() || name.isBlank() || name.startsWith(".Launch")) return null
        if (this["Hide"].equals("true", true) || this["Status"].equals("Unplayable", true)) return null
        // The parsed result is discarded; only whether it parses matters, and the raw path and
        // command line are what get stored.
        parseKahvibreakLaunch(this["ApplicationPath"].orEmpty(), this["CommandLine"].orEmpty()) ?: return null
        val date = this["DateAdded"].orEmpty()
        // Genre "Puzzle; Action;" becomes [Puzzle, Action] after splitting on semicolons, trimming
        // and dropping blanks. The description falls back to Notes when OriginalDescription is
        // blank, and DateAdded fills both date fields.
        return GameEntity(
            id = id,
            title = name,
            alternateTitles = emptyList(),
            description = this["OriginalDescription"].orEmpty().ifBlank { this["Notes"].orEmpty() },
            developer = this["Developer"].orEmpty(),
            publisher = this["Publisher"].orEmpty(),
            series = this["Series"].orEmpty(),
            library = "arcade",
            platform = CatalogPlatform.J2ME.id,
            playMode = this["PlayMode"].orEmpty(),
            releaseDate = this["ReleaseDate"].orEmpty(),
            tags = this["Genre"].orEmpty().split(';').map(String::trim).filter(String::isNotBlank),
            source = this["Source"].orEmpty(),
            launchCommand = this["CommandLine"].orEmpty(),
            applicationPath = this["ApplicationPath"].orEmpty(),
            logoUrl = kahvibreakImageUri("logo", id),
            screenshotUrl = kahvibreakImageUri("screenshot", id),
            dateAdded = date,
            dateModified = date,
            activeDataId = null
        )
    }

    private fun Map<String, String>.toAdditionalApp(): AdditionalAppEntity? {
        // These records are read with the key Id while games use ID; map lookups are
        // case-sensitive.
        val id = this["Id"].orEmpty()
        val gameId = this["GameID"].orEmpty()
        // Requires both IDs and a launch that parses; a blank Name becomes Alternate version.
        if (id.isBlank() || gameId.isBlank()) return null
        parseKahvibreakLaunch(this["ApplicationPath"].orEmpty(), this["CommandLine"].orEmpty()) ?: return null
        return AdditionalAppEntity(
            id = id,
            gameId = gameId,
            name = this["Name"].orEmpty().ifBlank { "Alternate version" },
            applicationPath = this["ApplicationPath"].orEmpty(),
            launchCommand = this["CommandLine"].orEmpty()
        )
    }
}

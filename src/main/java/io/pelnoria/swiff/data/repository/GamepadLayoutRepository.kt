package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.input.GamepadLayoutData
import io.pelnoria.swiff.data.input.retainSupported
import io.pelnoria.swiff.data.local.dao.GamepadLayoutDao
import io.pelnoria.swiff.data.local.entity.GamepadLayoutEntity
import io.pelnoria.swiff.domain.CatalogPlatform
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json

/** CRUD around [GamepadLayoutDao], (de)serializing [GamepadLayoutData] to JSON. */
class GamepadLayoutRepository(
    private val dao: GamepadLayoutDao,
) {

    /**
     * Rows holding keys this model lacks still decode instead of failing. Fields at their default
     * are still written, so stored JSON always lists every field.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /** Every stored layout. */
    fun observeAll(): Flow<List<GamepadLayoutEntity>> = dao.observeAll()

    /**
     * Creates a new local layout under a freshly generated id and returns that id. [gameId] is the
     * library entry it belongs to, or "" for a generic layout not tied to one game.
     */
    suspend fun create(name: String, data: GamepadLayoutData, gameId: String = ""): String {
        // createdAt and updatedAt share one timestamp, so a new row starts out as never edited.
        val now = System.currentTimeMillis()
        val id = UUID.randomUUID().toString()
        dao.upsert(
            GamepadLayoutEntity(
                id = id,
                name = name,
                bindingsJson = json.encodeToString(data),
                createdAt = now,
                updatedAt = now,
                gameId = gameId,
            ),
        )
        return id
    }

    /**
     * Inserts [data] under [id] only if no row with that id exists. A no-op when the id is already
     * stored, so it never overwrites later edits. Distinct from [save] (which always writes unless
     * nothing changed) and [create] (which generates a new id each time).
     */
    suspend fun createIfMissing(id: String, name: String, data: GamepadLayoutData) {
        // The lookup comes first because upsert alone would replace an existing row and lose its
        // edits.
        if (dao.find(id) != null) return
        val now = System.currentTimeMillis()
        dao.upsert(
            GamepadLayoutEntity(
                id = id,
                name = name,
                bindingsJson = json.encodeToString(data),
                createdAt = now,
                updatedAt = now,
            ),
        )
    }

    /**
     * Duplicates an existing layout as a new, independent local copy attached to [gameId]. The
     * duplicate is always a fresh manual layout: brand-new id, "user" origin, never synced — even
     * if the source was a synced layout. No-op if [sourceId] is not found. [targetPlatform], if
     * non-null, strips any buttons/axes the target can't offer — see [adapted].
     */
    suspend fun copy(sourceId: String, gameId: String, targetPlatform: CatalogPlatform? = null) {
        val source = dao.find(sourceId) ?: return
        val now = System.currentTimeMillis()
        // Fields not named below carry over from the source row unchanged.
        dao.upsert(
            source.copy(
                id = UUID.randomUUID().toString(),
                name = source.name,
                bindingsJson = adapted(source.bindingsJson, targetPlatform),
                createdAt = now,
                updatedAt = now,
                origin = "user",
                originGameId = "",
                syncEnabled = false,
                gameId = gameId,
            ),
        )
    }

    /**
     * Reparents an existing layout onto a different game, keeping its id, name and creation time.
     * The moved layout becomes a manual one: "user" origin, no origin game, sync disabled.
     * No-op if [id] is not found. [targetPlatform], if non-null, strips any buttons/axes the
     * target can't offer — see [adapted].
     */
    suspend fun move(id: String, gameId: String, targetPlatform: CatalogPlatform? = null) {
        // The id and createdAt are kept, so this reparents the row instead of making a new one.
        val existing = dao.find(id) ?: return
        dao.upsert(
            existing.copy(
                updatedAt = System.currentTimeMillis(),
                // Ownership passes to the user, so the moved layout no longer follows its origin.
                origin = "user",
                originGameId = "",
                syncEnabled = false,
                gameId = gameId,
                bindingsJson = adapted(existing.bindingsJson, targetPlatform),
            ),
        )
    }

    /** @return [bindingsJson] unchanged if [targetPlatform] is null, else the bindings with
     * anything [targetPlatform] doesn't support stripped out. Re-encoded only if something was
     * actually removed; otherwise the original JSON string is returned as is. */
    private fun adapted(bindingsJson: String, targetPlatform: CatalogPlatform?): String {
        if (targetPlatform == null) return bindingsJson
        val original = decode(bindingsJson)
        val adapted = original.retainSupported(targetPlatform)
        // Comparing decoded data rather than strings means an unchanged layout keeps its stored
        // JSON text exactly, with no re-encoding.
        return if (adapted == original) bindingsJson else json.encodeToString(adapted)
    }

    /**
     * Writes the layout under [id], preserving an existing row's creation time, origin,
     * origin game and gameId attachment; sync is always turned off. Creates the row if [id] is not
     * found. Skipped if nothing actually changed on a non-synced layout, so a save with no real
     * edit doesn't write.
     */
    suspend fun save(id: String, name: String, data: GamepadLayoutData) {
        val existing = dao.find(id)
        val newBindingsJson = json.encodeToString(data)
        // The skip applies only to non-synced rows. Saving a synced row always writes, even with
        // identical content, so that sync gets switched off.
        if (
            existing != null &&
            existing.name == name &&
            existing.bindingsJson == newBindingsJson &&
            !existing.syncEnabled
        ) return
        val now = System.currentTimeMillis()
        dao.upsert(
            GamepadLayoutEntity(
                id = id,
                name = name,
                bindingsJson = newBindingsJson,
                createdAt = existing?.createdAt ?: now,
                updatedAt = now,
                origin = existing?.origin ?: "user",
                originGameId = existing?.originGameId ?: "",
                syncEnabled = false,
                gameId = existing?.gameId ?: "",
            ),
        )
    }

    /** The raw entity for [id], or null. */
    suspend fun find(id: String): GamepadLayoutEntity? = dao.find(id)

    /**
     * Upserts an official Newgrounds layout for [gameId] as a synced layout. If a row with [id]
     * already exists and is not synced (a local layout), it is left untouched.
     * @return true if a new layout was written, false if an existing one was updated or skipped.
     */
    suspend fun saveOfficial(id: String, gameId: String, name: String, data: GamepadLayoutData): Boolean {
        val existing = dao.find(id)
        // A non-synced row with this id is a local layout, so an official update must never
        // overwrite it. Reporting false keeps it from counting as newly written.
        if (existing != null && !existing.syncEnabled) return false
        val now = System.currentTimeMillis()
        // The gameId is also stored as the origin game, tying the synced layout to the game it
        // came from.
        dao.upsert(
            GamepadLayoutEntity(
                id = id,
                name = name,
                bindingsJson = json.encodeToString(data),
                createdAt = existing?.createdAt ?: now,
                updatedAt = now,
                origin = "newgrounds",
                originGameId = gameId,
                syncEnabled = true,
                gameId = gameId,
            ),
        )
        // Only a fresh insert counts as new. Refreshing an already synced row also returns false.
        return existing == null
    }

    /** Deletes every layout attributed to [gameId]; a blank [gameId] deletes nothing. */
    suspend fun deleteForGame(gameId: String) {
        // Generic layouts carry gameId "", so a blank id would reach them too. The guard stops
        // that.
        if (gameId.isBlank()) return
        for (layout in dao.forGame(gameId)) dao.delete(layout.id)
    }

    suspend fun delete(id: String) {
        dao.delete(id)
    }

    /** Safe deserialize — a corrupt row degrades to a fresh default instead of crashing the list. */
    fun decode(bindingsJson: String): GamepadLayoutData =
        runCatching { json.decodeFromString<GamepadLayoutData>(bindingsJson) }.getOrDefault(GamepadLayoutData())
}

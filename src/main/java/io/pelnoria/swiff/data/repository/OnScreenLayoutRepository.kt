package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.input.OnScreenLayoutData
import io.pelnoria.swiff.data.input.packed
import io.pelnoria.swiff.data.input.restored
import io.pelnoria.swiff.data.input.retainSupported
import io.pelnoria.swiff.data.local.dao.OnScreenLayoutDao
import io.pelnoria.swiff.data.local.entity.OnScreenLayoutEntity
import io.pelnoria.swiff.domain.CatalogPlatform
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json

/**
 * The user's saved on-screen control layouts, by id. Stored bytes are
 * [OnScreenLayoutData], JSON-encoded into the entity's text column.
 */
class OnScreenLayoutRepository(
    private val dao: OnScreenLayoutDao,
) {
    /**
     * ignoreUnknownKeys lets stored JSON with extra fields still decode. encodeDefaults writes
     * every field, so equal layouts encode to the same text, which save's comparison relies on.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    fun observeAll(): Flow<List<OnScreenLayoutEntity>> = dao.observeAll()
    fun observe(id: String): Flow<OnScreenLayoutEntity?> = dao.observe(id)

    suspend fun find(id: String): OnScreenLayoutEntity? = dao.find(id)

    /** Create a fresh row and return its id. [gameId] assigns it to a game up
     *  front. */
    suspend fun create(
        name: String,
        layout: OnScreenLayoutData,
        gameId: String = "",
    ): String {
        val now = System.currentTimeMillis()
        val id = java.util.UUID.randomUUID().toString()
        dao.upsert(
            OnScreenLayoutEntity(
                id = id,
                name = name,
                elementsJson = encode(layout),
                createdAt = now,
                updatedAt = now,
                gameId = gameId,
            ),
        )
        return id
    }

    /**
     * Ensure a layout exists at [id], seeding it with [layout] if absent.
     */
    suspend fun createIfMissing(
        id: String,
        name: String,
        layout: OnScreenLayoutData,
    ) {
        // An existing row is never overwritten, even if its name or content differs.
        if (dao.find(id) != null) return
        val now = System.currentTimeMillis()
        dao.upsert(
            OnScreenLayoutEntity(
                id = id,
                name = name,
                elementsJson = encode(layout),
                createdAt = now,
                updatedAt = now,
            ),
        )
    }

    /** New sibling layout carrying a copy of [id]'s maps, assigned to
     *  [gameId]. */
    suspend fun copy(
        id: String,
        gameId: String,
        platform: CatalogPlatform?,
    ) {
        // A missing source id does nothing; name and other fields carry over from the source.
        val source = dao.find(id) ?: return
        val now = System.currentTimeMillis()
        dao.upsert(
            source.copy(
                id = java.util.UUID.randomUUID().toString(),
                // A pasted layout may see a different platform — drop controls
                // the target can't present.
                elementsJson = adapted(source.elementsJson, platform),
                createdAt = now,
                updatedAt = now,
                gameId = gameId,
            ),
        )
    }

    /** Move [id] to [gameId], adapting its controls to [platform]. */
    suspend fun move(
        id: String,
        gameId: String,
        platform: CatalogPlatform?,
    ) {
        val row = dao.find(id) ?: return
        dao.upsert(
            row.copy(
                elementsJson = adapted(row.elementsJson, platform),
                updatedAt = System.currentTimeMillis(),
                gameId = gameId,
            ),
        )
    }

    /**
     * Keeps only the controls [platform] supports; returns [text] unchanged
     * when there is no platform or nothing had to be dropped.
     */
    private fun adapted(
        text: String,
        platform: CatalogPlatform?,
    ): String {
        if (platform != null) {
            val layout = decode(text)
            val supported = layout.retainSupported(platform)
            // When nothing was dropped, the stored text is returned as is rather than re-encoded.
            if (supported != layout) return encode(supported)
        }
        return text
    }

    /**
     * Store [layout] under [id] with [name], keeping the row's creation time
     * and game. No-op when neither name nor content changed.
     */
    suspend fun save(
        id: String,
        name: String,
        layout: OnScreenLayoutData,
    ) {
        val existing = dao.find(id)
        val encoded = encode(layout)
        // Comparing encoded text makes re-saving identical content a no-op without touching
        // updatedAt. When no row exists, existing?.name is null and never equals name, so a new
        // row is always written.
        if (existing?.name == name && existing.elementsJson == encoded) return
        val now = System.currentTimeMillis()
        // A missing row is created with the current time and an empty gameId.
        dao.upsert(
            OnScreenLayoutEntity(
                id = id,
                name = name,
                elementsJson = encoded,
                createdAt = existing?.createdAt ?: now,
                updatedAt = now,
                gameId = existing?.gameId ?: "",
            ),
        )
    }

    /** Delete every layout attached to [gameId]. */
    suspend fun deleteForGame(gameId: String) {
        // Blank is the unassigned value written by create and save; without this guard, every
        // unassigned layout could be matched and deleted.
        if (gameId.isBlank()) return
        dao.forGame(gameId).forEach { dao.delete(it.id) }
    }

    suspend fun delete(id: String) {
        dao.delete(id)
    }

    /**
     * Unreadable or malformed text falls back to an empty default layout instead of throwing, and
     * restored() is applied on both paths.
     */
    fun decode(text: String): OnScreenLayoutData =
        runCatching { json.decodeFromString(OnScreenLayoutData.serializer(), text) }
            .getOrElse { OnScreenLayoutData() }
            .restored()

    fun encode(layout: OnScreenLayoutData): String =
        json.encodeToString(OnScreenLayoutData.serializer(), layout.packed())
}

package io.pelnoria.swiff.data.remoteplay

import io.pelnoria.swiff.data.local.dao.CustomGameDao
import io.pelnoria.swiff.data.local.dao.GameDao
import io.pelnoria.swiff.data.runtime.webSaveNamespace
import io.pelnoria.swiff.domain.DeviceArchitecture

/**
 * Resolves a broadcast namespace to a game stored on this device, or null
 * when the namespace is malformed or nothing local matches it.
 */
class GameIdentity(
    private val gameDao: GameDao,
    private val customGameDao: CustomGameDao,
) {
    /**
     * Each kind searches its own store and the first match wins; a URL namespace costs one
     * webSaveNamespace call per stored custom game.
     */
    suspend fun resolve(namespace: String): LocalGameMatch? {
        // Unknown prefixes and blank identities end here with null, before any DAO is queried.
        val ref = parseNamespace(namespace) ?: return null
        return when (ref.kind) {
            NamespaceKind.CATALOG ->
                // Catalog lookup is limited to the platforms visible on this
                // device; a custom game with the same id is the fallback.
                gameDao.findGame(ref.identity, DeviceArchitecture.visiblePlatformIds)
                    ?.let { LocalGameMatch(it.id, custom = false, title = it.title, platform = it.platform) }
                    ?: customGameDao.find(ref.identity)
                        ?.let { LocalGameMatch(it.id, true, it.title, it.platform) }
            // Both C_FLASH_ and C_SHOCKWAVE_ namespaces arrive here, and the hash lookup takes no
            // platform, so either kind can match.
            NamespaceKind.HASH ->
                customGameDao.findBySha256(ref.identity)
                    ?.let { LocalGameMatch(it.id, true, it.title, it.platform) }
            // Scratch: the project id is checked first, then the content hash.
            NamespaceKind.PROJECT ->
                (customGameDao.findByProjectId(ref.identity)
                    ?: customGameDao.findBySha256(ref.identity))
                    ?.let { LocalGameMatch(it.id, true, it.title, it.platform) }
            // Portal namespaces match by the portal id.
            NamespaceKind.PORTAL ->
                customGameDao.findByPortalId(ref.identity)
                    ?.let { LocalGameMatch(it.id, true, it.title, it.platform) }
            // Web namespaces are recomputed from each custom game's source URL
            // and compared with the full namespace.
            NamespaceKind.URL ->
                customGameDao.all()
                    .firstOrNull { webSaveNamespace(it.sourceUrl) == namespace }
                    ?.let { LocalGameMatch(it.id, true, it.title, it.platform) }
        }
    }
}

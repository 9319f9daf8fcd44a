package io.pelnoria.swiff.data.runtime

import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Adapta uma pasta local como raiz servível.
 *
 * O caminho pedido passa por [normalizedContentPath] e ainda assim o arquivo
 * canônico precisa ficar dentro da pasta. Symlinks que apontem para fora são
 * devolvidos como ausentes.
 *
 * A resolução caminha a árvore nível a nível e guarda o mapa nome→arquivo de
 * cada nível em [folders] (chave = caminho relativo já resolvido). Buscas
 * repetidas reaproveitam o mapa; quando o mtime da raiz muda o cache é zerado
 * por completo. Sem nome exato, o casamento ignora caixa.
 */
class LocalContentRoot(
    val folder: File,
) : RuntimeContentRoot {
    /**
     * Every prefix check below compares canonical paths, so a symlink in the folder's own path
     * cannot make an inner file look outside.
     */
    private val root = folder.canonicalFile

    /** Mapa de nomes por caminho relativo resolvido ("" = raiz). */
    private val folders = ConcurrentHashMap<String, Map<String, File>>()

    @Volatile
    private var listedAt = 0L

    override fun resolve(path: String): RuntimeContentEntry? {
        invalidateStaleListing()
        val normalized = normalizedContentPath(path) ?: return null
        val file = find(normalized)?.takeIf(File::isFile) ?: return null
        // The reported path uses forward slashes and the on-disk name casing, even when the
        // request matched with different case.
        val relative = file.relativeTo(root).path.replace('\\', '/')
        return RuntimeContentEntry(relative, file.name, file.length(), file.lastModified()) { file.inputStream() }
    }

    override fun hasDirectory(path: String): Boolean {
        val normalized = normalizedContentPath(path) ?: return false
        return find(normalized)?.isDirectory == true
    }

    override fun files(): Sequence<RuntimeContentEntry> = root.walkTopDown().filter(File::isFile).mapNotNull { file ->
        resolve(file.relativeTo(root).path.replace('\\', '/'))
    }

    override fun store(
        path: String,
        bytes: ByteArray,
    ): Boolean {
        val normalized = normalizedContentPath(path) ?: return false
        return runCatching {
            val target = root.resolve(normalized).canonicalFile
            // Adding the separator keeps a sibling such as "site2" from passing as inside "site",
            // and rejects writing onto the root itself.
            check(target.path.startsWith(root.path + File.separator))
            target.parentFile?.mkdirs()
            target.writeBytes(bytes)
            folders.clear() // novo arquivo invalida a listagem
            true
        }.getOrDefault(false)
    }

    /** Caminha a árvore nível a nível, aceitando nomes sem distinção de caixa quando não há nome exato. */
    private fun find(path: String): File? {
        // The exact-case name skips the listing cache entirely.
        val direct = root.resolve(path).canonicalFile
        if (direct.path.startsWith(root.path + File.separator) && direct.exists()) {
            return direct
        }
        var current = root
        var relative = ""
        for (component in path.split('/')) {
            val children =
                folders[relative]
                    ?: current.listFiles().orEmpty().associateBy { it.name }.let {
                        // When two threads list the same level at once, the first stored map wins,
                        // so both continue with the same one.
                        folders.putIfAbsent(relative, it) ?: it
                    }

            // When several names differ only in case, the first one the listing yields is used.
            val match = children[component] ?: children.entries.firstOrNull { it.key.equals(component, ignoreCase = true) }?.value ?: return null
            current = match
            // The cache key uses the real name, so "IMG/a.png" and "img/a.png" share the entries
            // for that level.
            relative = if (relative.isBlank()) match.name else "$relative/${match.name}"
        }
        val canonical = current.canonicalFile
        // A name that matched case-insensitively may still be a symlink leading outside.
        return canonical.takeIf { it.path.startsWith(root.path + File.separator) }
    }

    /** Quando o mtime da raiz muda, zera todo o cache de listagens. */
    private fun invalidateStaleListing() {
        val mtime = root.lastModified()
        // Any difference clears the cache, including a clock that went backwards.
        if (mtime != listedAt) {
            listedAt = mtime
            folders.clear()
        }
    }
}

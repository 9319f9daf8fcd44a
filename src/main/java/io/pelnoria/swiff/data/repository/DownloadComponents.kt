/*
 * Downloads one release archive and installs several components from it, after checking that
 * LegacyWebSource allows each to be downloaded and that all of them share one source key. The
 * archive goes into a .download sibling of the first component's target. On failure it is deleted,
 * the error is logged and a failed Result is returned.
 */
package io.pelnoria.swiff.data.repository

import android.util.Log

import io.pelnoria.swiff.linux.LegacyWebComponent
import io.pelnoria.swiff.linux.LegacyWebSource

import java.io.File

internal class DownloadComponents(
    private val components: List<LegacyWebComponent>,
    private val repository: LinuxRuntimeRepository,
    private val onProgress: (bytes: Long, total: Long) -> Unit,
) {
    suspend operator fun invoke(): Result<Unit> {
        // components.first() runs outside runCatching, so an empty list throws instead of
        // returning a failure.
        val target = repository.componentTarget(components.first())
        val temp = File(target.parentFile, "${target.name}.download")
        return runCatching {
            if (components.any { !LegacyWebSource.canDownload(it) }) {
                error("This component must be imported by the user")
            }
            // Exactly one distinct key is required because only the first component's release is
            // fetched and downloaded.
            if (components.map(LegacyWebSource::sourceKey).distinct().size != 1) {
                error("These components do not share a download")
            }
            temp.parentFile?.mkdirs()
            temp.delete()

            val release = LegacyWebSource.release(repository.httpClient, components.first())
            LegacyWebSource.download(repository.httpClient, release, temp, onProgress)
            // Every component but the last is installed from the same archive without consuming it
            components.forEach {
                repository.installComponentArchive(
                    it,
                    temp,
                    release.sha256,
                    it != components.last(),
                )
            }
        }.onFailure {
            temp.delete()
            Log.e("Linux", "Component install failed: ${it.message}", it)
        }
    }
}

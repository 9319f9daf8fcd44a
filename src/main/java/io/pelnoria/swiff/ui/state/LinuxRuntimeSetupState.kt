/*
 * Connects runtime setup to the download queue. Each RuntimeDependency becomes an enqueued task
 * whose work calls the Linux runtime repository and passes its byte counts to that task's
 * progress. The rootfs install also maps its install stages onto download stages.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.repository.DownloadProgress
import io.pelnoria.swiff.data.repository.DownloadStage
import io.pelnoria.swiff.data.repository.LinuxInstallStage
import io.pelnoria.swiff.linux.LegacyWebComponent
import kotlinx.coroutines.Deferred
import kotlin.Result
import kotlin.Unit

/**
 * Wildcard MIME filter, so a file picker offers files of any type.
 */
val importFileTypes = arrayOf("*/*")

/**
 * Returns the repository's Deferred, whose Result carries the task's outcome. The dependency's id,
 * title, subtitle, platform and kind pass through unchanged.
 */
fun enqueueRuntimeDependency(
    container: AppContainer,
    dependency: RuntimeDependency,
): Deferred<Result<Unit>> = container.downloadRepository.enqueueTask(
    id = dependency.id,
    title = dependency.title,
    subtitle = dependency.subtitle,
    platform = dependency.platform,
    kind = dependency.kind,
) { progress: DownloadProgress ->
    val repository = container.linuxRuntimeRepository
    when (dependency) {
        // Only the rootfs install reports a stage, and FINISHING is shown as FINALIZING.
        RuntimeDependency.ROOTFS -> repository.installLatest { stage, current, total ->
            progress.update(
                downloadedBytes = current,
                totalBytes = total,
                stage = when (stage) {
                    LinuxInstallStage.DOWNLOADING -> DownloadStage.DOWNLOADING
                    LinuxInstallStage.EXTRACTING -> DownloadStage.EXTRACTING
                    LinuxInstallStage.FINISHING -> DownloadStage.FINALIZING
                },
            )
        }

        RuntimeDependency.SHOCKWAVE_PLAYER -> repository.downloadComponent(
            LegacyWebComponent.SHOCKWAVE_PLAYERS,
        ) { current, total -> progress.update(current, total) }

        RuntimeDependency.UNITY_PLUGIN -> repository.downloadComponent(
            LegacyWebComponent.UNITY_PLUGIN,
        ) { current, total -> progress.update(current, total) }

        RuntimeDependency.NAVIGATOR -> repository.downloadComponent(
            LegacyWebComponent.NAVIGATOR,
        ) { current, total -> progress.update(current, total) }

        // Flash needs two components, fetched in one call so that one task's progress covers both.
        RuntimeDependency.FLASH_PLAYER -> repository.downloadComponents(
            components = listOf(
                LegacyWebComponent.FLASH_PLAYERS,
                LegacyWebComponent.FLASH_PLUGIN,
            ),
        ) { current, total -> progress.update(current, total) }
    }
}

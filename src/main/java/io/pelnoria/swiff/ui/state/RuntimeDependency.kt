/*
 * Lists five downloadable runtime dependencies. Each pairs a short key and a prefixed id with a
 * title, a subtitle, a platform label and the DownloadItemKind used for its download.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.repository.DownloadItemKind

enum class RuntimeDependency(
    val key: String,
    val id: String,
    val title: String,
    val subtitle: String,
    val platform: String,
    val kind: DownloadItemKind
) {
    /**
     * This is the only entry with an empty platform label.
     */
    ROOTFS(
        "rootfs",
        "dependency:rootfs",
        "Windows runtime",
        "Linux rootfs",
        "",
        DownloadItemKind.ROOTFS
    ),
    NAVIGATOR(
        "navigator",
        "dependency:navigator",
        "Flashpoint Navigator",
        "Legacy web browser",
        "HTML5",
        DownloadItemKind.NAVIGATOR
    ),
    /**
     * Here the id carries an extra windows- part that the key lacks, as with SHOCKWAVE_PLAYER.
     */
    FLASH_PLAYER(
        "flash-player",
        "dependency:windows-flash-player",
        "Flash players",
        "Flashpoint player set",
        "Flash",
        DownloadItemKind.WINDOWS_PLAYER
    ),
    UNITY_PLUGIN(
        "unity-plugin",
        "dependency:unity-plugin",
        "Unity Web Player",
        "Browser support pack",
        "Unity",
        DownloadItemKind.UNITY_PLUGIN
    ),
    SHOCKWAVE_PLAYER(
        "shockwave-player",
        "dependency:windows-shockwave-player",
        "Shockwave players",
        "Flashpoint player set",
        "Shockwave",
        DownloadItemKind.SHOCKWAVE_PLAYER
    );

    /**
     * Every entry returns the same values: false here and zip for importExtension.
     */
    val requiresImport: Boolean
        get() = false

    val importExtension: String
        get() = "zip"
}

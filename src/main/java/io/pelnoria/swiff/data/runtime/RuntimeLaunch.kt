package io.pelnoria.swiff.data.runtime

import io.pelnoria.swiff.data.remoteplay.ControlMessage

/**
 * Only the first thirteen fields, through flashParameters, must be given. The rest default to
 * FLASH content, false flags, zero movie width, height and framerate, empty strings and a null
 * remoteHello.
 */
data class RuntimeLaunch(
    val gameId: String,
    val title: String,
    val swfUrl: String,
    val contentRoot: RuntimeContentRoot,
    val swfRelativePath: String,
    val swfHash: String,
    val saveNamespace: String,
    val legacySaveHashes: List<String>,
    val proxyDomain: String,
    val proxySwfUrl: String,
    val proxyBaseUrl: String,
    val proxyPageUrl: String,
    val flashParameters: String,
    val allowNewgroundsRemote: Boolean = false,
    val contentType: RuntimeContentType = RuntimeContentType.FLASH,
    val allowRemoteFallback: Boolean = false,
    val allowLegacyArchiveFallback: Boolean = false,
    val movieWidth: Int = 0,
    val movieHeight: Int = 0,
    val movieFramerate: Int = 0,
    val embeddedFlash: Boolean = false,
    val entryQuery: String = "",
    val unityVersion: String = "",
    val flashPlayer: String = "",
    val launchCommand: String = "",
    val embeddedShockwave: Boolean = false,
    val shockwavePlayer: String = "",
    val remoteHello: ControlMessage.Hello? = null,
    val debugExecutable: String = "",
)

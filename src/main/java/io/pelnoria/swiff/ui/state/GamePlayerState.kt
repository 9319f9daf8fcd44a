/*
 * Holds what a game player screen shows in one data class value: loading progress, game details,
 * application choice, offline or download prompts, launch data and error text.
 */
package io.pelnoria.swiff.ui.state

import io.pelnoria.swiff.data.runtime.RuntimeLaunch
import io.pelnoria.swiff.ui.components.ApplicationOption

/**
 * The defaults describe a screen that is still loading, with no prompt, no launch and empty texts.
 * Every field is a val, so a change means building a new value, for example with copy.
 */
data class GamePlayerState(
    val loading: Boolean = true,
    val title: String = "",
    val creator: String = "",
    val artworkUrl: String = "",
    val loadingMessage: String = "",
    val applicationOptions: List<ApplicationOption> = emptyList(),
    val selectedApplicationId: String = "main",
    val askApplication: Boolean = false,
    val applicationMissing: Boolean = false,
    val offlinePrompt: OfflinePrompt? = null,
    val downloadPrompt: LaunchDownloadPrompt? = null,
    val notice: String = "",
    val launch: RuntimeLaunch? = null,
    val savedataLocationUri: String = "",
    val error: String = "",
)

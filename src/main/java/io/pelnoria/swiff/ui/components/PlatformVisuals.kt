/*
 * Maps each CatalogPlatform constant to the Android drawable or string resource ID that the UI
 * shows for it. Each function is a pure `when` over the receiver, so results depend only on the
 * constant and nothing is cached or shared. Some lookups list every constant with no `else`. The
 * database and confirmation lookups give four platforms their own text and send the rest to a
 * shared default.
 */
package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.R
import io.pelnoria.swiff.domain.CatalogPlatform

/**
 * This `when` has no `else`, so it must name every constant. It names seven, and a new enum
 * constant would stop compilation until it gets an icon here and in the other exhaustive lookups.
 */
fun CatalogPlatform.getIconRes(): Int = when (this) {
    CatalogPlatform.FLASH -> R.drawable.flash
    CatalogPlatform.HTML5 -> R.drawable.html5
    CatalogPlatform.SHOCKWAVE -> R.drawable.shockwave
    CatalogPlatform.J2ME -> R.drawable.j2me
    CatalogPlatform.UNITY -> R.drawable.unity
    CatalogPlatform.SCRATCH -> R.drawable.scratch
    CatalogPlatform.WEB -> R.drawable.web
}

/** Plain-function form of [CatalogPlatform.getIconRes]. */
@JvmName("iconResOf")
fun getIconRes(platform: CatalogPlatform): Int = platform.getIconRes()

/** Property form of [CatalogPlatform.getIconRes]. */
val CatalogPlatform.iconRes: Int
    @JvmName("iconResProperty") get() = getIconRes()

fun CatalogPlatform.getLabelRes(): Int = when (this) {
    CatalogPlatform.FLASH -> R.string.flash_platform
    CatalogPlatform.HTML5 -> R.string.html5_platform
    CatalogPlatform.SHOCKWAVE -> R.string.shockwave_platform
    CatalogPlatform.J2ME -> R.string.j2me_platform
    CatalogPlatform.UNITY -> R.string.unity_platform
    CatalogPlatform.SCRATCH -> R.string.scratch_platform
    CatalogPlatform.WEB -> R.string.web_platform
}

fun CatalogPlatform.getRuntimeTitleRes(): Int = when (this) {
    CatalogPlatform.FLASH -> R.string.flash_runtime
    CatalogPlatform.HTML5 -> R.string.html5_runtime
    CatalogPlatform.SHOCKWAVE -> R.string.shockwave_runtime
    CatalogPlatform.J2ME -> R.string.j2me_runtime
    CatalogPlatform.UNITY -> R.string.unity_runtime
    CatalogPlatform.SCRATCH -> R.string.scratch_runtime
    CatalogPlatform.WEB -> R.string.web_runtime
}

/**
 * FLASH, HTML5, J2ME and UNITY take the `else` branch, so all four report the custom Flash game
 * type. WEB returns the same string as its platform label.
 */
fun CatalogPlatform.getCustomGameTypeRes(): Int = when (this) {
    CatalogPlatform.SHOCKWAVE -> R.string.custom_shockwave_game
    CatalogPlatform.SCRATCH -> R.string.scratch_game
    CatalogPlatform.WEB -> R.string.web_platform
    else -> R.string.custom_flash_game
}

/**
 * Returns null for FLASH, SHOCKWAVE and WEB and a string ID for the other four, so callers must
 * handle null before resolving a string.
 */
fun CatalogPlatform.getFixedRuntimeRes(): Int? = when (this) {
    CatalogPlatform.FLASH -> null
    CatalogPlatform.HTML5 -> R.string.system_webview
    CatalogPlatform.SHOCKWAVE -> null
    CatalogPlatform.J2ME -> R.string.j2me_loader
    CatalogPlatform.UNITY -> R.string.flashpoint_navigator
    CatalogPlatform.SCRATCH -> R.string.turbowarp
    CatalogPlatform.WEB -> null
}

/**
 * Only HTML5, SHOCKWAVE, J2ME and UNITY have their own text. FLASH, SCRATCH, WEB and any added
 * constant get the Flash string through `else`. The update, body, confirm and title lookups below
 * follow the same pattern.
 */
fun CatalogPlatform.getDatabaseDownloadTitleRes(): Int = when (this) {
    CatalogPlatform.HTML5 -> R.string.html5_database_download
    CatalogPlatform.SHOCKWAVE -> R.string.shockwave_database_download
    CatalogPlatform.J2ME -> R.string.j2me_database_download
    CatalogPlatform.UNITY -> R.string.unity_database_download
    else -> R.string.flash_database_download
}

fun CatalogPlatform.getDatabaseUpdateTitleRes(): Int = when (this) {
    CatalogPlatform.HTML5 -> R.string.html5_database_update
    CatalogPlatform.SHOCKWAVE -> R.string.shockwave_database_update
    CatalogPlatform.J2ME -> R.string.j2me_database_update
    CatalogPlatform.UNITY -> R.string.unity_database_update
    else -> R.string.flash_database_update
}

fun CatalogPlatform.getDatabaseDownloadBodyRes(): Int = when (this) {
    CatalogPlatform.HTML5 -> R.string.html5_database_download_body
    CatalogPlatform.SHOCKWAVE -> R.string.shockwave_database_download_body
    CatalogPlatform.J2ME -> R.string.j2me_database_download_body
    CatalogPlatform.UNITY -> R.string.unity_database_download_body
    else -> R.string.flash_database_download_body
}

fun CatalogPlatform.getDatabaseUpdateBodyRes(): Int = when (this) {
    CatalogPlatform.HTML5 -> R.string.html5_database_update_body
    CatalogPlatform.SHOCKWAVE -> R.string.shockwave_database_update_body
    CatalogPlatform.J2ME -> R.string.j2me_database_update_body
    CatalogPlatform.UNITY -> R.string.unity_database_update_body
    else -> R.string.flash_database_update_body
}

/**
 * J2ME is the only platform with its own body text. Every other constant gets the generic settings
 * string.
 */
fun CatalogPlatform.getDatabaseUpdateAvailableBodyRes(): Int = when (this) {
    CatalogPlatform.J2ME -> R.string.j2me_database_update_available_body
    else -> R.string.settings_database_update_available_body
}

fun CatalogPlatform.getDatabaseDownloadConfirmRes(): Int = when (this) {
    CatalogPlatform.HTML5 -> R.string.download_html5_database_confirm
    CatalogPlatform.SHOCKWAVE -> R.string.download_shockwave_database_confirm
    CatalogPlatform.J2ME -> R.string.download_j2me_database_confirm
    CatalogPlatform.UNITY -> R.string.download_unity_database_confirm
    else -> R.string.download_flash_database_confirm
}

fun CatalogPlatform.getDatabaseForceUpdateConfirmRes(): Int = when (this) {
    CatalogPlatform.HTML5 -> R.string.force_update_html5_database_confirm
    CatalogPlatform.SHOCKWAVE -> R.string.force_update_shockwave_database_confirm
    CatalogPlatform.J2ME -> R.string.force_update_j2me_database_confirm
    CatalogPlatform.UNITY -> R.string.force_update_unity_database_confirm
    else -> R.string.force_update_flash_database_confirm
}

/**
 * J2ME has its own confirmation. All other platforms share one generic update prompt.
 */
fun CatalogPlatform.getDatabaseUpdateConfirmRes(): Int = when (this) {
    CatalogPlatform.J2ME -> R.string.update_j2me_database_confirm
    else -> R.string.update_database_confirm
}

fun CatalogPlatform.getUpdateDatabaseTitleRes(): Int = when (this) {
    CatalogPlatform.HTML5 -> R.string.update_html5_database
    CatalogPlatform.SHOCKWAVE -> R.string.update_shockwave_database
    CatalogPlatform.J2ME -> R.string.update_j2me_database
    CatalogPlatform.UNITY -> R.string.update_unity_database
    else -> R.string.update_flash_database
}

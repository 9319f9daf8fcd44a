/*
 * Bundles the outcome of resolving a direct launch: custom flag, selected application id,
 * application options and an ask flag.
 */
package io.pelnoria.swiff.ui

import io.pelnoria.swiff.ui.components.ApplicationOption

internal data class DirectLaunchResolution(
    val isCustom: Boolean,
    val selectedApplicationId: String? = null,
    val applicationOptions: List<ApplicationOption> = emptyList(),
    val askApplication: Boolean = false,
)

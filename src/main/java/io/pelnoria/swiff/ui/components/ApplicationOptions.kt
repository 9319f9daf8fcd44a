/*
 * Builds the ordered list of application options from the extra apps, then resolves a stored
 * preference into an enabled selection and decides whether to prompt at startup. applicationChoice
 * calls applicationOptions and normalizedApplicationId, so option ids and preference ids share the
 * "app:" form.
 */
package io.pelnoria.swiff.ui.components

import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import io.pelnoria.swiff.domain.isPlayableApplication

fun applicationOptions(defaultLabel: String, additionalApps: List<AdditionalAppEntity>, streamingMode: Boolean): List<ApplicationOption> {
    // Only playable apps are kept, and "ng:" apps are dropped unless streamingMode is on. Each
    // "ng:" entry loses its " [NG]" suffix and is disabled when its command starts with the locked
    // prefix.
    val playable = additionalApps.filter { isPlayableApplication(it.launchCommand, it.applicationPath) }
        .filter { streamingMode || !it.id.startsWith("ng:") }
        .map { app ->
            if (app.id.startsWith("ng:")) ApplicationOption(
                "app:${app.id}", app.name.removeSuffix(" [NG]").trim(),
                !app.launchCommand.startsWith("newgrounds://locked/"),
                iconRes = R.drawable.newgrounds_logo
            ) else ApplicationOption("app:${app.id}", app.name)
        }
    // Newgrounds entries come first, then the main application, then the remaining apps
    return playable.filter { it.id.startsWith("app:ng:") } + listOf(ApplicationOption("main", defaultLabel)) + playable.filterNot { it.id.startsWith("app:ng:") }
}

// Bare ids gain the "app:" prefix; "data:" ids and numeric ids fall back to mainId
fun normalizedApplicationId(value: String?, mainId: String): String =
    when {
        value.isNullOrBlank() -> mainId
        // "main" passes through unchanged, even when mainId is something else.
        value == "main" || value.startsWith("app:") -> value
        value.startsWith("data:") || value.toIntOrNull() != null -> mainId
        else -> "app:$value"
    }

fun applicationChoice(
    defaultLabel: String,
    additionalApps: List<AdditionalAppEntity>,
    preferredApplicationId: String?,
    dialogOnStartup: Boolean?,
    streamingMode: Boolean
): ApplicationChoice {
    val options = applicationOptions(defaultLabel, additionalApps, streamingMode)
    val preferredId = normalizedApplicationId(preferredApplicationId, "main")
    val missingPreferred = options.none { it.id == preferredId }
    // The fallbacks run in order: the enabled preference, then enabled "main", then the first
    // enabled entry, then "". For example, a locked "app:ng:5" preference resolves to "main".
    val selectedId = preferredId.takeIf { id -> options.any { it.id == id && it.enabled } }
        ?: options.firstOrNull { it.id == "main" && it.enabled }?.id
        ?: options.firstOrNull { it.enabled }?.id
        ?: ""
    // A single option never prompts. With several options, a missing preference forces the prompt
    // even when dialogOnStartup is false. When dialogOnStartup is null, the prompt is shown only
    // if no preference was stored.
    val askOnStartup = options.size > 1 && (missingPreferred || (dialogOnStartup ?: (preferredApplicationId == null)))
    return ApplicationChoice(options, selectedId, askOnStartup, missingPreferred)
}

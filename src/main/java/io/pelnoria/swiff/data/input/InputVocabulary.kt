package io.pelnoria.swiff.data.input

import io.pelnoria.swiff.domain.CatalogPlatform

/**
 * App actions that need a pointer; supportsAction rejects these on J2ME.
 */
private val pointerAppActions: Set<String> = setOf("cycle_mouse_type", "toggle_virtual_mouse", "show_keyboard")

/** Every id in the J2ME keypad vocabulary. */
private val j2meKeypadIds: Set<String> by lazy { j2meKeypadActions().map { it.id }.toSet() }

/**
 * Whether [action] can take effect for [platform].
 *
 * A null platform accepts every action, as does any app action without a
 * platform-specific rule.
 */
fun supportsAction(platform: CatalogPlatform?, action: InputAction): Boolean {
    // A null platform filters nothing, so retainSupported returns its input unchanged.
    if (platform == null) return true
    val isJ2me = platform == CatalogPlatform.J2ME
    // Off J2ME, any keyboard id without the J2ME_ prefix passes, so the KEY_ arrow keys work
    // everywhere.
    return when (action) {
        is InputAction.Keyboard ->
            if (isJ2me) action.id in j2meKeypadIds
            else !action.id.startsWith("J2ME_")
        is InputAction.Mouse -> !isJ2me
        is InputAction.App -> when {
            // The menu is matched by its app action rather than by keypad id, and only J2ME
            // accepts it.
            action.appAction == J2ME_MENU_APP_ACTION -> isJ2me
            // Only Scratch accepts the flag action.
            action.appAction == "scratch_flag" ->
                platform == CatalogPlatform.SCRATCH
            // J2ME has no pointer.
            action.appAction in pointerAppActions -> !isJ2me
            else -> true
        }
    }
}

/**
 * Clears every action of the layout's elements that [platform] does not support.
 * A null platform keeps the layout as it is; otherwise the result carries no media map.
 */
fun OnScreenLayoutData.retainSupported(platform: CatalogPlatform?): OnScreenLayoutData {
    if (platform == null) return this
    // Each of an element's five actions is cleared on its own, so a d-pad keeps its supported
    // directions.
    return OnScreenLayoutData(
        elements.map { element ->
            element.copy(
                action = element.action?.takeIf { supportsAction(platform, it) },
                up = element.up?.takeIf { supportsAction(platform, it) },
                down = element.down?.takeIf { supportsAction(platform, it) },
                left = element.left?.takeIf { supportsAction(platform, it) },
                right = element.right?.takeIf { supportsAction(platform, it) }
            )
        }
    )
}

/** Removes every binding whose action [platform] does not support. */
fun GamepadLayoutData.retainSupported(platform: CatalogPlatform?): GamepadLayoutData {
    if (platform == null) return this
    // An unsupported binding loses its key entirely rather than keeping a null action.
    return copy(bindings = bindings.filterValues { supportsAction(platform, it) })
}

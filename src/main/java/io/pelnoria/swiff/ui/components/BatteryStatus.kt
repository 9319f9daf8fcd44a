/*
 * Battery percent and charging flag, defaulting to 0 and not charging.
 */
package io.pelnoria.swiff.ui.components

data class BatteryStatus(val percent: Int = 0, val charging: Boolean = false)

/*
 * Tests that identical controllers get separate storage keys and display names, so each one keeps
 * its own mapping.
 */
package io.pelnoria.swiff.ui

import org.junit.Assert.assertEquals
import org.junit.Test

/** The keys that per-controller mappings are stored under, when identical controllers are connected. */
class GamepadDevicesTest {
    @Test
    fun identicalControllersGetKeysOfTheirOwn() {
        // Both pads share base "pad" and name "Pad"; one reports controller number 1 and the other
        // none.
        val numbered = GamepadSlot(deviceId = 10, base = "pad", name = "Pad", controllerNumber = 1, rank = 2)
        val unnumbered = GamepadSlot(deviceId = 5, base = "pad", name = "Pad", controllerNumber = 0, rank = 2)
        val slots = uniqueGamepadSlots(listOf(numbered, unnumbered))

        // The numbered pad keeps #1, and the unnumbered one takes the next number, 2, even though
        // its deviceId is lower.
        assertEquals(listOf("pad#1", "pad#2"), listOf(numbered, unnumbered).map { persistentGamepadDescriptor(it, slots) })
        assertEquals(listOf("Pad 1", "Pad 2"), listOf(numbered, unnumbered).map { displayGamepadName(it, slots) })
    }
}

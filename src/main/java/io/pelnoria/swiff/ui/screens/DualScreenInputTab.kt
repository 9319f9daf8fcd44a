/*
 * Lists the four input tabs: touchpad, simple, full and numpad.
 */
package io.pelnoria.swiff.ui.screens

enum class DualScreenInputTab { TOUCHPAD, SIMPLE, FULL, NUMPAD }

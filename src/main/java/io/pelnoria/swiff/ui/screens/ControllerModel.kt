/*
 * Enumerates Xbox, PlayStation and Switch controller models; visible only within this file.
 */
package io.pelnoria.swiff.ui.screens

private enum class ControllerModel {
    Xbox360,
    XboxAdaptive,
    XboxOne,
    XboxSeries,
    PlayStation1,
    PlayStation2,
    PlayStation3,
    PlayStation4,
    PlayStation5,
    Switch,
    SwitchJoyConDown,
    SwitchJoyConUp,
    SwitchPro,
}

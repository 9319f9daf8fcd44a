/*
 * Declares an empty public class with no members or behaviour.
 */
package io.pelnoria.swiff.ui.screens

class GamePlayerScreenKtExternalSyntheticApiModelOutline0

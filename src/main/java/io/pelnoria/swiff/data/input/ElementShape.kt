package io.pelnoria.swiff.data.input

/**
 * A control's shape, identified by its stored [value].
 */
enum class ElementShape(val value: String) {
    /**
     * elementOutline matches on these value strings, so changing one removes that shape's outline.
     */
    Circle("circle"),
    Rectangle("rectangle"),
    RoundRectangle("round_rectangle"),
    Square("square"),
    /** Rounded square (superellipse). */
    Squircle("squircle"),
    Hexagon("hexagon"),
    Diamond("diamond"),
    Clover("clover"),
    Scallop("scallop"),
    DpadArrows("dpad_arrows"),
    DpadCross("dpad_cross"),
    DpadCircle("dpad_circle"),
    /** Custom imported artwork. */
    Image("image"),
}

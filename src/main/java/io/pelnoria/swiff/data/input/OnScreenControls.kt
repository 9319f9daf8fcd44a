package io.pelnoria.swiff.data.input

/** How far a stick's knob may travel. */
const val StickTravel: Float = 1f

/** Default opacity of an on-screen layout. */
const val DefaultOnScreenLayoutOpacity: Float = 0.6f

/** Shapes offered for a button. */
val buttonShapes: List<ElementShape> = listOf(
    ElementShape.Circle,
    ElementShape.Rectangle,
    ElementShape.RoundRectangle,
    ElementShape.Square,
    ElementShape.Squircle,
    ElementShape.Hexagon,
    ElementShape.Diamond,
    ElementShape.Clover,
    ElementShape.Scallop,
    ElementShape.Image
)

/** Shapes offered for a joystick's base and its grabber. */
val stickShapes: List<ElementShape> = listOf(
    ElementShape.Circle,
    ElementShape.Square,
    ElementShape.Squircle,
    ElementShape.Image
)

/** Shapes offered for a d-pad. */
val dpadShapes: List<ElementShape> = listOf(
    ElementShape.DpadArrows,
    ElementShape.DpadCross,
    ElementShape.DpadCircle,
    ElementShape.Image
)

/** Prefix of the ids that reference an entry of the layout's media map. */
private const val MediaPrefix = "media:"

/**
 * Replace each [MediaPrefix] reference in the elements with its media payload
 * and make their colors opaque. Reverses [packed]; the result carries no media map.
 */
fun OnScreenLayoutData.restored(): OnScreenLayoutData {
    // A media id missing from the map resolves to an empty string; any other value is kept as a
    // raw payload.
    val resolve: (String) -> String = { value ->
        if (value.startsWith(MediaPrefix)) media[value] ?: "" else value
    }
    return OnScreenLayoutData(
        elements.map { element ->
            opaqueColors(element).copy(
                image = resolve(element.image),
                shapeImage = resolve(element.shapeImage),
                thumbImage = resolve(element.thumbImage)
            )
        }
    )
}

/**
 * Move every image payload of the elements into the media map, referenced by a
 * [MediaPrefix] id. Equal payloads share one id; blank ones become empty.
 */
fun OnScreenLayoutData.packed(): OnScreenLayoutData {
    // Keyed by payload, numbered in order of first use: images "A", "B", "A" get media:0, media:1,
    // media:0.
    val ids = LinkedHashMap<String, String>()
    // References are resolved first, so packing an already packed layout keeps its payloads and
    // renumbers them from zero.
    val pack: (String) -> String = { value ->
        val payload = if (value.startsWith(MediaPrefix)) media[value] ?: "" else value
        if (payload.isBlank()) "" else ids.getOrPut(payload) { MediaPrefix + ids.size }
    }
    val packedElements = elements.map { element ->
        element.copy(
            image = pack(element.image),
            shapeImage = pack(element.shapeImage),
            thumbImage = pack(element.thumbImage)
        )
    }
    // Inverts payload to id into id to payload; media no element references is dropped.
    return OnScreenLayoutData(packedElements, ids.entries.associate { it.value to it.key })
}

/** Scale a color's alpha channel by [factor], leaving the RGB bits untouched. */
fun scaledColor(color: Long, factor: Float): Long {
    // Alpha is bits 24 to 31. For 0x80FF0000 and factor 0.5, 128 becomes 64, giving 0x40FF0000; a
    // negative factor gives 0 and a large one caps at 255.
    val alpha = ((color ushr 24) and 0xFF)
        .times(factor.coerceAtLeast(0f))
        .toLong()
        .coerceIn(0, 255)
    // The mask also drops any bits above 32.
    return (color and 0x00FFFFFF) or (alpha shl 24)
}

/** A fully transparent color becomes 0; any other color becomes fully opaque. */
fun opaqueElementColor(color: Long): Long {
    // Zero alpha stays invisible even with RGB set: 0x00FF0000 gives 0, while 0x10FF0000 gives
    // 0xFFFF0000.
    if ((color ushr 24) == 0L) return 0L
    return (color and 0x00FFFFFF) or 0xFF000000
}

/** Scales the alpha of every color of [element] by [opacity]. */
fun withOpacity(element: OnScreenElement, opacity: Float): OnScreenElement {
    // Null colors stay null, so the getEffective fallbacks still apply to them.
    return element.copy(
        color = scaledColor(element.color, opacity),
        backgroundColor = scaledColor(element.backgroundColor, opacity),
        contentColor = element.contentColor?.let { scaledColor(it, opacity) },
        thumbColor = element.thumbColor?.let { scaledColor(it, opacity) },
        thumbBackgroundColor = element.thumbBackgroundColor?.let { scaledColor(it, opacity) },
    )
}

/** Applies [opaqueElementColor] to every color of [element]. */
fun opaqueColors(element: OnScreenElement): OnScreenElement {
    return element.copy(
        color = opaqueElementColor(element.color),
        backgroundColor = opaqueElementColor(element.backgroundColor),
        contentColor = element.contentColor?.let(::opaqueElementColor),
        thumbColor = element.thumbColor?.let(::opaqueElementColor),
        thumbBackgroundColor = element.thumbBackgroundColor?.let(::opaqueElementColor)
    )
}

fun OnScreenElement.getEffectiveContentColor(): Long = contentColor ?: color

fun OnScreenElement.getEffectiveThumbColor(): Long = thumbColor ?: color

/**
 * Falls back to the main color at 32% of its alpha: alpha 255 becomes 81.
 */
fun OnScreenElement.getEffectiveThumbBackground(): Long =
    thumbBackgroundColor ?: scaledColor(color, 0.32f)

/**
 * An image shape with a blank payload counts as not using an image.
 */
val OnScreenElement.usesShapeImage: Boolean
    get() = shape == ElementShape.Image.value && shapeImage.isNotBlank()

/**
 * Whether the grabber renders the user's [OnScreenElement.thumbImage]: a stick
 * whose grabber shape is the image shape and whose thumb image is set.
 */
val OnScreenElement.usesThumbImage: Boolean
    get() = type == ElementType.Stick.value &&
        grabberShape == ElementShape.Image.value &&
        thumbImage.isNotBlank()

/** The grabber's shape, or the round fallback for a corrupt value. */
val OnScreenElement.grabberShape: String
    get() = stickShapes.firstOrNull { it.value == thumbShape }?.value
        ?: ElementShape.Circle.value

/** The d-pad's shape, or the arrows fallback for a corrupt value. */
val OnScreenElement.dpadShape: String
    get() = dpadShapes.firstOrNull { it.value == shape }?.value
        ?: ElementShape.DpadArrows.value

/**
 * An unknown shape value renders as a circle.
 */
val OnScreenElement.stickShape: String
    get() = stickShapes.firstOrNull { it.value == shape }?.value
        ?: ElementShape.Circle.value

/**
 * Map normalized stick motion beyond [activation] onto up, down, left and right.
 *
 * With [eightWay], motion on both axes becomes a single diagonal such as
 * "up_left" instead of its two cardinals.
 */
fun mappedDirections(
    normalizedX: Float,
    normalizedY: Float,
    activation: Float,
    eightWay: Boolean
): Set<String> {
    // Thresholds are strict, so motion exactly at activation counts as none; negative Y is up.
    val directions = buildSet {
        if (normalizedY < -activation) add("up")
        if (normalizedY > activation) add("down")
        if (normalizedX < -activation) add("left")
        if (normalizedX > activation) add("right")
    }
    // Here a diagonal yields two cardinals: (-0.8, -0.8) with activation 0.5 gives up and left.
    if (!eightWay) return directions

    // A diagonal replaces both cardinals; motion on one axis still returns its single cardinal.
    return when {
        directions.contains("up") && directions.contains("left") -> setOf("up_left")
        directions.contains("up") && directions.contains("right") -> setOf("up_right")
        directions.contains("down") && directions.contains("left") -> setOf("down_left")
        directions.contains("down") && directions.contains("right") -> setOf("down_right")
        else -> directions
    }
}

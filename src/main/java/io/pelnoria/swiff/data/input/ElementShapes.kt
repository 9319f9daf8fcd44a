package io.pelnoria.swiff.data.input

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sign
import kotlin.math.sin

/** Outline geometry for the polygonal element shapes, as flat x/y vertex arrays. */

internal fun elementOutline(shape: String, w: Float, h: Float): FloatArray? = when (shape) {
    // Matching is by stored string, so unknown values fall through to null.
    ElementShape.Squircle.value -> superellipse(w, h, 4f)
    // The -π/2 rotation puts the first vertex at top centre. For the diamond this gives top,
    // right, bottom and left points.
    ElementShape.Hexagon.value -> polygon(w, h, 6, -PI.toFloat() / 2f)
    ElementShape.Diamond.value -> polygon(w, h, 4, -PI.toFloat() / 2f)
    ElementShape.Clover.value -> lobed(w, h, lobes = 4, depth = 0.20f)
    ElementShape.Scallop.value -> lobed(w, h, lobes = 8, depth = 0.12f)
    ElementShape.DpadCross.value -> cross(w, h)
    else -> null // no polygon outline for the remaining shapes
}

/** Plus-shaped 4-way pad silhouette spanning the full box (corner cut-outs 0.32 of each dimension). */
private fun cross(w: Float, h: Float): FloatArray {
    // With w=100, tw=32 and x2=68, so the vertical arm spans 32..68. The 12 vertices run clockwise
    // from the top arm's left corner.
    val tw = w * 0.32f
    val th = h * 0.32f
    val x2 = w - tw
    val y2 = h - th
    return floatArrayOf(
        tw, 0f, x2, 0f, x2, th, w, th,
        w, y2, x2, y2, x2, h, tw, h,
        tw, y2, 0f, y2, 0f, th, tw, th,
    )
}

/** Superellipse sampled at 96 vertices around the box (n=4 is the classic squircle). */
private fun superellipse(w: Float, h: Float, n: Float): FloatArray {
    val cx = w / 2f
    val cy = h / 2f
    val segments = 96
    val out = FloatArray(segments * 2)
    for (i in 0 until segments) {
        val t = 2f * PI.toFloat() * i / segments
        val cosT = cos(t)
        val sinT = sin(t)
        // sign keeps each point in its quadrant. The exponent 2/n (0.5 for n=4) pushes points
        // toward the box corners.
        out[i * 2] = cx + sign(cosT) * cx * abs(cosT).pow(2f / n)
        out[i * 2 + 1] = cy + sign(sinT) * cy * abs(sinT).pow(2f / n)
    }
    return out
}

private fun Float.pow(exp: Float): Float = Math.pow(toDouble(), exp.toDouble()).toFloat()

/** Regular `sides`-gon inscribed in the box (hexagon n=6, diamond n=4). */
private fun polygon(w: Float, h: Float, sides: Int, rotation: Float): FloatArray {
    val cx = w / 2f
    val cy = h / 2f
    val out = FloatArray(sides * 2)
    for (i in 0 until sides) {
        val t = rotation + 2f * PI.toFloat() * i / sides
        // The radius is scaled separately per axis, so the polygon is regular only when w equals
        // h.
        out[i * 2] = cx + cx * cos(t)
        out[i * 2 + 1] = cy + cy * sin(t)
    }
    return out
}

/** Flower/scallop: a radial rose `r(t) = 1 - depth + depth*cos(lobes*t)` swept around the box perimeter. */
private fun lobed(w: Float, h: Float, lobes: Int, depth: Float): FloatArray {
    val cx = w / 2f
    val cy = h / 2f
    // 24 vertices per lobe gives 96 for the clover and 192 for the scallop.
    val segments = lobes * 24
    val out = FloatArray(segments * 2)
    for (i in 0 until segments) {
        val t = 2f * PI.toFloat() * i / segments
        // r ranges from 1-2*depth to 1, so lobe tips touch the box edge. Clover valleys sit at 0.6
        // of the half-size.
        val r = 1f - depth + depth * cos(lobes * t)
        out[i * 2] = cx + cx * r * cos(t)
        out[i * 2 + 1] = cy + cy * r * sin(t)
    }
    return out
}

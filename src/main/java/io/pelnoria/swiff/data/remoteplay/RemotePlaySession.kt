package io.pelnoria.swiff.data.remoteplay

import org.webrtc.PeerConnection

/**
 * In milliseconds: 1_000 is one second.
 */
private const val StatsIntervalMillis = 1000L
private const val DegradedRttMillis = 150L
/**
 * A percentage, not a fraction: 3.0 means three percent.
 */
private const val DegradedLossPercent = 3.0

private const val ReconnectWindowMillis = 45_000L

/**
 * In milliseconds: 60_000 is one minute and 5_000 is five seconds.
 */
private const val RoomWindowMillis = 60_000L
private const val RoomCooldownMillis = 5_000L
private const val MaxRoomsPerWindow = 5

/** Google STUN por defecto. */
internal val DefaultIceServers: List<PeerConnection.IceServer> =
    listOf(PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer())

/** Redondeo hacia arriba a múltiplo de 16, con un mínimo de 16. */
fun alignToBlock(value: Int): Int = ((value.coerceAtLeast(16) + 15) / 16) * 16

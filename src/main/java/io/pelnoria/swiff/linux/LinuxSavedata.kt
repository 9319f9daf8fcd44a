package io.pelnoria.swiff.linux

private const val DefaultStore = "SWIFF0001"
/**
 * The interval is given in seconds.
 */
private const val SYNC_INTERVAL_SECONDS = 5L
private const val TAG = "Linux"

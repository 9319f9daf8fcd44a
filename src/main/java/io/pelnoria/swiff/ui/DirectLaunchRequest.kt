package io.pelnoria.swiff.ui

/** An external request to start a game directly. [custom] optionally forces the
 *  custom launch path; null leaves the choice open. */
data class DirectLaunchRequest(val gameId: String, val custom: Boolean?)

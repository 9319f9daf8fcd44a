@file:JvmName("ControlMessagesKt")

package io.pelnoria.swiff.data.remoteplay

import kotlinx.serialization.json.Json

const val ProtocolVersion = 2

/** Wire JSON; unknown keys are ignored. */
val RemotePlayJson: Json = Json {
    // Adds a "type" key naming the subclass for polymorphic messages; defaults are always written.
    ignoreUnknownKeys = true
    encodeDefaults = true
    classDiscriminator = "type"
}

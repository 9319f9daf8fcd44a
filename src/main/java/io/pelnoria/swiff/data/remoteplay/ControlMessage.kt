/*
 * Defines the closed set of control-channel messages as serializable data classes under one sealed
 * interface, so code that decodes a message can handle every variant in an exhaustive when. Each
 * variant's serial name tags it when the hierarchy is encoded polymorphically. Fields with
 * defaults take those values when absent from decoded input.
 */
package io.pelnoria.swiff.data.remoteplay

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Messages exchanged on the remote-play control channel.
 */
@Serializable
sealed interface ControlMessage {

    /**
     * A guest announces itself with a protocol version, which defaults to 2 like Hello's, and a
     * name to show.
     */
    @Serializable @SerialName("join")
    data class Join(val protocol: Int = 2, val displayName: String) : ControlMessage

    /** Session summary: capabilities, content and movie dimensions. */
    @Serializable @SerialName("hello")
    data class Hello(
        val protocol: Int = 2,
        val sessionId: String,
        val saveNamespace: String,
        val platform: String,
        val contentType: String,
        val title: String,
        val creator: String = "",
        val artworkUrl: String = "",
        val movieWidth: Int,
        val movieHeight: Int,
        val capabilities: RemoteCapabilities,
        val permissions: GuestPermissions,
        val videoWidth: Int,
        val videoHeight: Int,
        val framerate: Int,
        val audioMime: String = "",
        val reliableInput: Boolean = false,
    ) : ControlMessage

    @Serializable @SerialName("cursor")
    data class Cursor(val x: Float, val y: Float, val hidden: Boolean) : ControlMessage

    /**
     * Without an explicit value, decoding is reported as true.
     */
    @Serializable @SerialName("ready")
    data class Ready(val decoding: Boolean = true) : ControlMessage

    @Serializable @SerialName("leave")
    data class Leave(val reason: String = "") : ControlMessage

    /** Audio stream index and its codec configuration payload. */
    @Serializable @SerialName("audio_config")
    data class AudioConfig(
        val index: Int,
        val payload: ByteArray,
    ) : ControlMessage {
        /**
         * Generated data-class equality would compare ByteArray by reference, so payloads are
         * compared by content instead.
         */
        override fun equals(other: Any?) = this === other ||
            (other is AudioConfig && index == other.index && payload.contentEquals(other.payload))
        /**
         * Stays consistent with equals: index 1 with payload content hash h gives 31 + h.
         */
        override fun hashCode() = 31 * index + payload.contentHashCode()
    }

    @Serializable @SerialName("medal")
    data class Medal(val medal: RemoteMedal) : ControlMessage

    @Serializable @SerialName("party")
    data class Party(val current: Int, val max: Int) : ControlMessage

    @Serializable @SerialName("notice")
    data class Notice(val notice: RemoteNotice, val name: String = "") : ControlMessage

    @Serializable @SerialName("permissions")
    data class Permissions(val permissions: GuestPermissions) : ControlMessage

    @Serializable @SerialName("pause")
    data class Pause(val paused: Boolean) : ControlMessage

    /**
     * A Bye that carries no notice reads as HOST_LEFT.
     */
    @Serializable @SerialName("bye")
    data class Bye(val notice: RemoteNotice = RemoteNotice.HOST_LEFT) : ControlMessage

}

/*
 * Defines the messages of a remote-play signaling exchange as one sealed set of
 * kotlinx.serialization types, so a single polymorphic serializer can encode and decode any of
 * them. Each message is tagged on the wire with its SerialName.
 */
package io.pelnoria.swiff.data.remoteplay

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName strings, not the Kotlin class names, identify each message when decoding, so
 * renaming a class is harmless but changing a SerialName breaks agreement with the other side.
 */
@Serializable
sealed interface SignalMessage {
    @Serializable @SerialName("host") data class Host(val code: String, val approval: Boolean, val guestLimit: Int) : SignalMessage
    @Serializable
    @SerialName("guest")
    data class Guest(
        val code: String,
        /** Required display name. */
        val displayName: String,
        /** Discord name, empty by default. */
        val discordName: String = "",
        val avatarUrl: String = "",
    ) : SignalMessage
    /**
     * Every field except peerId has a default, so input carrying only peerId decodes to empty
     * names and approved false.
     */
    @Serializable @SerialName("peer") data class Peer(
        val peerId: String,
        val displayName: String = "",
        val approved: Boolean = false,
        val discordName: String = "",
        val avatarUrl: String = "",
    ) : SignalMessage
    @Serializable @SerialName("approve") data class Approve(val peerId: String, val allowed: Boolean) : SignalMessage
    @Serializable @SerialName("offer") data class Offer(val peerId: String, val sdp: String) : SignalMessage
    @Serializable @SerialName("answer") data class Answer(val peerId: String, val sdp: String) : SignalMessage
    /**
     * No field here has a default, so input missing any of the four fails to decode.
     */
    @Serializable @SerialName("candidate") data class Candidate(val peerId: String, val sdpMid: String, val sdpMLineIndex: Int, val candidate: String) : SignalMessage
    /**
     * Both fields default to empty, so a bare close tag decodes successfully.
     */
    @Serializable @SerialName("close") data class Close(val peerId: String = "", val reason: String = "") : SignalMessage
    @Serializable @SerialName("error") data class Error(val code: String) : SignalMessage
    /**
     * The tag is "ice", not the class name.
     */
    @Serializable @SerialName("ice") data class IceServers(val urls: List<String>, val username: String = "", val credential: String = "") : SignalMessage
}

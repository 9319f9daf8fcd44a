/*
 * Wraps one WebRTC peer connection: attach opens three pre-negotiated data channels, addVideo adds
 * an outgoing track, and the offer/answer methods pass each generated SDP through tuneMedia before
 * it is set locally and handed back. Native callbacks are posted to the main thread through
 * dispatch, which drops work once closed and turns thrown errors into onFailed. Remote candidates
 * that arrive before a remote description is applied wait in a bounded queue and are replayed once
 * it is set. Sends and close share one lock. attach must run before any method that touches the
 * connection.
 */
package io.pelnoria.swiff.data.remoteplay

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.nio.ByteBuffer
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RTCStats
import org.webrtc.RtpParameters
import org.webrtc.RtpReceiver
import org.webrtc.RtpSender
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

// Wraps one WebRTC PeerConnection with the swiff channel layout (1 control, 2 input, 3 audio).
//
// THREADING: PeerConnection operations must NOT be invoked synchronously from within another
// PeerConnection callback. Therefore EVERY native callback (observer, SDP observer, data-channel
// observer) marshals its real work onto the main thread via a Handler first; only trivial getters
// run inline.
class PeerLink(
  private val callbacks: PeerCallbacks,
) {
  // All callbacks are marshalled here so they leave the WebRTC thread before doing any work.
  private val handler = Handler(Looper.getMainLooper())
  /**
   * Held by both send and close, so a channel is never disposed while a send on it is in progress.
   */
  private val sendLock = Any()
  /**
   * Assigned only in attach; any method reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var connection: PeerConnection
  private var video: VideoTrack? = null
  private var sender: RtpSender? = null
  /**
   * Null when createDataChannel returned null or after close; send then drops the message
   * silently.
   */
  private var control: DataChannel? = null
  private var input: DataChannel? = null
  private var audio: DataChannel? = null
  /**
   * Read inline on WebRTC callback threads as well as the main thread, which is why it is
   * volatile.
   */
  @Volatile private var closed = false
  @Volatile private var audioAllowed = true
  /**
   * Set only after a remote description has been applied; until then candidates go to pending.
   */
  private var remoteReady = false
  private val pending = ArrayList<IceCandidate>()

  internal val observer = object : PeerConnection.Observer {
    override fun onIceCandidate(candidate: IceCandidate) { dispatch { callbacks.onCandidate(candidate) } }
    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
      // The inline check avoids posting at all after close; dispatch checks again when the block
      // runs.
      if (closed) return
      dispatch {
        when (state) {
          // Both states map to onConnected, so one connection can report it twice (CONNECTED, then
          // COMPLETED).
          PeerConnection.IceConnectionState.CONNECTED, PeerConnection.IceConnectionState.COMPLETED -> callbacks.onConnected()
          PeerConnection.IceConnectionState.DISCONNECTED -> callbacks.onDisconnected()
          PeerConnection.IceConnectionState.FAILED, PeerConnection.IceConnectionState.CLOSED -> callbacks.onFailed()
          else -> Unit
        }
      }
    }
    override fun onTrack(transceiver: RtpTransceiver) {
      if (closed) return
      // Non-video tracks are ignored here.
      val track = transceiver.receiver?.track() as? VideoTrack ?: return
      dispatch { callbacks.onVideoTrack(track) }
    }
    override fun onAddTrack(receiver: RtpReceiver, streams: Array<MediaStream>) {}
    override fun onDataChannel(channel: DataChannel) {}
    override fun onIceConnectionReceivingChange(receiving: Boolean) {}
    override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) {}
    override fun onRemoveStream(stream: MediaStream) {}
    override fun onSignalingChange(state: PeerConnection.SignalingState) {}
    override fun onAddStream(stream: MediaStream) {}
    override fun onRenegotiationNeeded() {}
    override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {}
  }

  internal fun attach(conn: PeerConnection) {
    connection = conn
    // Ordered and reliable; text goes to onControl, while binary payloads (from sendReliableInput)
    // are routed to onInput.
    control = open(ChannelControl, DataChannel.Init().apply { ordered = true; negotiated = true; id = ChannelControl }) { data, binary ->
      if (binary) callbacks.onInput(data) else callbacks.onControl(data.toString(Charsets.UTF_8))
    }
    // Unordered with no retransmits: a lost input message is dropped rather than delivered late.
    input = open(ChannelInput, DataChannel.Init().apply { ordered = false; maxRetransmits = 0; negotiated = true; id = ChannelInput }) { data, _ ->
      callbacks.onInput(data)
    }
    // Partially reliable: a lost message is retried only within 40 ms. Because every channel is
    // negotiated with a fixed id, the peer must create matching channels itself.
    audio = open(ChannelAudio, DataChannel.Init().apply { ordered = false; maxRetransmitTimeMs = 40; negotiated = true; id = ChannelAudio }) { data, _ ->
      callbacks.onAudio(data)
    }
  }

  fun addVideo(track: VideoTrack) {
    video = track
    // The sender is kept for setVideoEnabled and setVideoParameters; both do nothing if this was
    // never called.
    sender = connection.addTrack(track, listOf("swiff"))
  }

  /**
   * Only gates future sendAudio calls; messages already handed to the channel still go out.
   */
  fun setAudioEnabled(enabled: Boolean) { audioAllowed = enabled }

  fun setVideoEnabled(enabled: Boolean) {
    val rtp = sender ?: return
    // Swapping in a null track stops frames on the existing sender; false means the sender does
    // not take ownership of the track. Errors are swallowed.
    runCatching { rtp.setTrack(if (enabled) video else null, false) }
  }

  /**
   * Offerer path: create offer, tune it, set it locally, and only then pass the tuned SDP to
   * onSdp, so the peer sees exactly what was applied.
   */
  fun createOffer(onSdp: (String) -> Unit) {
    connection.createOffer(object : SdpObserver {
      override fun onCreateSuccess(sdp: SessionDescription) {
        dispatch {
          val munged = SessionDescription(sdp.type, tuneMedia(sdp.description))
          connection.setLocalDescription(simpleObserver { onSdp(munged.description) }, munged)
        }
      }
      override fun onSetSuccess() {}
      override fun onCreateFailure(error: String) { dispatch { callbacks.onFailed() } }
      override fun onSetFailure(error: String) { dispatch { callbacks.onFailed() } }
    }, MediaConstraints())
  }

  fun setBitrate(min: Int, start: Int, max: Int) {
    runCatching { connection.setBitrate(min, start, max) }
  }

  fun acceptOffer(offer: String, onSdp: (String) -> Unit) {
    connection.setRemoteDescription(simpleObserver {
      // Runs on the main thread after the offer is applied; queued candidates are flushed before
      // the answer is created.
      remoteReady = true
      drainPending()
      // sdpObserver applies the same tuneMedia step before setting and returning the answer.
      connection.createAnswer(sdpObserver(onSdp), MediaConstraints())
    }, SessionDescription(SessionDescription.Type.OFFER, offer))
  }

  /**
   * Offerer's final step; only flushes queued candidates, as no further SDP is produced.
   */
  fun acceptAnswer(answer: String) {
    connection.setRemoteDescription(simpleObserver {
      remoteReady = true
      drainPending()
    }, SessionDescription(SessionDescription.Type.ANSWER, answer))
  }

  fun addCandidate(candidate: IceCandidate) {
    if (closed) return
    // A remote description must be set before candidates can be added, so they are held; beyond
    // 256 held candidates, further ones are dropped.
    if (remoteReady) connection.addIceCandidate(candidate)
    else if (pending.size < 256) pending.add(candidate)
  }

  fun restartIce() { runCatching { connection.restartIce() } }

  fun setVideoParameters(maxBitrateBps: Int, maxFramerate: Int) {
    val rtp = sender ?: return
    val parameters = rtp.parameters ?: return
    // Under constraint the encoder keeps frame rate and lowers resolution instead.
    parameters.degradationPreference = RtpParameters.DegradationPreference.MAINTAIN_FRAMERATE
    // The same caps apply to every encoding of the sender.
    parameters.encodings.forEach {
      it.maxBitrateBps = maxBitrateBps
      it.maxFramerate = maxFramerate
    }
    runCatching { rtp.setParameters(parameters) }
  }

  fun sendControl(text: String) { send(control, text.toByteArray(Charsets.UTF_8), false) }
  fun sendInput(bytes: ByteArray) { send(input, bytes, true) }
  /**
   * Binary bytes on the reliable control channel, for input that must not be lost.
   */
  fun sendReliableInput(bytes: ByteArray) { send(control, bytes, true) }
  /**
   * audioAllowed is read outside sendLock; a toggle racing a send may let one message through.
   */
  fun sendAudio(bytes: ByteArray) { if (audioAllowed) send(audio, bytes, true) }

  // The report is summarised in the getStats callback; only the result is posted to the main thread.
  fun stats(onStats: (PeerStats) -> Unit) {
    if (closed) return
    connection.getStats { report ->
      fun avgMs(s: RTCStats, cumKey: String, countKey: String): Double {
        val n = (s.members[countKey] as? Number)?.toDouble() ?: 0.0
        if (n <= 0.0) return 0.0
        val cum = (s.members[cumKey] as? Number)?.toDouble() ?: 0.0
        return cum / n * 1000.0
      }
      var rttMs = 0L
      var lost = 0.0
      var received = 0.0
      var remoteLost = 0.0
      var sent = 0.0
      var encodeMs = 0.0
      var packetSendDelayMs = 0.0
      var jbMs = 0.0
      var decodeMs = 0.0
      var processingMs = 0.0
      var limitation = ""
      for (s in report.statsMap.values) {
        when (s.type) {
          "candidate-pair" -> {
            // Pairs without an RTT are skipped; only a nominated pair sets rttMs, e.g. 0.042 s
            // becomes 42.
            val rtt = s.members["currentRoundTripTime"] as? Double ?: continue
            if (s.members["nominated"] == true) rttMs = (rtt * 1000).toLong()
          }
          "remote-inbound-rtp" -> (s.members["packetsLost"] as? Number)?.let { remoteLost += it.toDouble() }
          "inbound-rtp" -> {
            (s.members["packetsLost"] as? Number)?.let { lost += it.toDouble() }
            (s.members["packetsReceived"] as? Number)?.let { received += it.toDouble() }
            // These averages are overwritten per inbound-rtp entry, so with several streams the
            // last one visited wins, while packet counts are summed.
            jbMs = avgMs(s, "jitterBufferDelay", "jitterBufferEmittedCount")
            decodeMs = avgMs(s, "totalDecodeTime", "framesDecoded")
            processingMs = avgMs(s, "totalProcessingDelay", "framesDecoded")
          }
          "outbound-rtp" -> {
            (s.members["packetsSent"] as? Number)?.let { sent += it.toDouble() }
            encodeMs = avgMs(s, "totalEncodeTime", "framesEncoded")
            packetSendDelayMs = avgMs(s, "totalPacketSendDelay", "packetsSent")
            limitation = s.members["qualityLimitationReason"] as? String ?: ""
          }
        }
      }
      // Loss percent is (lost + remoteLost) / (received + lost + sent) * 100; received 950, lost
      // 50, sent 1000, remoteLost 0 gives 50 / 2000 = 2.5%.
      val expected = received + lost + sent
      val peerStats = PeerStats(
        rttMs,
        if (expected > 0) (lost + remoteLost) / expected * 100.0 else 0.0,
        encodeMs,
        packetSendDelayMs,
        jbMs,
        decodeMs,
        processingMs,
        limitation,
      )
      // Posted, so after close the result is dropped.
      dispatch { onStats(peerStats) }
    }
  }

  fun close() {
    // sendLock serialises this against send(), so no data-channel op runs after the dispose.
    synchronized(sendLock) {
      // Repeated calls are no-ops; the video track itself is not disposed here.
      if (closed) return
      closed = true
      // Clears every queued post on this handler, not just this instance's latest one.
      handler.removeCallbacksAndMessages(null) // drop any pending candidate/state/data callbacks
      listOf(control, input, audio).forEach { dc ->
        runCatching {
          dc?.unregisterObserver()
          dc?.close()
          dc?.dispose()
        }
      }
      control = null
      input = null
      audio = null
      // Disposed last, after every channel has been released.
      runCatching { connection.dispose() }
    }
  }

  private fun open(id: Int, init: DataChannel.Init, onData: (ByteArray, Boolean) -> Unit): DataChannel? {
    // A null channel is returned as-is, leaving that field null.
    val dc = connection.createDataChannel("swiff-$id", init) ?: return null
    // The observer marshals its real work to the main thread; the state getter is resolved there
    // too. Whenever the channel reports OPEN, the callback receives the channel id.
    dc.registerObserver(object : DataChannel.Observer {
      override fun onStateChange() {
        if (closed) return
        dispatch {
          // state() is wrapped because the channel may already be disposed by the time this runs.
          val state = runCatching { dc.state() }.getOrNull()
          if (state == DataChannel.State.OPEN) callbacks.onChannelOpen(id)
        }
      }
      override fun onBufferedAmountChange(previousAmount: Long) {}
      override fun onMessage(buffer: DataChannel.Buffer) {
        // Oversized payloads are dropped before they are copied or queued.
        if (closed || buffer.data.remaining() > 65_536) return
        // Bytes are copied inline, before posting, so the posted block owns its own array.
        val bytes = ByteArray(buffer.data.remaining())
        buffer.data.get(bytes)
        dispatch { onData(bytes, buffer.binary) }
      }
    })
    return dc
  }

  private fun send(dc: DataChannel?, data: ByteArray, binary: Boolean) {
    synchronized(sendLock) {
      if (closed) return
      runCatching {
        // Missing or not-yet-open channels drop the message; nothing is queued for later.
        if (dc == null || dc.state() != DataChannel.State.OPEN) return@synchronized
        // Non-control channels drop the message while their send buffer is above the limit.
        val maximumBuffered = if (dc == audio) 4_096L else 1_024L
        if (dc != control && dc.bufferedAmount() > maximumBuffered) return@synchronized
        // The array is wrapped without copying; callers should not reuse it while sending.
        dc.send(DataChannel.Buffer(ByteBuffer.wrap(data), binary))
      }
    }
  }

  private fun drainPending() {
    // Candidates are replayed in arrival order.
    pending.forEach { connection.addIceCandidate(it) }
    pending.clear()
  }

  private fun sdpObserver(onSdp: (String) -> Unit): SdpObserver = object : SdpObserver {
    override fun onCreateSuccess(sdp: SessionDescription) {
      dispatch {
        val munged = SessionDescription(sdp.type, tuneMedia(sdp.description))
        connection.setLocalDescription(simpleObserver { onSdp(munged.description) }, munged)
      }
    }
    override fun onSetSuccess() {}
    override fun onCreateFailure(error: String) { dispatch { callbacks.onFailed() } }
    override fun onSetFailure(error: String) { dispatch { callbacks.onFailed() } }
  }

  private fun simpleObserver(onSet: () -> Unit): SdpObserver = object : SdpObserver {
    // onSet runs on the main thread, so the acceptOffer and acceptAnswer blocks do too.
    override fun onSetSuccess() { dispatch { onSet() } }
    override fun onCreateSuccess(sdp: SessionDescription) {}
    override fun onCreateFailure(error: String) { dispatch { callbacks.onFailed() } }
    override fun onSetFailure(error: String) { dispatch { callbacks.onFailed() } }
  }

  // Run a callback body on the main thread, out of the WebRTC native callback, containing any
  // library-thrown error and surfacing it as a failure.
  private fun dispatch(block: () -> Unit) {
    handler.post {
      // Rechecked at run time because close may happen between posting and running.
      if (closed) return@post
      runCatching(block).onFailure { failure ->
        // Only the exception class is logged, never its message.
        Log.w("RemotePlay", "Peer operation failed: ${failure.javaClass.simpleName}")
        // Any throw inside the block, including from caller-supplied lambdas such as onSdp, is
        // reported as a peer failure.
        callbacks.onFailed()
      }
    }
  }
}

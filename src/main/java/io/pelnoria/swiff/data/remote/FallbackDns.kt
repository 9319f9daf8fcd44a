/*
 * Resolves hostnames for OkHttp by trying the system resolver first and, only when it throws
 * UnknownHostException, querying each fallback resolver directly over UDP. For every resolver an A
 * query and then an AAAA query are sent. dnsQuery builds the packet, query sends it and checks the
 * reply's transaction id, and parseResponse walks the reply with skipName and readU16. A failed
 * single query yields nothing, so the remaining resolvers still run. If no resolver answers, the
 * original system exception is rethrown.
 */
package io.pelnoria.swiff.data.remote

import android.util.Log
import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.UnknownHostException
import kotlin.random.Random
import okhttp3.Dns

internal class FallbackDns : Dns {
    // Keep the system resolver first, then query public DNS fallbacks; the system property
    // "swiff.fallbackDns" (comma-separated addresses) replaces them, e.g. with this machine.
    private val resolvers = System.getProperty("swiff.fallbackDns")?.split(',')?.map(String::trim)?.filter(String::isNotEmpty)
        ?: listOf("1.1.1.1", "8.8.8.8")

    override fun lookup(hostname: String): List<InetAddress> {
        return try {
            Dns.SYSTEM.lookup(hostname)
        } catch (systemException: UnknownHostException) {
            Log.d("Database", "System DNS failed for $hostname, trying fallback DNS")
            val addresses = buildList {
                for (resolver in resolvers) {
                    addAll(query(resolver, hostname, DnsTypeA))
                    addAll(query(resolver, hostname, DnsTypeAAAA))
                }
            }.distinctBy { address -> address.hostAddress }
            if (addresses.isNotEmpty()) {
                Log.d("Database", "Fallback DNS resolved $hostname to ${addresses.joinToString { address -> address.hostAddress.orEmpty() }}")
            }
            // Rethrowing the system exception means callers see the original resolution failure,
            // not a fallback error.
            addresses.ifEmpty { throw systemException }
        }
    }

    /**
     * Timeouts, unreachable resolvers and malformed replies all become an empty list, so one bad
     * resolver never aborts the lookup.
     */
    private fun query(resolver: String, hostname: String, type: Int): List<InetAddress> = runCatching {
        DatagramSocket().use { socket ->
            socket.soTimeout = 2500
            val request = dnsQuery(hostname, type)
            // A connected socket only accepts datagrams from this resolver's port 53.
            socket.connect(InetAddress.getByName(resolver), 53)
            socket.send(DatagramPacket(request, request.size))
            val responseBytes = ByteArray(DnsPacketLimit)
            val response = DatagramPacket(responseBytes, responseBytes.size)
            socket.receive(response)
            // The first two bytes echo the transaction id; a reply whose id does not match is
            // ignored.
            if (response.length < 2 || responseBytes[0] != request[0] || responseBytes[1] != request[1]) {
                return@use emptyList<InetAddress>()
            }
            // Trimming to the received length keeps parsing out of the unused part of the buffer.
            parseResponse(responseBytes.copyOf(response.length), type)
        }
    }.getOrDefault(emptyList())

    private fun dnsQuery(hostname: String, type: Int): ByteArray {
        val transactionId = Random.nextInt(0, 65535)
        val output = ByteArrayOutputStream()
        // Header: transaction id, recursion desired, one question, no other records.
        output.write((transactionId ushr 8) and 0xff)
        output.write(transactionId and 0xff)
        output.write(0x01)
        output.write(0x00)
        output.write(0x00)
        output.write(0x01)
        output.write(0x00)
        output.write(0x00)
        output.write(0x00)
        output.write(0x00)
        output.write(0x00)
        output.write(0x00)
        // A trailing dot is dropped, so "example.com." gives the labels "example" and "com", each
        // written as a length byte followed by its bytes.
        hostname.trim('.').split('.').forEach { label ->
            val bytes = label.encodeToByteArray()
            output.write(bytes.size)
            output.write(bytes)
        }
        output.write(0)
        // The type is written big-endian, so AAAA (28) becomes 0x00 0x1c.
        output.write((type ushr 8) and 0xff)
        output.write(type and 0xff)
        // Class IN.
        output.write(0x00)
        output.write(0x01)
        return output.toByteArray()
    }

    private fun parseResponse(data: ByteArray, type: Int): List<InetAddress> {
        if (data.size < 12) return emptyList()
        // The question count sits at header offset 4 and the answer count at offset 6.
        val questionCount = readU16(data, 4)
        val answerCount = readU16(data, 6)
        var offset = 12
        repeat(questionCount) {
            // The extra 4 bytes skip each question's type and class.
            offset = skipName(data, offset) + 4
            if (offset > data.size) return emptyList()
        }
        val addresses = mutableListOf<InetAddress>()
        repeat(answerCount) {
            // Each answer has a name, then 10 fixed bytes: type (2), class (2), TTL (4) and data
            // length (2), so the length is read at offset + 8.
            offset = skipName(data, offset)
            if (offset + 10 > data.size) return@repeat
            val answerType = readU16(data, offset)
            val length = readU16(data, offset + 8)
            offset += 10
            if (offset + length > data.size) return@repeat
            // Records of another type, such as CNAME, are stepped over by their length and not
            // returned.
            if (answerType == type && (length == 4 || length == 16)) {
                addresses += InetAddress.getByAddress(data.copyOfRange(offset, offset + length))
            }
            offset += length
        }
        return addresses
    }

    private fun skipName(data: ByteArray, start: Int): Int {
        var offset = start
        while (offset < data.size) {
            val length = data[offset].toInt() and 0xff
            offset += 1
            if (length == 0) return offset
            // Compression pointer occupies two bytes.
            if ((length and 0xc0) == 0xc0) return offset + 1
            offset += length
        }
        // Running off the end returns data.size, which makes the callers' bounds checks stop.
        return data.size
    }

    private fun readU16(data: ByteArray, offset: Int): Int {
        // Too few bytes read as 0 instead of throwing; otherwise bytes 0x00 0x1c give 28.
        if (offset + 1 >= data.size) return 0
        return ((data[offset].toInt() and 0xff) shl 8) or (data[offset + 1].toInt() and 0xff)
    }

    private companion object {
        const val DnsTypeA = 1
        const val DnsTypeAAAA = 28
        /**
         * A reply larger than this buffer is cut off at 1500 bytes when it is received.
         */
        const val DnsPacketLimit = 1500
    }
}

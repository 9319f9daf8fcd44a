/*
 * Builds X.509 v3 certificates by assembling DER by hand and signing it with SHA256withRSA.
 * createAuthority makes a self-signed authority. createLeaf makes a server certificate for one
 * host, signed with a given authority's key. Both hand their names, key pair and extension block
 * to sign, which builds the body, signs it and parses the result. The authority's subject key
 * identifier and a leaf's authority key identifier are computed the same way, so they match.
 */
package io.pelnoria.swiff.data.runtime

import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Creates X.509 certificates with Android's standard Java security providers.
 */
object TlsCertificates {

    /**
     * The same key pair is subject, issuer and signer, so the result is self-signed. Critical
     * basicConstraints sets cA=TRUE. Critical keyUsage byte 0x06, with one unused bit, sets bits 5
     * and 6: keyCertSign and cRLSign.
     */
    fun createAuthority(subject: String, validityYears: Int = 10) =
        subject.distinguishedName().let { name ->
            val keyPair = generateKeys()
            sign(
                subject = name,
                issuer = name,
                keyPair = keyPair,
                signingKey = keyPair.private,
                extensions = Der.explicit(
                    3,
                    Der.sequence(
                        extension("2.5.29.19", critical = true, Der.sequence(Der.boolean(true))),
                        extension("2.5.29.15", critical = true, Der.bitString(byteArrayOf(0x06), 1)),
                        extension("2.5.29.14", critical = false, Der.octetString(keyIdentifier(keyPair))),
                    ),
                ),
                validityYears = validityYears,
            )
        }

    /**
     * The issuer name is copied from the authority's encoded subject. Extensions are an empty
     * basicConstraints (not a CA) and keyUsage 0xa0 with five unused bits, which sets bits 0 and
     * 2: digitalSignature and keyEncipherment. They also include serverAuth, the host as a dNSName
     * [2] and an authority key identifier [0].
     */
    fun createLeaf(host: String, issuer: SignedCertificate, validityYears: Int = 2): SignedCertificate {
        val keyPair = generateKeys()
        return sign(
            subject = host.distinguishedName(),
            issuer = issuer.certificate.subjectX500Principal.encoded,
            keyPair = keyPair,
            signingKey = issuer.privateKey,
            extensions = Der.explicit(
                3,
                Der.sequence(
                    extension("2.5.29.19", critical = true, Der.sequence()),
                    extension("2.5.29.15", critical = true, Der.bitString(byteArrayOf(0xa0.toByte()), 5)),
                    extension("2.5.29.37", critical = false, Der.sequence(Der.oid("1.3.6.1.5.5.7.3.1"))),
                    extension(
                        "2.5.29.17",
                        critical = false,
                        Der.sequence(Der.tlv(0x82, host.toByteArray(Charsets.US_ASCII))),
                    ),
                    extension(
                        "2.5.29.35",
                        critical = false,
                        Der.sequence(Der.tlv(0x80, authorityKeyIdentifier(issuer.certificate))),
                    ),
                ),
            ),
            validityYears = validityYears,
        )
    }

    private fun sign(
        subject: ByteArray,
        issuer: ByteArray,
        keyPair: KeyPair,
        signingKey: PrivateKey,
        extensions: ByteArray,
        validityYears: Int,
    ): SignedCertificate {
        // sha256WithRSAEncryption with NULL parameters appears both inside the body and after it,
        // and must agree with SignatureAlgorithm.
        val signatureAlgorithm = Der.sequence(
            Der.oid("1.2.840.113549.1.1.11"),
            Der.NULL,
        )
        // Field order follows the certificate structure: version [0] 2 (v3), serial, algorithm,
        // issuer, validity, subject, key info, extensions [3]. The serial is a random 64-bit value
        // plus one, so it lies in 1..2^64 and is never zero.
        val certificateInfo = Der.sequence(
            Der.explicit(0, Der.integer(BigInteger.valueOf(2))),
            Der.integer(BigInteger(64, random).add(BigInteger.ONE)),
            signatureAlgorithm,
            issuer,
            Der.sequence(utcTime(years = 0), utcTime(years = validityYears)),
            subject,
            keyPair.public.encoded,
            extensions,
        )
        val signature = Signature.getInstance(SignatureAlgorithm).run {
            initSign(signingKey)
            update(certificateInfo)
            sign()
        }
        val certificateDer = Der.sequence(
            certificateInfo,
            signatureAlgorithm,
            Der.bitString(signature),
        )
        // Parsing the assembled bytes gives an X509Certificate that KeyStore accepts; a malformed
        // encoding throws here.
        val certificate = CertificateFactory.getInstance("X.509")
            .generateCertificate(certificateDer.inputStream()) as X509Certificate
        return SignedCertificate(certificate, keyPair.private)
    }

    private fun generateKeys(): KeyPair =
        KeyPairGenerator.getInstance("RSA").run {
            initialize(2048, random)
            generateKeyPair()
        }

    /**
     * A name with one relative distinguished name holding a single UTF8String commonName.
     */
    private fun String.distinguishedName() = Der.sequence(
        Der.set(
            Der.sequence(
                Der.oid("2.5.4.3"), // id-at-commonName
                Der.utf8(this),
            ),
        ),
    )

    /**
     * DER leaves out a field equal to its default, so the critical flag is written only when true.
     */
    private fun extension(oid: String, critical: Boolean, value: ByteArray) =
        if (critical) {
            Der.sequence(Der.oid(oid), Der.boolean(true), Der.octetString(value))
        } else {
            Der.sequence(Der.oid(oid), Der.octetString(value))
        }

    private fun keyIdentifier(keyPair: KeyPair) =
        MessageDigest.getInstance("SHA-1").digest(keyPair.public.encoded.publicKeyBits())

    private fun authorityKeyIdentifier(certificate: X509Certificate) =
        MessageDigest.getInstance("SHA-1").digest(certificate.publicKey.encoded.publicKeyBits())

    /** Returns the BIT STRING's key material without its unused-bits byte. */
    private fun ByteArray.publicKeyBits(): ByteArray {
        // Steps past the outer SEQUENCE header and over the algorithm element to the BIT STRING.
        // If that element is missing or its tag is not 0x03, the whole encoding is hashed instead.
        val subjectKeyInfoContent = Der.contentStart(this, 0)
        val algorithm = Der.skip(this, subjectKeyInfoContent)
        if (algorithm >= size || this[algorithm] != 0x03.toByte()) return this
        val bitString = Der.contentStart(this, algorithm)
        // Skipping the first content byte drops the unused-bits count.
        return copyOfRange(bitString + 1, Der.skip(this, algorithm))
    }

    /**
     * With years 0, notBefore is one day before now, so the certificate is already valid on a
     * clock up to a day behind. Other values add whole years for notAfter.
     */
    private fun utcTime(years: Int): ByteArray {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US)
        if (years == 0) {
            calendar.add(Calendar.DAY_OF_MONTH, -1)
        } else {
            calendar.add(Calendar.YEAR, years)
        }
        // The year is taken modulo 100. The month gets +1 because Calendar months start at 0, so
        // index 3 prints 04.
        val value = String.format(
            Locale.US,
            "%02d%02d%02d%02d%02d%02dZ",
            calendar.get(Calendar.YEAR) % 100,
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND),
        )
        return Der.tlv(0x17, value.toByteArray(Charsets.US_ASCII))
    }

    private val random = SecureRandom()
    private const val SignatureAlgorithm = "SHA256withRSA"
}

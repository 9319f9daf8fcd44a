/*
 * Bundles an X.509 certificate together with a private key as one value.
 */
package io.pelnoria.swiff.data.runtime

import java.security.PrivateKey
import java.security.cert.X509Certificate

data class SignedCertificate(
    val certificate: X509Certificate,
    val privateKey: PrivateKey,
)

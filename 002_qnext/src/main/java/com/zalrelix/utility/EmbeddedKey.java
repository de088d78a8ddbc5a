/*
 * Parses an X.509 certificate given as text and keeps its public key for getKey; text that is not
 * a valid certificate makes the constructor throw.
 */
package com.zalrelix.utility;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public final class EmbeddedKey
{
    private PublicKey publicKey = null;

    public EmbeddedKey(String certificate) throws Exception
    {
        ByteArrayInputStream certificateStream = new ByteArrayInputStream(certificate.getBytes("UTF-8"));
        CertificateFactory  cf = CertificateFactory.getInstance("X.509");
        Certificate  c = cf.generateCertificate(certificateStream);

        // Only the public key is kept; the certificate object is not stored.
        publicKey = c.getPublicKey();
    } 
    public PublicKey getKey()
    {
        return publicKey;
    }
}

/*
 * Wraps raw key bytes as a SecretKey that reports the Blowfish algorithm and RAW format. It keeps
 * its own copy, so changes to the caller's array after construction, or to arrays returned by
 * getEncoded, never alter the key.
 */
package com.zalrelix.crypto.blowfish;

import javax.crypto.SecretKey;

/**
 * This class is an implementation of javax.crypto.SecretKey for use 
 * with the Blowfish cipher.
 */
public class BlowfishKey implements SecretKey {
        /**
         * RCS ID
         */
        public static final String RCS_ID = "$Id: BlowfishKey.java,v 1.1.1.1 2004/03/26 09:10:38 devuser Exp $";

        /**
         * Maximum key length
         */
        public static final int MAX_KEY_LENGTH = (448 / 8) ;

        /**
         * Holds at most 56 bytes, the 448-bit maximum.
         */
        private byte[] keyBytes;

        /**
         * Constructor.
         * @param keyData User-specified key data to be used when encrypting or decrypting data.
         */
        public BlowfishKey (byte [] keyData) {
                // ensure that user doesn't exceed maximum key length
                int len = (keyData.length > MAX_KEY_LENGTH) ? MAX_KEY_LENGTH : keyData.length;

                // Longer input keeps only its first 56 bytes, so 60 bytes become 56; shorter input
                // is kept whole.
                keyBytes = new byte[len];
                System.arraycopy (keyData, 0, keyBytes, 0, len);
        }

        /**
         * {@inheritDoc}
         */
        public String getAlgorithm() {
                return "Blowfish";
        }

        /**
         * {@inheritDoc}
         */
        public String getFormat() {
                return "RAW";
        }

        /**
         * {@inheritDoc}
         */
        public byte[] getEncoded() {
                // Returns a fresh copy on each call.
                byte [] result = new byte[keyBytes.length];
                System.arraycopy (keyBytes, 0, result, 0, keyBytes.length);
                return result;
        }

}

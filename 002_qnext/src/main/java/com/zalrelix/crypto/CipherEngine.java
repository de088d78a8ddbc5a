/*
 * Holds one Blowfish key and builds a fresh Cipher on every encrypt or decrypt call, so no cipher
 * state carries over between calls.
 */
package com.zalrelix.crypto;

import com.zalrelix.crypto.blowfish.BlowfishKey;

import java.security.SecureRandom;

import javax.crypto.Cipher;

/**
 * Blowfish cipher for the program's stored data (passwords, logs, cache). Data is padded with
 * PKCS#5 and enciphered block by block, so the same key always deciphers what it enciphered.
 */
public class CipherEngine {
        private static final String TRANSFORMATION = "Blowfish/ECB/PKCS5Padding";

        /**
         * Stays null until init or setKey is called; any encrypt or decrypt before that throws
         * IllegalStateException.
         */
        private BlowfishKey key = null;

        /**
         * Sets the key: 4 to 56 bytes (longer keys are cut to 56 by BlowfishKey).
         */
        public void init (byte[] keyData) {
                key = new BlowfishKey(keyData);
        }

        /**
         * Same as init.
         */
        public void setKey (byte[] keyData) {
                init(keyData);
        }

        public byte[] encrypt (byte[] data) throws Exception {
                // PKCS#5 padding on 8-byte blocks always grows the output to the next multiple of
                // 8: 13 bytes give 16, and 16 bytes give 24.
                return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
        }

        public byte[] decrypt (byte[] data) throws Exception {
                // If the input length is not a multiple of 8, or the padding does not check out,
                // doFinal throws.
                return cipher(Cipher.DECRYPT_MODE).doFinal(data);
        }

        private Cipher cipher (int mode) throws Exception {
                if (key == null)
                        throw new IllegalStateException("CipherEngine: no key set");
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(mode, key);
                return cipher;
        }

        /**
         * Returns a random key of keyBits / 8 bytes.
         */
        public static byte[] generateKey (int keyBits) {
                // Integer division drops leftover bits: 128 gives 16 bytes, 130 still gives 16,
                // and anything below 8 gives an empty array.
                byte[] keyData = new byte[keyBits / 8];
                new SecureRandom().nextBytes(keyData);
                return keyData;
        }
}

/*
 * Turns stored passwords into Base64 text and back with DES under a key built once from the user
 * id. Each call gets its own Cipher for the fixed transformation, so concurrent calls share only
 * the key. A failed decryption becomes an empty string plus a warning; other failures are rethrown
 * as IllegalStateException.
 */
package qnext.external.services.irc.qnext.support;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import qnext.external.services.debuglog.DebugLog;

/**
 * DES encryption of the stored passwords (servers, favourites), keyed by the user id: the eight
 * bytes of the id are the key. Encrypted text is stored as Base64.
 */
public class DesCipher {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private final SecretKey key;

	public DesCipher(long uid) {
		try {
			// The long fills exactly eight bytes in ByteBuffer's default big-endian order, the
			// length DESKeySpec reads.
			byte[] keyBytes = ByteBuffer.allocate(8).putLong(uid).array();
			key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("DES is not available", e);
		}
	}

	/**
	 * The cipher of no user (id 0).
	 */
	public static DesCipher createDefault() {
		return new DesCipher(0);
	}

	public String encryptString(String text) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS5 padding always adds one to eight bytes: a 5-byte text gives 8 bytes and 12
			// Base64 characters, an 8-byte text 16 bytes and 24 characters.
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("DES is not available", e);
		}
	}

	/**
	 * The text of an encrypted string; an empty string when it was not encrypted with this key.
	 */
	public String decryptString(String text) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			DebugLog.log("Cannot decrypt a stored value: " + e, DebugLog.LogLevel.WARNING, false);
			return "";
		}
	}
}

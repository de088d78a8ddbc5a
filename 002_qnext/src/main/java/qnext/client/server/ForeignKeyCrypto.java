/*
 * Holds one connection's keys through three steps. getPublicKey publishes a salt and g^x mod p,
 * and setKeyData turns the other side's pair into a 16 byte shared key. getSessionKey or
 * setSessionKey then moves a random 16 byte session key across under that shared key. The encrypt
 * and decrypt methods use the session key once it exists and return plain copies before that.
 * PeerWrapper and PeerProtocolHandler reach them through a peer's key state.
 */
package qnext.client.server;

import com.zalrelix.utility.BitStream;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The key state of one peer connection. Each side publishes a salt and a Diffie-Hellman public
 * value ("salt&value", the form PeerData.parseKeyData splits); the initiator draws a random session
 * key and hands it over encrypted under the agreed secret. Payloads are then encrypted with AES
 * under the session key. Before a session key exists, data passes unchanged.
 */
public final class ForeignKeyCrypto
{
	// RFC 3526 group 14 (2048 bit MODP), generator 2
	private static final BigInteger PRIME = new BigInteger(
		"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
		+ "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
		+ "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F"
		+ "83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B"
		+ "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA0510"
		+ "15728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);
	private static final BigInteger GENERATOR = BigInteger.valueOf(2);
	private static final SecureRandom random = new SecureRandom();

	/**
	 * A 256 bit exponent fixed for the object's life, so every getPublicKey call returns the same
	 * value.
	 */
	private final BigInteger privateValue = new BigInteger(256, random);
	private final String salt;
	private byte[] sharedKey = null;
	private byte[] sessionKey = null;

	public ForeignKeyCrypto()
	{
		byte[] s = new byte[8];
		random.nextBytes(s);
		salt = BitStream.encodeHexString(s);
	}

	/**
	 * Returns this side's salt and public value joined as "salt&value".
	 */
	public String getPublicKey()
	{
		return salt + "&" + GENERATOR.modPow(privateValue, PRIME).toString(16);
	}

	/**
	 * Takes the other side's salt and public value and derives the shared secret.
	 */
	public synchronized void setKeyData(String peerSalt, String peerValue) throws Exception
	{
		BigInteger other = new BigInteger(peerValue, 16);
		// Only values strictly between 0 and the prime are taken; zero, negatives and anything at
		// or above the prime throw before any state changes.
		if (other.signum() <= 0 || other.compareTo(PRIME) >= 0)
			throw new IllegalArgumentException("Invalid key value");
		// toByteArray gives the two's complement form; both sides hold the same number, so they
		// derive the same bytes.
		byte[] secret = other.modPow(privateValue, PRIME).toByteArray();
		// Both salts enter the digest in a fixed order, so the two sides agree on the key
		String first = salt.compareTo(peerSalt) < 0 ? salt : peerSalt;
		// Example: salts "3a" and "c1" enter as "3a" then "c1" on both sides; with equal salts the
		// order makes no difference.
		String second = salt.compareTo(peerSalt) < 0 ? peerSalt : salt;
		java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
		digest.update(first.getBytes("UTF-8"));
		digest.update(second.getBytes("UTF-8"));
		digest.update(secret);
		sharedKey = new byte[16];
		// The first 16 of the 32 digest bytes become an AES-128 key; calling setKeyData again
		// replaces it.
		System.arraycopy(digest.digest(), 0, sharedKey, 0, 16);
	}

	/**
	 * Returns the session key encrypted under the shared secret, drawing a new one the first time.
	 */
	public synchronized String getSessionKey() throws Exception
	{
		if (sharedKey == null) throw new IllegalStateException("No key exchange yet");
		// Drawn once and kept, so repeated calls hand over the same key, each time under a fresh
		// IV and so as a different string.
		if (sessionKey == null)
		{
			sessionKey = new byte[16];
			random.nextBytes(sessionKey);
		}
		return BitStream.encodeHexString(crypt(Cipher.ENCRYPT_MODE, sharedKey, sessionKey));
	}

	/**
	 * Takes the session key sent by the other side, encrypted under the shared secret.
	 */
	public synchronized void setSessionKey(String encoded) throws Exception
	{
		if (sharedKey == null) throw new IllegalStateException("No key exchange yet");
		// Replaces any session key this side drew itself, so from here on both sides encrypt with
		// the key that was sent.
		sessionKey = crypt(Cipher.DECRYPT_MODE, sharedKey, BitStream.decodeHexString(encoded));
	}

	public synchronized boolean hasSessionKey()
	{
		return sessionKey != null;
	}

	public byte[] encryptToBytes(String str) throws Exception
	{
		return encryptToBytes(str.getBytes("UTF-8"));
	}

	public synchronized byte[] encryptToBytes(byte[] source) throws Exception
	{
		// Without a session key the data goes out as a plain copy, so callers must check
		// hasSessionKey when they need to know.
		if (sessionKey == null) return source.clone();
		return crypt(Cipher.ENCRYPT_MODE, sessionKey, source);
	}

	public String encryptToString(String source) throws Exception
	{
		return BitStream.encodeHexString(encryptToBytes(source));
	}

	public String encryptToString(byte[] source) throws Exception
	{
		return BitStream.encodeHexString(encryptToBytes(source));
	}

	public synchronized byte[] decryptToBytes(byte[] source) throws Exception
	{
		if (sessionKey == null) return source.clone();
		return crypt(Cipher.DECRYPT_MODE, sessionKey, source);
	}

	public byte[] decryptToBytes(String source) throws Exception
	{
		return decryptToBytes(BitStream.decodeHexString(source));
	}

	public String decryptToString(byte[] source) throws Exception
	{
		return new String(decryptToBytes(source), "UTF-8");
	}

	public String decryptToString(String source) throws Exception
	{
		return new String(decryptToBytes(source), "UTF-8");
	}

	/**
	 * AES/CBC; on encryption a random IV leads the result, on decryption it is read from there.
	 */
	private static byte[] crypt(int mode, byte[] key, byte[] data) throws Exception
	{
		// Example: encrypting a 16 byte session key gives 16 IV bytes plus 32 cipher bytes,
		// because PKCS5 padding adds a whole block to a full block, 48 bytes in all.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		SecretKeySpec spec = new SecretKeySpec(key, "AES");
		if (mode == Cipher.ENCRYPT_MODE)
		{
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			cipher.init(mode, spec, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(data);
			byte[] out = new byte[16 + body.length];
			System.arraycopy(iv, 0, out, 0, 16);
			System.arraycopy(body, 0, out, 16, body.length);
			return out;
		}
		// Input shorter than 16 bytes cannot hold an IV and makes this line throw.
		cipher.init(mode, spec, new IvParameterSpec(data, 0, 16));
		return cipher.doFinal(data, 16, data.length - 16);
	}
}

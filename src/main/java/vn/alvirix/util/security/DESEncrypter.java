/*
 * Encrypts text with DES, using a cipher key taken from the SHA-256 digest of the key currently
 * set, and returns Base64. createKey and generatePhraseKey produce key text for callers and do not
 * change the set key.
 */
package vn.alvirix.util.security;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with a key derived from a text key; output is Base64 text.
 */
public class DESEncrypter implements Encrypter {
	private String mKey;
	/**
	 * Fixed at construction; setKey replaces only mKey.
	 */
	private final String mBaseKey;

	public DESEncrypter(String key) {
		mBaseKey = key;
		setKey(key);
	}

	@Override
	public void setKey(String key) {
		mKey = key;
	}

	/** Derived from the phrase and the key this encrypter was made with, whatever key is set now. */
	@Override
	public String createKey(String phrase) {
		return new SHAEncrypter().generateHash(phrase + mBaseKey);
	}

	@Override
	public String generatePhraseKey() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		// 16 random bytes become 24 Base64 characters, padding included.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	@Override
	public String encrypt(String value) {
		try {
			// DESKeySpec uses only the first 8 bytes of this 32-byte digest.
			byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(mKey.getBytes("UTF-8"));
			// In ECB mode the same key and text always give the same output.
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
			return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including a null value or key, gives null.
			return null;
		}
	}

	/** No decoder ships with the SDK: null, which callers read as "no value". */
	@Override
	public String decrypt(String value) {
		return null;
	}
}

/*
 * Hashes text into the 64-character hex form used for checksums and derived keys.
 */
package vn.alvirix.util.security;

import java.security.MessageDigest;

public class SHAEncrypter {

	/** The SHA-256 digest of the text, as lowercase hex. */
	public String generateHash(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking gives the unsigned value, so byte -1 prints "ff" and 10 prints "0a".
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

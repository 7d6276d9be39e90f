/*
 * A checked exception whose message is the key that failed its checksum.
 */
package vn.alvirix.util.security;

/** A stored value whose checksum does not match it. */
public class InvalidChecksumException extends Exception {
	public InvalidChecksumException(String key) {
		super(key);
	}
}

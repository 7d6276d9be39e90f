/*
 * Contract for an object that holds a key, makes key text, and encrypts and decrypts strings.
 */
package vn.alvirix.util.security;

public interface Encrypter {
	public void setKey(String key);

	public String createKey(String phrase);

	public String generatePhraseKey();

	public String encrypt(String value);

	public String decrypt(String value);
}

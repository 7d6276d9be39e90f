/*
 * Encrypts and decrypts an SMS number in a three-part format. First comes a random phrase,
 * encrypted with a DES key from the unique ID. Second is the number, wrapped between two fixed
 * strings and encrypted under a key made from that phrase. Third is a SHA hash over the plaintext,
 * unique ID and ciphertext. encryptSMSNumber emits these as "phrase_encode::", "encode::" and
 * "check_sum::" lines, and decryptSMSNumber takes the three values back and returns the number
 * only if every step succeeds, so both sides need the same unique ID.
 */
package vn.alvirix.util.security;

import vn.alvirix.util.LoadParam;

public class SecurityManifestManager {

	private Encrypter mEncrypter;
	private Encrypter mKeyEncrypter;
	private SHAEncrypter mSHA;

	private final String KEY_16 = "MIIBIjANBgkqhki";
	private final String KEY_32 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8";
	private final String UNIQUE_ID = "a41230945734173482349347928743";
	
	private String mKeyFirst = KEY_16;
	private String mKeyLast = KEY_32;
	
	private String mstrUniqueID;
	
	public SecurityManifestManager(LoadParam loadParam) {
		mstrUniqueID = null;
		if(loadParam != null)
		{
			mstrUniqueID = loadParam.getUniqueID();
		}
		
		// A null or empty ID falls back to the built-in constant; trimming comes afterwards, so an
		// all-space ID ends up empty instead.
		if(mstrUniqueID == null || mstrUniqueID.equals("") == true)
		{
			mstrUniqueID = UNIQUE_ID;
		}
		mstrUniqueID = mstrUniqueID.trim();
		
		// Two encrypters are kept because mKeyEncrypter keeps the unique-ID key for the phrase,
		// while mEncrypter's key is replaced for each message.
		mEncrypter = new DESEncrypter(mstrUniqueID);
		mKeyEncrypter = new DESEncrypter(mstrUniqueID);
		
		mSHA = new SHAEncrypter();
	}
	public SecurityManifestManager(String strUniqueID) {		
		
		mstrUniqueID = strUniqueID;
		
		if(mstrUniqueID == null || mstrUniqueID.equals("") == true)
		{
			mstrUniqueID = UNIQUE_ID;
		}
		mstrUniqueID = mstrUniqueID.trim();		
		
		mEncrypter = new DESEncrypter(mstrUniqueID);
		mKeyEncrypter = new DESEncrypter(mstrUniqueID);
		
		mSHA = new SHAEncrypter();
		
	}
	public String decryptSMSNumber(String strEncodeValue, String keyEncodePhrase, String strGetCheckSumValue)
	{
		if(keyEncodePhrase == null || keyEncodePhrase.equals("") == true)
			return null;
		if(strEncodeValue == null || strEncodeValue.equals("") == true)
			return null;
		if(strGetCheckSumValue == null || strGetCheckSumValue.equals("") == true)
			return null;
		
		String keyPhrase = mKeyEncrypter.decrypt(keyEncodePhrase);
		if(keyPhrase == null || keyPhrase.equals("") == true)
			return null;
		mEncrypter.setKey(mEncrypter.createKey(keyPhrase));
		String strNukeValue = mEncrypter.decrypt(strEncodeValue);
		if(strNukeValue == null || strNukeValue.equals("") == true)
			return null;
		// The plaintext must be longer than both wrappers together (15 + 31 = 46 characters), so a
		// 47-character plaintext yields a one-character number.
		if(strNukeValue.length() <= (mKeyFirst.length() + mKeyLast.length()))
			return null;
		
		// The wrappers are removed by length alone; their content is covered by the checksum
		// below.
		String strValue = strNukeValue.substring(mKeyFirst.length(), strNukeValue.length() - mKeyLast.length());							
		String strCheckSumValue = mSHA.generateHash(strNukeValue + ":::" + mstrUniqueID + ":::" + strEncodeValue);
		if(strCheckSumValue.equals(strGetCheckSumValue) == false)
			return null;
		
		return strValue;		
	}
	public String encryptSMSNumber(String smsNumber) {	
		
		String strReturn = "";
		
		// A new phrase is taken on each call, so encrypting the same number twice gives different
		// output.
		String keyPhrase = mEncrypter.generatePhraseKey();
		String keyEncodePhrase = mKeyEncrypter.encrypt(keyPhrase);
		strReturn += "phrase_encode::" + keyEncodePhrase + "\n";
		
		String strNukeValue = mKeyFirst + smsNumber + mKeyLast;		
		mEncrypter.setKey(mEncrypter.createKey(keyPhrase));
		String strEncodeValue = mEncrypter.encrypt(strNukeValue);
		strReturn += "encode::" + strEncodeValue + "\n";
		String strCheckSumValue = mSHA.generateHash(strNukeValue + ":::" + mstrUniqueID + ":::" + strEncodeValue);
		strReturn += "check_sum::" + strCheckSumValue + "\n";
		
		return strReturn;		
	
	}
}

/*
 * Builds a per-call checksum for a highscore submission. An MD5 hex digest of the token plus the
 * current time acts as a salt. The user, device and product values are interleaved with two fixed
 * key strings, encrypted under a key built from the same pieces, and then hashed by SHAEncrypter.
 */
package vn.alvirix.util.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityInstallManager {

	private Encrypter mEncrypter;
	private SHAEncrypter mSHA;

	private final String KEY_16 = "MIIBIjANBgkqhki";
	private final String KEY_32 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8";
	private final String UNIQUE_ID = "3482349334174a4871230945779243";
	
	private String mKeyFirst = KEY_16;
	private String mKeyLast = KEY_32;
	
	public SecurityInstallManager() {
		
		
		mSHA = new SHAEncrypter();
		
	}
	
	public String getSHAHighscore(String strUserName, String strDeviceID, String strProductID, String token) {
		// Appending the millisecond clock makes the digest differ on every call; token "abc" at
		// 1000 ms hashes "abc1000".
		String expToken = token + System.currentTimeMillis();
		
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(expToken.getBytes());
		
		byte[] p_md5Data = m.digest();
		String m_szUniqueID = new String();
		for (int i = 0; i < p_md5Data.length; i++) {
			// Masking with 0xFF maps signed bytes to 0–255, and the zero padding below makes each
			// byte exactly two hex characters, so MD5's 16 bytes give 32.
			int b =  (0xFF & p_md5Data[i]);
			// if it is a single digit, make sure it has a 0 in front
			if(b <= 0xf) {
				m_szUniqueID += "0";
			}
			// add number to string
			m_szUniqueID += Integer.toHexString(b);
		}
		
		if(m_szUniqueID.length() > 90)
			m_szUniqueID = m_szUniqueID.substring(0,90);
		if(m_szUniqueID.length() < 10)
			m_szUniqueID += "3321343433";
		
		if(mEncrypter == null) {
			mEncrypter = new DESEncrypter(m_szUniqueID);
		}
		
		String strNukeValue = mKeyFirst + strUserName + mKeyLast + strDeviceID + mKeyFirst + strProductID + mKeyLast + m_szUniqueID;
		String strNukeKey = mKeyFirst + m_szUniqueID + mKeyLast + strDeviceID + mKeyFirst+ strProductID + mKeyLast + m_szUniqueID;				
		mEncrypter.setKey(strNukeKey);
		String strEncodeValue = mEncrypter.encrypt(strNukeValue);
		String strCheckSumValue = mSHA.generateHash(strEncodeValue);
		return strCheckSumValue;		
	
	}
	/**
	 * Returns the device ID unchanged and ignores the token.
	 */
	public String getDeviceID(String strDeviceID, String strToken) {
		
		return strDeviceID;
		
	}
}

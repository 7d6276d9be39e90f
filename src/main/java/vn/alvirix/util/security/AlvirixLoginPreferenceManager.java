/*
 * Preference manager for login data whose unique ID comes from the device. It joins the fixed
 * prefix "35", many Build fields and ANDROID_ID, hashes the result with MD5 and returns the digest
 * as 32 uppercase hex characters. It also names the preference folder, file and field keys for
 * login records. getCalridorPreference builds an instance over them with algorithm 1.
 */
package vn.alvirix.util.security;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AlvirixLoginPreferenceManager extends AlvirixPreferenceManager {

	public AlvirixLoginPreferenceManager(Context ctx, String strPackageName,
			String name, int algorithm) {
		super(ctx, strPackageName, name, algorithm);
	}
	
	public AlvirixLoginPreferenceManager(Context ctx, String strPackageName,
			String name, int algorithm, String strUniqueID) {
		super(ctx, strPackageName, name, algorithm, strUniqueID);
	}

	@Override
	protected String getUniqueID() {
		// getUniqueID and getDeviceID yield the same hash, so the ID stays the same for as long as
		// the Build fields and ANDROID_ID do.
		return getDeviceID();
	}

	@Override
	protected String getDeviceID() {
		// load thong tin phan cung thiet bi
		String m_szDevIDShort = "35" +
				Build.BOARD + Build.BRAND + 
				Build.CPU_ABI + Build.DEVICE + 
				Build.DISPLAY + Build.HOST + 
				Build.ID + Build.MANUFACTURER + 
				Build.MODEL + Build.PRODUCT + 
				Build.TAGS + Build.TYPE + 
				Build.USER;

		// load thong tin ANDROID_ID
		String m_szAndroidID = Settings.Secure.getString(mContext.getContentResolver(), 
				android.provider.Settings.Secure.ANDROID_ID); 

		String m_szLongID = m_szDevIDShort + m_szAndroidID;
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(m_szLongID.getBytes(),0,m_szLongID.length());
		byte p_md5Data[] = m.digest();

		// tao mot chuoi duy nhat JUST BECAUSE ONE OF THE ABOVE IS NOT UNIQUE
		String m_szUniqueID = new String();
		for (int i=0;i<p_md5Data.length;i++) {
			// Masking with 0xFF turns the signed byte into 0..255. For example, byte -1 becomes
			// 255 and gives "ff", while 10 gives "a", which is padded to "0a" so that every byte
			// takes two characters.
			int b =  (0xFF & p_md5Data[i]);
			// neu byte chi co 1 chu so hex thi them so 0 o dau de du 2 chu hex-decimal:
			if (b <= 0xF)
				m_szUniqueID+="0";

			// add hex-decimal vao ID string:
			m_szUniqueID+=Integer.toHexString(b); 
		}
		// Uppercasing turns "0a" into "0A", so IDs compare consistently as uppercase strings.
		m_szUniqueID = m_szUniqueID.toUpperCase();
		
		return m_szUniqueID;
	}
	
	
	public static String DATA_FOLDER = "vn.calridor.util.qplay";
	public static String DATA_NAME = "DataLogin";
	
	public static String DATA_FIELD_NAME = "vn.calridor.util.qplay.username";
	public static String DATA_FIELD_TOKEN = "vn.calridor.util.qplay.token";
	public static String DATA_FIELD_ID = "vn.calridor.util.qplay.id";
	public static String DATA_FIELD_PASSWORD = "vn.calridor.util.qplay.password";
	public static String DATA_FIELD_VIRTUAL_NAME = "vn.calridor.util.qplay.virtual_name";
	
	public static String DATA_FIELD_PHONE_NUMBER = "vn.calridor.util.qplay.phone_number";
	public static String DATA_FIELD_SNG_ID = "vn.calridor.util.qplay.sng_id";
	
	public static String DATA_FIELD_EMAIL = "vn.calridor.util.qplay.email";
	
	
	public static AlvirixLoginPreferenceManager getCalridorPreference(Context context) {
		AlvirixLoginPreferenceManager prefs = new AlvirixLoginPreferenceManager(context, DATA_FOLDER, DATA_NAME, 1);
		
				
		return prefs;
	}
}

/*
 * Every read and write goes back to the file. getStringValue loads the file and checks the value
 * against its stored checksum. saveValue loads the file, changes one value and its checksum, and
 * rewrites the whole file. The typed getters and setters only convert to and from text around
 * these two, and one lock shared by all instances keeps these loads and rewrites from interleaving
 * within the process.
 */
package vn.alvirix.util.security;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import vn.alvirix.util.network.DeviceInfoUtil;

/**
 * A key-value store in a properties file under external storage, named by the package and store
 * name. Each value is kept as text beside a checksum tied to getUniqueID(), so a value changed
 * outside this class is refused.
 */
public class AlvirixPreferenceManager {
	private static final String CHECKSUM_SUFFIX = ".checksum";
	/**
	 * Static, so every instance waits on the same lock, whatever file it uses.
	 */
	private static final Object LOCK = new Object();

	protected Context mContext;
	private String mstrPackageName;
	private String mstrName;
	private String mstrUniqueID;
	private SHAEncrypter mSHA = new SHAEncrypter();

	public AlvirixPreferenceManager(Context ctx, String strPackageName, String name, int algorithm) {
		this(ctx, strPackageName, name, algorithm, null);
	}

	public AlvirixPreferenceManager(Context ctx, String strPackageName, String name, int algorithm,
			String strUniqueID) {
		mContext = ctx;
		mstrPackageName = strPackageName;
		mstrName = name;
		mstrUniqueID = strUniqueID;
	}

	protected String getUniqueID() {
		// Without a given ID this is "package/name", for example
		// "vn.alvirix.partner/PartnerPayment", so two stores with the same package and name
		// produce the same checksums.
		return mstrUniqueID != null ? mstrUniqueID : mstrPackageName + "/" + mstrName;
	}

	protected String getDeviceID() {
		return DeviceInfoUtil.getAndroidId(mContext);
	}

	private File getFile() {
		return new File(new File(Environment.getExternalStorageDirectory(), mstrPackageName), mstrName);
	}

	private String checksum(String key, String value) {
		// Key "level" with value "3" hashes the text "level:3:" followed by the unique ID;
		// changing any of the three changes the checksum.
		return mSHA.generateHash(key + ":" + value + ":" + getUniqueID());
	}

	private Properties load() {
		Properties p = new Properties();
		File f = getFile();
		// A missing file gives an empty set of properties, so every key reads as absent. A read
		// error is printed, and whatever was read before it is kept.
		if (f.exists()) {
			try {
				InputStream is = new FileInputStream(f);
				p.load(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return p;
	}

	public String getStringValue(String key, String defValue) throws InvalidChecksumException {
		synchronized (LOCK) {
			Properties p = load();
			String value = p.getProperty(key);
			if (value == null)
				return defValue;
			// A value stored without its checksum entry also fails, since the computed hash never
			// equals null.
			if (!checksum(key, value).equals(p.getProperty(key + CHECKSUM_SUFFIX)))
				throw new InvalidChecksumException(key);
			return value;
		}
	}

	public int getIntValue(String key, int defValue) throws InvalidChecksumException {
		String value = getStringValue(key, null);
		// A value that passes the checksum but is not a number throws NumberFormatException.
		return value == null ? defValue : Integer.parseInt(value);
	}

	public boolean getBooleanValue(String key, boolean defValue) throws InvalidChecksumException {
		String value = getStringValue(key, null);
		// Any text other than "true", ignoring case, reads as false.
		return value == null ? defValue : Boolean.parseBoolean(value);
	}

	public void saveValue(String key, String value) {
		synchronized (LOCK) {
			Properties p = load();
			// A null value removes both the value and its checksum, so later reads give the
			// default.
			if (value == null) {
				p.remove(key);
				p.remove(key + CHECKSUM_SUFFIX);
			} else {
				p.setProperty(key, value);
				p.setProperty(key + CHECKSUM_SUFFIX, checksum(key, value));
			}
			File f = getFile();
			f.getParentFile().mkdirs();
			try {
				OutputStream os = new FileOutputStream(f);
				// store writes every entry again, so each save is a full rewrite of the file.
				p.store(os, null);
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void saveValue(String key, int value) {
		saveValue(key, String.valueOf(value));
	}

	public void saveValue(String key, boolean value) {
		saveValue(key, String.valueOf(value));
	}
}

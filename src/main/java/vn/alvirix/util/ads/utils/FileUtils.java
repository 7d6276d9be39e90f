/*
 * Builds a File under the external storage root and makes sure it and its parent folder exist.
 * getFile keeps any existing file, while getNewFile deletes it and creates it empty. Both return
 * null when creating the file throws.
 */
package vn.alvirix.util.ads.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	public static final File getFile(String fileParent, String childName) {
		File sdcard = Environment.getExternalStorageDirectory();
		// The parts are joined with no separator, so fileParent must begin and end with one, e.g.
		// "/app/" and "a.txt" give <root>/app/a.txt.
		String path = sdcard.toString() + fileParent;
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File mFile = new File(path + "" + childName);
		try {
			if (!mFile.exists()) {
				mFile.createNewFile();
			}
			return mFile;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static final File getNewFile(String fileParent, String childName) {
		File sdcard = Environment.getExternalStorageDirectory();
		String path = sdcard.toString() + fileParent;
		File folder = new File(path);
		if (!folder.exists())
			folder.mkdirs();
		File mFile = new File(path + "" + childName);
		try {
			// Deleting first means the file always comes back empty.
			if (mFile.exists()) {
				mFile.delete();
			}
			mFile.createNewFile();
			return mFile;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}

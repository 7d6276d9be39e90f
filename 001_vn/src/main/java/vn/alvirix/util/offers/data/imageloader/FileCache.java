package vn.alvirix.util.offers.data.imageloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * A folder under external storage that keeps one file per downloaded URL.
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context, String dirName) {
		cacheDir = new File(Environment.getExternalStorageDirectory(), dirName);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/** The URL's file in the cache; it is not created here. */
	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			f.delete();
		}
	}
}

/*
 * Keeps downloaded files in a named folder of external storage, one file per URL. getFile names a
 * URL's file, download replaces that file with a fresh copy over HTTP, and clear empties the
 * folder; callers read the files themselves.
 */
package vn.alvirix.util.offers.data.imageloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import vn.alvirix.util.offers.helpers.DataHelper;

/**
 * A folder under external storage that keeps one file per downloaded URL.
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context, String dirName) {
		cacheDir = new File(Environment.getExternalStorageDirectory(), dirName);
		// The folder is made once here, together with any missing parent folders.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/** The URL's file in the cache; it is not created here. */
	public File getFile(String url) {
		// The name is the URL's String.hashCode in decimal, so the same URL maps to the same file
		// across runs.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	/** Downloads the URL into its file, replacing an older one; false when that fails. */
	public boolean download(String url) {
		File f = getFile(url);
		if (f.exists()) {
			// Deleting first means a failed download does not leave the earlier copy behind.
			f.delete();
		}
		try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Same-protocol redirects are followed, so the body stored is the one from the
			// redirect target.
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			DataHelper.CopyStream(is, os);
			os.close();
			is.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		// listFiles gives null when the folder is missing or unreadable, which leaves nothing to
		// delete.
		if (files == null)
			return;
		for (File f : files) {
			f.delete();
		}
	}
}

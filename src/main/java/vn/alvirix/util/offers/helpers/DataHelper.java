/*
 * Small static helpers: a stream copier that moves bytes from an input to an output in fixed-size
 * chunks, a shared digit-grouping number format, and builders for download paths under the
 * external storage root.
 */
package vn.alvirix.util.offers.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import vn.alvirix.util.offers.data.apkloader.Constants;

public class DataHelper {

	/**
	 * Groups digits in threes with the locale's separator, e.g. 1234567 formats as "1,234,567".
	 */
	public final static NumberFormat NUMBER_FORMAT = new DecimalFormat("###,###,###");
	
	/**
	 * copy stream, errors are ignored
	 * 
	 * @param is
	 * @param os
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				// read may return fewer bytes than the buffer holds, so only count bytes are
				// written; -1 marks end of stream and ends the loop.
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1) {
					break;
				}
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}
	
	public static String getFileRootDownload(Context c){
		File root = Environment.getExternalStorageDirectory();
		// Joined as plain strings, so Constants.DOWNLOAD_PATH supplies any separator after the
		// storage root.
		return root.toString() + Constants.DOWNLOAD_PATH;
	}
	
	public static String getFileDownload(Context c,String fileName){
		// No separator is inserted, so fileName lands inside the folder only if the root path ends
		// with one.
		return getFileRootDownload(c)+fileName;
	}

}

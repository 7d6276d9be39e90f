/*
 * Holds the fixed download settings: the folder name downloaded files are placed under, and the
 * fallback size used for progress.
 */
package vn.alvirix.util.offers.data.apkloader;

import java.io.File;

public class Constants {
	
	/** root download folder */
	public final static String DOWNLOAD_PATH =  File.separator + "alvirix_setup" + File.separator;
	
	/** default download capacity */
	protected static final int FILE_DOWNLOAD_CAPACITY_CONSTANT = 21344284;
}

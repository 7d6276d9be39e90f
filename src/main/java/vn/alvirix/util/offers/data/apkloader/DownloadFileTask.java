/*
 * Downloads one offer's APK from the request link into the app's download folder on a background
 * task, and reports start, progress, completion or failure to one listener. onPreExecute fires the
 * start event, doInBackground streams the body to disk while turning the byte count into whole
 * percents, and onPostExecute picks the complete or error callback from the returned Boolean. The
 * errorCode, file and mException fields are written during the download and read afterwards to
 * build that callback. Each instance is meant for one download.
 */
package vn.alvirix.util.offers.data.apkloader;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import vn.alvirix.util.offers.OfferRequest;
import vn.alvirix.util.offers.helpers.DataHelper;

public class DownloadFileTask extends MyAsyncTask<Void, Void, Boolean>{
	
	public enum ErrorCode {
		NETWORK_ERROR,
		FILE_NOT_FOUND
	}
	
	public interface DownloadEventListener {
		void onDownloadStart(OfferRequest request);
		void onProgressUpdate(OfferRequest request, int downloadPercent, String path);
		void onDownloadError(OfferRequest request, ErrorCode errorCode, String path);
		void onDownloadComplete(OfferRequest request, String path);
	}

	/**
	 * Set by any failure in doInBackground; a non-null value forces a false result even if bytes
	 * were written.
	 */
	private Exception mException = null;
	
	private String  fileName;
	
	private OfferRequest request;
	
	private Context context;
	
	private File file;
	
	private DownloadEventListener eventListener;
	
	/**
	 * Used as the percent divisor when the offer reports no size, so progress then only
	 * approximates the real download.
	 */
	static int FILE_DOWNLOAD_CAPACITY_CONSTANT = Constants.FILE_DOWNLOAD_CAPACITY_CONSTANT; //default capacity;
	
	int fileSize; 
	
	/**
	 * Last percent sent to the listener, so the listener is called only when the whole percent
	 * changes.
	 */
	int lastPercent = 0;
	
	/**
	 * Stays null when the failure is neither a FileNotFoundException nor another IOException, so
	 * onDownloadError can receive null.
	 */
	ErrorCode errorCode = null;

	public DownloadFileTask(Context context, OfferRequest offerRequest, DownloadEventListener eventListener) {
		this.context = context;
		fileName = offerRequest.getOffer().getApkName();
		mException = null;
		
		fileSize = offerRequest.getOffer().getFileSize();
		
		// Zero or negative sizes would divide by zero or give negative percents, so the fallback
		// size replaces them.
		if( fileSize <= 0 ){
			fileSize = FILE_DOWNLOAD_CAPACITY_CONSTANT;
		}
		
		request = offerRequest;
		this.eventListener = eventListener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Reset here so a stale value cannot suppress the first progress report.
		lastPercent = 0;
		
		if(eventListener != null) eventListener.onDownloadStart(request);		
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		InputStream is = null;
		OutputStream os = null;
		URLConnection urlConn = null;
		int byteWritten = 0;
		int byteRead = 0;
		mException = null;
		try {
            URL fileUrl;
            fileUrl = new URL(request.getLink());
            urlConn = fileUrl.openConnection();
            urlConn.setConnectTimeout(30000);
            urlConn.setReadTimeout(30000);
            
            is = urlConn.getInputStream();
            
            checkAndCreateDirectory();
            file = new File(DataHelper.getFileDownload(context, request.getOffer().getApkName()));                	
            // The name comes from the offer, so its canonical path must stay under the download
            // root; for example, a name of "../x.apk" resolves outside and is reported as
            // FILE_NOT_FOUND.
            if (!isInsideDirectory(file, new File(DataHelper.getFileRootDownload(context)))) {
            	throw new FileNotFoundException(file.getPath());
            }

            os = new FileOutputStream(file);
			byte data[] = new byte[8192];
			while ((byteRead = is.read(data)) >= 0) {
				os.write(data, 0, byteRead);
				os.flush();
				byteWritten += byteRead;
				long tmpWritten = byteWritten;
				// Example: with fileSize 1000, after 250 bytes the percent is 25, and a report is
				// sent only when this differs from the last one.
				if (lastPercent != (int)tmpWritten*100/fileSize) {
					lastPercent= (int) (tmpWritten * 100 / fileSize);
					onProgressUpdate(lastPercent);
				}
			}
		} 
		catch (FileNotFoundException  e) {
			mException = e;
			e.printStackTrace();
			errorCode = ErrorCode.FILE_NOT_FOUND;
		}
		catch (IOException e) {
			mException = e;
			e.printStackTrace();
			errorCode = ErrorCode.NETWORK_ERROR;
		} 	
		catch (Exception e) {
			mException = e;
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// An empty response body writes zero bytes, so it counts as a failure even without an
		// exception.
		if (byteWritten > 0 && mException == null) {
			return true;
		} 
		else {
			return false;
		}
	}
	
	protected void onProgressUpdate(Integer... percent) {
		if (eventListener != null) {
			eventListener.onProgressUpdate(request, percent[0], fileName);
		}
	};
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			if (eventListener != null) {
				eventListener.onDownloadComplete(request, file.getAbsolutePath());
			}
		} 
		else {
			if (eventListener != null) {
				// The error callback gets only the bare file name, because the full path may never
				// have been built.
				eventListener.onDownloadError(request, errorCode, fileName);
			}
		}
	}

	private boolean isInsideDirectory(File child, File dir) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/root_other" from matching the prefix
		// "/root".
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return child.getCanonicalPath().startsWith(base);
	}

	private void checkAndCreateDirectory() {
		String dir = DataHelper.getFileRootDownload(context);
		File new_dir = new File( dir);
		if( !new_dir.exists( )){
			new_dir.mkdirs();
		}
		
	}
}

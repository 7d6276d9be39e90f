/*
 * Shows remote images in image views. displayImage records which URL each view wants and fetches
 * the bitmap on a pool thread through getBitmap. It then posts back to the main thread and sets
 * the bitmap only if the view still wants that URL. getBitmap reads the file cache first and
 * downloads into it on a miss.
 */
package vn.alvirix.util.offers.data.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL through a file cache, and shows them in image views off the UI thread.
 */
public class ImageLoader {
	private FileCache fileCache;
	/**
	 * At most three images load at once; further requests wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());
	/** The URL each view waits for, so a recycled view shows only its latest image. */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context, "data/alvirix/images");
	}

	public void displayImage(final String url, final ImageView imageView) {
		// Recorded before the task starts, so a later call for the same view replaces the URL. If
		// a view asks for A and then B, and A finishes last, the check below drops A's bitmap.
		imageViews.put(imageView, url);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** The image from the cache, else downloaded into it; null when it cannot be had. */
	public Bitmap getBitmap(String url) {
		if (url == null || url.equals(""))
			return null;
		File f = fileCache.getFile(url);
		// decodeFile gives null for a missing or undecodable file, which is what sends a miss on
		// to the download.
		Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
		// The UI thread may not use the network: there only a cached image is given.
		if (b != null || Looper.myLooper() == Looper.getMainLooper())
			return b;
		return fileCache.download(url) ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
	}
}

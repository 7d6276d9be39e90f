/*
 * Queues tracking-URL pings on a fixed pool of five threads so that callers return at once; null
 * or empty URLs are logged and skipped.
 */
package vn.alvirix.util.ads.video.eventtracker;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventsTracker {
	private static final int ACTIVE_THREAD_SIZE = 5;
	private final ExecutorService mThreadPool = Executors
			.newFixedThreadPool(ACTIVE_THREAD_SIZE);

	public void trackEvent(String url) {
		Log.d("AlvirixAdsLib", "track url:"+ url);
		if (url != null && !url.equals("")) {
			TrackingInfo event = new TrackingInfo(url);
			// Pings run concurrently, so they may finish in a different order from the calls.
			mThreadPool.submit(new EventTrackerRunnable(event));
		}
	}
}

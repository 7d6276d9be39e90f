/*
 * Sends tracking URL requests on a fixed pool of five threads. Null or empty URLs are dropped;
 * each call submits one request and does not wait for it.
 */
package vn.alvirix.util.ads.video.eventtracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends tracking events on a thread pool
 * 
 */
public class EventsTracker {
	private static final int ACTIVE_THREAD_SIZE = 5;
	private final ExecutorService mThreadPool = Executors.newFixedThreadPool(ACTIVE_THREAD_SIZE);

	public void trackEvent(String url) {
		if (url != null && !url.equals("")) {
			TrackingInfo event = new TrackingInfo(url);
			mThreadPool.submit(new EventTrackerRunnable(event));
		}
	}
}

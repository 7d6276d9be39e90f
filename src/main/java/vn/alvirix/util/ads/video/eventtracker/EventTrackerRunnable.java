package vn.alvirix.util.ads.video.eventtracker;

import vn.alvirix.util.httpclient.CustomHttpClient;

/**
 * Http Client runnable for running in thread pool
 * 
 */

public class EventTrackerRunnable implements Runnable {

	private TrackingInfo event;

	public EventTrackerRunnable(TrackingInfo event) {
		super();
		this.event = event;
	}

	@Override
	public void run() {
		// call http to send tracking info to server
		CustomHttpClient httpClient = new CustomHttpClient(
				event.getTrackingUrl());
		// A failed request is only printed; the event is not retried or reported back to the
		// caller.
		try {
			httpClient.request();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

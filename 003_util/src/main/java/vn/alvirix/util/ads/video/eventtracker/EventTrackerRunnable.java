/*
 * Sends one HTTP request to a tracking URL through CustomHttpClient; it runs on a pool thread.
 */
package vn.alvirix.util.ads.video.eventtracker;

import android.util.Log;

import vn.alvirix.util.httpclient.CustomHttpClient;

public class EventTrackerRunnable implements Runnable {
	private TrackingInfo event;

	public EventTrackerRunnable(TrackingInfo event) {
		this.event = event;
	}

	@Override
	public void run() {
		CustomHttpClient httpClient = new CustomHttpClient(
				event.getTrackingUrl());
		try {
			Log.d("httpClient.request();","httpClient url:  "+httpClient.getUrl());
			Log.d("httpClient.request();"," urlhttp:  "+httpClient.getUrl());
			httpClient.request();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Holds the URL of one tracking ping; the URL is set once in the constructor and only read
 * afterwards.
 */
package vn.alvirix.util.ads.video.eventtracker;

/** A tracking ping to send. */
public class TrackingInfo {
	private String trackingUrl;

	public TrackingInfo(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}

	public String getTrackingUrl() {
		return trackingUrl;
	}
}

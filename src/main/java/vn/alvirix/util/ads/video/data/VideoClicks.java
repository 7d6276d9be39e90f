/*
 * Reads the click-through and click-tracking URLs from a VideoClicks element; Linear creates one
 * per creative and VideoAd.onVideoClicked fires the tracking URL.
 */
package vn.alvirix.util.ads.video.data;

import org.w3c.dom.Element;

import vn.alvirix.util.offers.data.xml.XMLParser;

public class VideoClicks {

	private String clickThroughUrl;
	private String clickTrackingUrl;

	public VideoClicks fromXml(Element xmlElement) {
		clickThroughUrl = XMLParser.getValue(xmlElement, "ClickThrough");
		clickTrackingUrl = XMLParser.getValue(xmlElement, "ClickTracking");
		return this;
	}

	public String getClickThroughUrl() {
		return clickThroughUrl;
	}

	public String getClickTrackingUrl() {
		return clickTrackingUrl;
	}
}

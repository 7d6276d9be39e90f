/*
 * Holds the attributes and tracking events common to every creative type; fromXml reads id,
 * sequence and AdID and turns each Tracking descendant into a TrackingEvent. getTrackingUrl then
 * looks up the URL to fire for an event, and the creative keeps a link to its owning VideoAd.
 */
package vn.alvirix.util.ads.video.data.creative;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import vn.alvirix.util.ads.video.data.TrackingEvent;
import vn.alvirix.util.ads.video.data.XmlTags;
import vn.alvirix.util.ads.video.data.ads.VideoAd;

public class Creative {

	protected String id;
	protected int sequense;
	protected String adId;

	private List<TrackingEvent> trackingEvents;

	private VideoAd videoAd;

	public Creative(VideoAd videoAd) {
		this.videoAd = videoAd;
	}

	public Creative fromXml(Element xmlElement) {
		id = xmlElement.getAttribute(XmlTags.ATT_ID);
		if (xmlElement.hasAttribute(XmlTags.ATT_SEQUENCE)) {
			sequense = Integer.parseInt(xmlElement.getAttribute(XmlTags.ATT_SEQUENCE));
		}
		adId = xmlElement.getAttribute(XmlTags.ATT_ADID);

		trackingEvents = new ArrayList<TrackingEvent>();
		NodeList nl = xmlElement.getElementsByTagName(XmlTags.TAG_TRACKING);
		if (nl != null) {
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				trackingEvents.add(new TrackingEvent().fromXml(e));
			}
		}
		return this;
	}

	public String getTrackingUrl(TrackingEvent.Event event) {
		if (trackingEvents != null) {
			for (TrackingEvent trackingEvent : trackingEvents) {
				// Returns the first event of the requested type not yet reported as tracked, so
				// with two entries for one event the second is reached only once the first reports
				// isTracked; null when none match.
				if (!trackingEvent.isTracked() && trackingEvent.getEvent().equals(event)) {
					return trackingEvent.getTrackingUrl();
				}
			}
		}

		return null;
	}

	public VideoAd getVideoAd() {
		return videoAd;
	}

}

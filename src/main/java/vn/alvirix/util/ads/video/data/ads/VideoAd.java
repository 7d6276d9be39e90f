/*
 * Models a parsed VAST ad and fires its tracking URLs. fromXml collects the ad system, error URL,
 * impression URLs and linear creatives; the on* callbacks and trackEvent then send those URLs
 * through one EventsTracker shared by all ads. Ads form a chain through parentAd, so getRootAd
 * walks up from a nested ad to the outermost one. fromXml must run before the list-based
 * callbacks, since they iterate the lists it creates.
 */
package vn.alvirix.util.ads.video.data.ads;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import vn.alvirix.util.ads.video.data.TrackingEvent;
import vn.alvirix.util.ads.video.data.XmlTags;
import vn.alvirix.util.ads.video.data.creative.Creative;
import vn.alvirix.util.ads.video.data.creative.Linear;
import vn.alvirix.util.ads.video.data.extension.Extension;
import vn.alvirix.util.ads.video.eventtracker.EventsTracker;
import vn.alvirix.util.offers.data.xml.XMLParser;

public class VideoAd {

	/**
	 * Static, so every VideoAd and subclass instance reports through the same tracker.
	 */
	private static EventsTracker eventsTracker = new EventsTracker();

	protected String adSystem;
	protected String errorUrl;
	protected List<String> impressionUrls;
	protected int skipTime;

	protected List<Creative> creatives;
	protected List<Extension> extensions;

	private VideoAd parentAd;

	public VideoAd(VideoAd parent) {
		this.parentAd = parent;
	}

	public VideoAd fromXml(Element xmlElement) {
		adSystem = XMLParser.getValue(xmlElement, XmlTags.TAG_AD_SYSTEM);
		errorUrl = XMLParser.getValue(xmlElement, XmlTags.TAG_ERROR);

		// getElementsByTagName matches descendants at any depth in document order, so every
		// Impression under this element is collected, not only direct children.
		NodeList nl = xmlElement.getElementsByTagName(XmlTags.TAG_IMPRESSION);

		impressionUrls = new ArrayList<String>();
		if (nl != null) {
			for (int i = 0; i < nl.getLength(); i++) {
				Element element = (Element) nl.item(i);
				String url = XMLParser.getElementValue(element);
				impressionUrls.add(url);
			}
		}

		creatives = new ArrayList<Creative>();
		nl = xmlElement.getElementsByTagName(XmlTags.TAG_CREATIVE);
		if (nl != null) {
			for (int i = 0; i < nl.getLength(); i++) {
				Element element = (Element) nl.item(i);
				List<Element> childElements = XMLParser.getChildElements(element);
				// Only the first child element of each Creative is inspected, and a creative whose
				// first child is not Linear is dropped.
				if (childElements.size() > 0) {
					Element childElement = childElements.get(0);

					// Only linear creatives are parsed
					if (XmlTags.TAG_LINEAR.equals(childElement.getNodeName())) {
						Creative creative = new Linear(this);
						creative.fromXml(childElement);
						creatives.add(creative);
					}

				}
			}
		}

		return this;
	}

	public String getAdSystem() {
		return adSystem;
	}

	public String getErrorUrl() {
		return errorUrl;
	}

	public List<String> getImpressionUrl() {
		return impressionUrls;
	}

	public List<Creative> getCreatives() {
		return creatives;
	}

	public List<Extension> getExtensions() {
		return extensions;
	}

	public int getSkipTime() {
		return skipTime;
	}

	public void setSkipTime(int skipTime) {
		this.skipTime = skipTime;
	}

	public void onError() {
		eventsTracker.trackEvent(errorUrl);
	}

	public void onImpress() {
		for (String url : impressionUrls) {
			eventsTracker.trackEvent(url);
		}
	}

	public void onVideoClicked() {
		for (Creative creative : creatives) {
			if (creative instanceof Linear) {
				String url = ((Linear) creative).getVideoClicks().getClickTrackingUrl();
				// Creatives without a click-tracking URL are skipped; Linear.fromXml always
				// creates the VideoClicks object, so getVideoClicks is non-null after parsing.
				if (url != null && !url.equals("")) {
					eventsTracker.trackEvent(url);
				}
			}
		}
	}

	public void trackEvent(TrackingEvent.Event event) {
		for (Creative creative : creatives) {
			eventsTracker.trackEvent(creative.getTrackingUrl(event));
		}
	}

	/**
	 * Recurses up parentAd; for example, an inline ad created under a wrapper that has no parent
	 * returns that wrapper.
	 */
	public VideoAd getRootAd() {
		if (parentAd != null)
			return parentAd.getRootAd();
		return this;
	}

}

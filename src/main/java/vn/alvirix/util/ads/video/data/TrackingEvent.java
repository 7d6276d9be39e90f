/*
 * Models one tracking entry read from XML: fromXml maps the event attribute to an Event and takes
 * the element's trimmed direct text or CDATA as the URL, then returns this so parsing can be
 * chained. The tracked flag is set only in fromXml: false for a known event and true for an
 * unknown one.
 */
package vn.alvirix.util.ads.video.data;

import org.w3c.dom.Element;

import vn.alvirix.util.offers.data.xml.XMLParser;

/**
 * One Tracking element of a creative: the event it reports and the URL to call.
 */
public class TrackingEvent {
	public enum Event {
		CREATIVE_VIEW("creativeView"), START("start"), FIRST_QUARTILE("firstQuartile"), MID_POINT(
				"midpoint"), THIRD_QUARTILE("thirdQuartile"), COMPLETE("complete"), PAUSE("pause"), RESUME(
				"resume"), SKIP("skip");

		private String name;

		private Event(String name) {
			this.name = name;
		}

		/**
		 * An exact, case-sensitive match on the XML spelling, so "midpoint" gives MID_POINT while
		 * "midPoint" gives null.
		 */
		static Event fromName(String name) {
			for (Event e : values()) {
				if (e.name.equals(name))
					return e;
			}
			return null;
		}
	}

	private Event event;
	private String trackingUrl;
	private boolean tracked;

	/** An event this SDK does not know counts as tracked, so it is never looked up or sent. */
	public TrackingEvent fromXml(Element xmlElement) {
		event = Event.fromName(xmlElement.getAttribute("event"));
		trackingUrl = XMLParser.getElementValue(xmlElement);
		tracked = event == null;
		return this;
	}

	public Event getEvent() {
		return event;
	}

	public String getTrackingUrl() {
		return trackingUrl;
	}

	public boolean isTracked() {
		return tracked;
	}
}

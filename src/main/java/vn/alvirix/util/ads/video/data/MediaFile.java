/*
 * Holds one media file entry of a linear creative: fromXml reads the element's attributes into
 * typed fields and its text into the url, and the getters expose them afterwards. Each instance
 * keeps a link back to the Linear that created it, so a chosen file can lead back to its creative
 * and, through that, to its ad. Fields stay at their defaults until fromXml is called.
 */
package vn.alvirix.util.ads.video.data;

import org.w3c.dom.Element;

import vn.alvirix.util.ads.video.data.creative.Linear;
import vn.alvirix.util.offers.data.xml.XMLParser;

public class MediaFile {

	public enum Delivery {
		STREAMING("streaming"), PROGRESSIVE("progressive");

		private String name;

		private Delivery(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}

		/**
		 * Matches by exact, case-sensitive comparison with the wire name, so "Streaming", an
		 * unknown value or a missing attribute all yield null rather than a constant.
		 */
		public static Delivery findDeliveryByName(String name) {
			for (Delivery e : Delivery.values()) {
				if (e.getName().equals(name)) {
					return e;
				}
			}
			return null;
		}
	}

	// Required attributes
	private String id;
	private Delivery delivery;
	private String type;

	// Optional attributes
	private int bitrate;
	private int width;
	private int height;
	private boolean scalable;
	private boolean maintainAspectRatio;
	private String apiFramework;

	// Data
	private String url;

	private Linear parent;

	public MediaFile(Linear parent) {
		this.parent = parent;
	}

	public MediaFile fromXml(Element xmlElement) {
		id = xmlElement.getAttribute("id");
		delivery = Delivery.findDeliveryByName(xmlElement.getAttribute("delivery"));
		type = xmlElement.getAttribute("type");

		// Numeric attributes are parsed only when present, leaving 0 otherwise; a present but
		// non-numeric value makes Integer.parseInt throw NumberFormatException and stops the rest
		// of the parse.
		if (xmlElement.hasAttribute("bitrate")) {
			bitrate = Integer.parseInt(xmlElement.getAttribute("bitrate"));
		}

		if (xmlElement.hasAttribute("width")) {
			width = Integer.parseInt(xmlElement.getAttribute("width"));
		}

		if (xmlElement.hasAttribute("height")) {
			height = Integer.parseInt(xmlElement.getAttribute("height"));
		}

		// Boolean.parseBoolean yields true only for "true" in any letter case, so values such as
		// "1" or "yes" become false.
		if (xmlElement.hasAttribute("scalable")) {
			scalable = Boolean.parseBoolean(xmlElement.getAttribute("scalable"));
		}

		if (xmlElement.hasAttribute("maintainAspectRatio")) {
			maintainAspectRatio = Boolean.parseBoolean(xmlElement.getAttribute("maintainAspectRatio"));
		}

		apiFramework = xmlElement.getAttribute("apiFramework");
		url = XMLParser.getElementValue(xmlElement);

		return this;
	}

	public String getId() {
		return id;
	}

	public Delivery getDelivery() {
		return delivery;
	}

	public String getType() {
		return type;
	}

	public int getBitrate() {
		return bitrate;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isScalable() {
		return scalable;
	}

	public boolean isMaintainAspectRatio() {
		return maintainAspectRatio;
	}

	public String getApiFramework() {
		return apiFramework;
	}

	public String getUrl() {
		return url;
	}
	
	public Linear getLinear(){
		return this.parent;
	}

}

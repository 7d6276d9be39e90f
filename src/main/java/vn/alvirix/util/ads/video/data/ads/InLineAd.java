/*
 * Extends the common ad parse with the title, description and survey URL of an InLine element; the
 * base fields are filled first through super.fromXml.
 */
package vn.alvirix.util.ads.video.data.ads;

import org.w3c.dom.Element;

import vn.alvirix.util.offers.data.xml.XMLParser;

public class InLineAd extends VideoAd {

	protected String adTitle;
	protected String description;
	protected String surveyUrl;

	public InLineAd(VideoAd parent) {
		super(parent);
	}

	@Override
	public VideoAd fromXml(Element xmlElement) {
		super.fromXml(xmlElement);

		adTitle = XMLParser.getValue(xmlElement, "AdTitle");
		description = XMLParser.getValue(xmlElement, "Description");
		surveyUrl = XMLParser.getValue(xmlElement, "Survey");

		return this;
	}

}

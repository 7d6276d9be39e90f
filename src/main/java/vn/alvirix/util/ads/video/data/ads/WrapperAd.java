/*
 * Represents a wrapper ad that points to another VAST document through VASTAdTagURI, with a child
 * ad attached later through setChildAd. Each callback fires this wrapper's own URLs first and then
 * forwards to the child, so one call on the outermost ad reaches every level of the chain.
 */
package vn.alvirix.util.ads.video.data.ads;

import org.w3c.dom.Element;

import vn.alvirix.util.ads.video.data.TrackingEvent;
import vn.alvirix.util.offers.data.xml.XMLParser;

public class WrapperAd extends VideoAd {

	protected String VASTAdTagURI;
	protected VideoAd childAd;

	public WrapperAd(VideoAd parent) {
		super(parent);
	}

	@Override
	public VideoAd fromXml(Element xmlElement) {
		super.fromXml(xmlElement);

		VASTAdTagURI = XMLParser.getValue(xmlElement, "VASTAdTagURI");

		return this;
	}

	public VideoAd getChildAd() {
		return childAd;
	}

	public void setChildAd(VideoAd childAd) {
		this.childAd = childAd;
	}

	public String getVASTAdTagURI() {
		return VASTAdTagURI;
	}

	@Override
	public void onError() {
		super.onError();
		if (childAd != null)
			childAd.onError();
	}

	@Override
	public void onImpress() {
		super.onImpress();
		if (childAd != null)
			childAd.onImpress();
	}

	@Override
	public void onVideoClicked() {
		super.onVideoClicked();
		if (childAd != null)
			childAd.onVideoClicked();
	}

	@Override
	public void trackEvent(TrackingEvent.Event event) {
		super.trackEvent(event);
		if (childAd != null)
			childAd.trackEvent(event);

	}

}

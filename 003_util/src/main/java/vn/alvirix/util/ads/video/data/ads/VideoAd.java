/*
 * Parses one VAST ad body (an InLine or Wrapper element) into its ad system, error URL, impression
 * URLs and Linear creatives, and then sends tracking pings for them. fromXml must run before the
 * on* and trackEvent methods, because those loop over the lists it builds. Every instance shares
 * one static EventsTracker, so pings from all ads go through the same five-thread pool. The parent
 * link lets a chain of wrappers be walked up to its outermost ad.
 */
package vn.alvirix.util.ads.video.data.ads;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import vn.alvirix.util.ads.video.data.TrackingEvent;
import vn.alvirix.util.ads.video.data.creative.Creative;
import vn.alvirix.util.ads.video.data.creative.Linear;
import vn.alvirix.util.ads.video.data.extension.Extension;
import vn.alvirix.util.ads.video.eventtracker.EventsTracker;
import vn.alvirix.util.offers.data.xml.XMLParser;

public class VideoAd {
	private VideoAd parentAd;
	protected int skipTime;
	protected String adSystem;
	protected String errorUrl;
	protected List<String> impressionUrls;
	protected List<Creative> creatives;
	protected List<Extension> extensions;
	private static EventsTracker eventsTracker = new EventsTracker();
	public VideoAd(VideoAd parent) {
		super();
		parentAd = parent;
	}
	public VideoAd fromXml(Element xmlElement){
		adSystem = XMLParser.getValue(xmlElement, "AdSystem");
		errorUrl = XMLParser.getValue(xmlElement, "Error");
		// getElementsByTagName matches descendants at any depth, so Impression tags nested under
		// child elements are also collected, in document order.
		NodeList nl = xmlElement.getElementsByTagName("Impression");
		impressionUrls = new ArrayList<String>();
		if (nl != null)
			for (int i=0; i<nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String url = XMLParser.getElementValue(e);
				impressionUrls.add(url);
			}
		
		creatives = new ArrayList<Creative>();
		nl = xmlElement.getElementsByTagName("Creative");
		if (nl != null)
			for (int i=0; i<nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				Creative creative = null;
				//the first child element gives the type of creative; only Linear is handled
		        List<Element> elements = XMLParser.getChildElements(e);
		        // A Creative with no child element, or whose first child is not Linear, is left
		        // out of creatives.
		        if (elements.size() > 0) {
		            Element childElement = elements.get(0);
		            if ("Linear".equals(childElement.getNodeName())){
		            	creative = new Linear(this);
		            	creative.fromXml(childElement);
		            	creatives.add(creative);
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
	
	
	public void onError(){
		eventsTracker.trackEvent(errorUrl);
	}
	public void onImpress(){
		for (String url : impressionUrls)
			eventsTracker.trackEvent(url);
	}
	public void onVideoClicked(){
		for (Creative creative : creatives){
			if (creative instanceof Linear){
				String url = ((Linear)creative).getVideoClicks().getClickTrackingUrl();
				// Empty and null click URLs are filtered here, and EventsTracker would drop them
				// too.
				if (url!=null && !url.equals(""))
				eventsTracker.trackEvent(url);
			}
		}
	}
	
	/**
	 * Sends the event's URL for every creative; a creative that returns a null or empty URL is
	 * skipped by EventsTracker.
	 */
	public void trackEvent (TrackingEvent.Event event){
		for (Creative creative : creatives){
			Log.d("AlvirixAdsLib", "track:"+event.getName()+" / "+creative.getTrackingUrl(event));
			eventsTracker.trackEvent(creative.getTrackingUrl(event));
		}
	}
	
	/**
	 * Recurses through parentAd. For an InLine ad reached through two wrappers, this returns the
	 * outer wrapper; an ad with no parent returns itself.
	 */
	public VideoAd getRootAd() {
		if (parentAd!=null)
			return parentAd.getRootAd();
		else return this;
	}
}

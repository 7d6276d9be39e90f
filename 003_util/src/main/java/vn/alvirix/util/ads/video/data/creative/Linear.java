/*
 * Parses the Linear part of a creative after the base Creative fields: its duration, ad
 * parameters, skip offset, click URLs and media files. Each MediaFile is built with this Linear as
 * its owner.
 */
package vn.alvirix.util.ads.video.data.creative;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import vn.alvirix.util.ads.utils.DateTimeUtil;
import vn.alvirix.util.ads.video.data.MediaFile;
import vn.alvirix.util.ads.video.data.VideoClicks;
import vn.alvirix.util.ads.video.data.ads.VideoAd;
import vn.alvirix.util.offers.data.xml.XMLParser;

public class Linear extends Creative {

	private int duration;
	private String adParameters;
	private VideoClicks videoClicks;
	private List<MediaFile> mediaFiles;
	private int skipoffset;
	
	public Linear(VideoAd videoAd) {
		super(videoAd);
	}

	@Override
	public Creative fromXml(Element xmlElement){
		super.fromXml(xmlElement);
        duration = DateTimeUtil.timeToMiliSecs(XMLParser.getValue(xmlElement, "Duration"));
        adParameters = XMLParser.getValue(xmlElement, "AdParameters");
        // getAttribute returns an empty string when skipoffset is absent, so neither branch runs
        // and skipoffset stays 0.
        String offset = xmlElement.getAttribute("skipoffset");
        Log.d("OFFSET",offset);
    	// A percentage is taken of the parsed duration. For a duration of 20000 ms and skipoffset
    	// "25%", the last character is dropped and 20000*25/100 gives 5000 ms.
    	if(offset.contains("%")){
        	int percent = Integer.parseInt(offset.substring(0,offset.length()-1));
        	skipoffset = (duration*percent)/100;
        }else if(offset.length()>0){
        	skipoffset = DateTimeUtil.timeToMiliSecs(offset);
        }
        
        // videoClicks is always created, even when there is no VideoClicks tag, so getVideoClicks
        // returns non-null after fromXml. Only the first VideoClicks tag is read.
        videoClicks = new VideoClicks();
        NodeList nl = xmlElement.getElementsByTagName("VideoClicks");
        if (nl!=null && nl.getLength()>0) {
            Element e = (Element) nl.item(0);
            videoClicks.fromXml(e);
        }
        
        mediaFiles = new ArrayList<MediaFile>();
        nl = xmlElement.getElementsByTagName("MediaFile");
		if (nl != null)
			for (int i=0; i<nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				mediaFiles.add(new MediaFile(this).fromXml(e));
			}
		
		return this;
	}
	
	public long getDuration() {
		return duration;
	}

	public String getAdParameters() {
		return adParameters;
	}

	public VideoClicks getVideoClicks() {
		return videoClicks;
	}

	public List<MediaFile> getMediaFiles() {
		return mediaFiles;
	}
	public int getSkipoffset(){
		return this.skipoffset;
	}
}

/*
 * Parses a linear creative on top of the common creative fields: its duration, ad parameters, skip
 * offset, click URLs and media files. Each MediaFile is created with this Linear as its parent,
 * and the VideoClicks object exists even when the element has no VideoClicks child.
 */
package vn.alvirix.util.ads.video.data.creative;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import vn.alvirix.util.ads.utils.DateTimeUtil;
import vn.alvirix.util.ads.video.data.MediaFile;
import vn.alvirix.util.ads.video.data.VideoClicks;
import vn.alvirix.util.ads.video.data.XmlTags;
import vn.alvirix.util.ads.video.data.ads.VideoAd;
import vn.alvirix.util.offers.data.xml.XMLParser;

public class Linear extends Creative {

	private int duration;
	private String adParameters;
	private int skipoffset;

	private VideoClicks videoClicks;

	private List<MediaFile> mediaFiles;

	public Linear(VideoAd videoAd) {
		super(videoAd);
	}

	@Override
	public Creative fromXml(Element xmlElement) {
		super.fromXml(xmlElement);
		duration = DateTimeUtil.timeToMiliSecs(XMLParser.getValue(xmlElement, "Duration"));
		adParameters = XMLParser.getValue(xmlElement, XmlTags.TAG_AD_PARAMETERS);

		// Skip offset is either a percentage of the duration or a time value
		String offset = xmlElement.getAttribute(XmlTags.ATT_SKIP_OFFSET);
		// A percentage is applied to the parsed duration with integer arithmetic, so Duration must
		// be read first; for example, duration 30000 with "25%" gives 30000 * 25 / 100 = 7500.
		// Without the attribute, skipoffset stays 0.
		if (offset.contains("%")) {
			int percent = Integer.parseInt(offset.substring(0, offset.length() - 1));
			skipoffset = duration * percent / 100;
		} else if (offset.length() > 0) {
			skipoffset = DateTimeUtil.timeToMiliSecs(offset);
		}

		videoClicks = new VideoClicks();
		NodeList nl = xmlElement.getElementsByTagName(XmlTags.TAG_VIDEO_CLICKS);
		// Only the first VideoClicks descendant is read; any later ones are ignored.
		if (nl != null && nl.getLength() > 0) {
			videoClicks.fromXml((Element) nl.item(0));
		}
		mediaFiles = new ArrayList<MediaFile>();
		nl = xmlElement.getElementsByTagName(XmlTags.TAG_MEDIA_FILE);
		if (nl != null) {
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				mediaFiles.add(new MediaFile(this).fromXml(e));
			}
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

	public int getSkipoffset() {
		return skipoffset;
	}
}

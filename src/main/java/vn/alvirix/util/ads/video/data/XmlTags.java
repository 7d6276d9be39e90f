/*
 * Collects the VAST element and attribute names used by the parsers as string constants, grouped
 * by the part of the document they belong to. The values are compared against DOM node and
 * attribute names, which are case-sensitive, so each must match the document's spelling exactly.
 * VideoAd, Creative and Linear reference these constants, while some parsers spell the same names
 * inline, so changing a constant here does not change those lookups.
 */
package vn.alvirix.util.ads.video.data;

public class XmlTags {

	public static final String TAG_VAST = "VAST";
	public static final String TAG_AD = "Ad";
	public static final String TAG_SKIP = "Skip";

	// Ad tags
	public static final String TAG_INLINE = "InLine";
	public static final String TAG_WRAPPER = "Wrapper";
	public static final String TAG_AD_TITLE = "AdTitle";
	public static final String TAG_DESCRIPTION = "Description";
	public static final String TAG_AD_SYSTEM = "AdSystem";
	public static final String TAG_SURVEY = "Survey";
	public static final String TAG_ERROR = "Error";
	public static final String TAG_IMPRESSION = "Impression";
	public static final String TAG_CREATIVE = "Creative";
	public static final String TAG_EXTENSION = "Extension";
	public static final String TAG_VAST_AD_TAG_URI = "VASTAdTagURI";

	// Linear tags
	public static final String TAG_LINEAR = "Linear";
	public static final String TAG_DURATION = "Duration";
	public static final String TAG_AD_PARAMETERS = "AdParameters";
	public static final String TAG_TRACKING = "Tracking";
	public static final String TAG_VIDEO_CLICKS = "VideoClicks";
	public static final String TAG_CLICK_THROUGH = "ClickThrough";
	public static final String TAG_CLICK_TRACKING = "ClickTracking";
	public static final String TAG_CUSTOM_CLICK = "CustomClick";
	public static final String TAG_MEDIA_FILES = "MediaFiles";
	public static final String TAG_MEDIA_FILE = "MediaFile";

	// Atrributes tags
	public static final String ATT_ID = "id";
	public static final String ATT_SEQUENCE = "sequence";
	/**
	 * Note the mixed case: ATT_ADID is "AdID" while ATT_ID is lowercase, and Creative looks both
	 * up verbatim.
	 */
	public static final String ATT_ADID = "AdID";
	public static final String ATT_EVENT = "event";
	/**
	 * Read by Linear, which treats a trailing percent sign as a share of the duration and any
	 * other non-empty value as a time value.
	 */
	public static final String ATT_SKIP_OFFSET = "skipoffset";

	// Media files tags
	public static final String ATT_DELIVERY = "delivery";
	public static final String ATT_TYPE = "type";
	public static final String ATT_BITRATE = "bitrate";
	public static final String ATT_WIDTH = "width";
	public static final String ATT_HEIGHT = "height";
	public static final String ATT_SCALABLE = "scalable";
	public static final String ATT_MAINTAINASPECTRATIO = "maintainAspectRatio";
	public static final String ATT_APIFRAMEWORK = "apiFramework";
}

/*
 * Fetches a VAST ad from the ad server and follows Wrapper ads to their InLine ads by fetching
 * each wrapper's tag URI. It keeps the result only if a playable mp4 or 3gp file exists. prepareAd
 * fills the one held ad, getCurrentAd and isAdAvailable read it, and adShown clears it, so
 * prepareAd must run again before the next ad. For a wrapper, the held ad is the outermost
 * WrapperAd with its chain of children.
 */
package vn.alvirix.util.ads.video;

import android.app.Activity;
import android.util.Log;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import vn.alvirix.util.ads.AlvirixAdsHelper;
import vn.alvirix.util.ads.video.data.MediaFile;
import vn.alvirix.util.ads.video.data.ads.InLineAd;
import vn.alvirix.util.ads.video.data.ads.VideoAd;
import vn.alvirix.util.ads.video.data.ads.WrapperAd;
import vn.alvirix.util.ads.video.data.creative.Creative;
import vn.alvirix.util.ads.video.data.creative.Linear;
import vn.alvirix.util.network.NetworkUtil;
import vn.alvirix.util.offers.data.xml.XMLParser;

public class VideoAdManager
{
	private VideoAd videoAd;
	private static final String PAR_TIME_STAMP = "time_stamp";
	private static final String URL_INLINE = "https://cpc.adserver.example/video/get-adv";
	private static VideoAdManager videoAdManager;
	public static int tag_skiptime;
	public static VideoAdManager getInstance()
	{
		if (videoAdManager == null)
			videoAdManager = new VideoAdManager();
		return videoAdManager;
	}

	/**
	 * A parse failure or an ad without supported media leaves videoAd null, so the return value
	 * matches isAdAvailable.
	 */
	protected boolean prepareAd(Activity activity)
	{
		videoAd = fromXml(
				activity,
				NetworkUtil.getDataFromUrl(genParams(activity, URL_INLINE)),
				null);
		if (!isAdValid(videoAd))
			videoAd = null;
		return videoAd != null;
	}

	public VideoAd getCurrentAd()
	{
		return videoAd;
	}
	public boolean isAdAvailable(){
		return videoAd != null;
	}

	public void adShown()
	{
		videoAd = null;
	}
	/**
	 * Forwards to the held ad's error ping, so it needs a successful prepareAd and no adShown call
	 * since then.
	 */
	public void onError(){
		videoAd.onError();
	}

	public VideoAd fromXml(Activity activity, String xml, VideoAd parent)
	{
		VideoAd ad = null;
		Document doc = XMLParser.getDomElement(xml);
		if (doc == null)
			return ad;
		// Only the first Ad element in the response is used. A missing document or a missing Ad
		// element returns null.
		Element adElement = (Element) doc.getElementsByTagName("Ad").item(0);
		if (adElement == null)
			return ad;

		List<Element> elements = XMLParser.getChildElements(adElement);
		// Skip is read from the Ad element, and that value is applied to whichever ad body is
		// chosen.
		int skipTime = XMLParser.getIntValue(adElement, "Skip");
		if (elements.size() > 0)
			// the first InLine or Wrapper element decides the ad
			for (Element e : elements)
			{
				if ("InLine".equals(e.getNodeName()))
				{
					ad = new InLineAd(parent);
					ad.fromXml(e);
					ad.setSkipTime(skipTime);
					tag_skiptime = skipTime;
					break;
				} else if ("Wrapper".equals(e.getNodeName()))
				{
					ad = new WrapperAd(parent);
					// The fetched XML is parsed recursively with this wrapper as parent, and the
					// result becomes its child. A failed fetch or parse leaves the child null.
					ad.fromXml(e);
					((WrapperAd) ad)
							.setChildAd(fromXml(
									activity,
									NetworkUtil
											.getDataFromUrl(genParams(
													activity,
													((WrapperAd) ad)
															.getVASTAdTagURI())),
									ad));
					// This runs after the recursive call, so with nested wrappers tag_skiptime
					// ends up holding the outermost ad's Skip value.
					ad.setSkipTime(skipTime);
					tag_skiptime = skipTime;
					break;
				}
			}
		return ad;
	}

	public String genParams(Activity activity, String link)
	{
		AlvirixAdsHelper.StringLinkContainer linkContainer = new AlvirixAdsHelper.StringLinkContainer();
		AlvirixAdsHelper.getLink(activity, linkContainer, null, link);
		// The timestamp is in seconds: 1700000000123 ms becomes 1700000000.
		linkContainer.addParams(PAR_TIME_STAMP,
				Long.toString(System.currentTimeMillis() / 1000));
		Log.d("linkContainer.generateUrl()", linkContainer.generateUrl()+"");
		return linkContainer.generateUrl();

	}

	public boolean isAdValid(VideoAd videoAd)
	{
		return getSupportedMedia(videoAd) != null;
	}

	/**
	 * Wrappers are unwrapped recursively. For an InLine ad, the first media file whose type
	 * contains mp4 or 3gp is returned, such as video/mp4, searching creatives and then files in
	 * order. A null ad, or a wrapper with no child, gives null.
	 */
	public MediaFile getSupportedMedia(VideoAd videoAd)
	{
		if (videoAd instanceof WrapperAd)
			return getSupportedMedia(((WrapperAd) videoAd).getChildAd());
		else if (videoAd instanceof InLineAd)
		{
			List<Creative> creatives = videoAd.getCreatives();
			for (Creative creative : creatives)
			{
				if (creative instanceof Linear)
				{
					List<MediaFile> mediaFiles = ((Linear) creative)
							.getMediaFiles();
					for (MediaFile mediaFile : mediaFiles)
					{
						if (mediaFile.getType().contains("mp4"))
							return mediaFile;
						else if (mediaFile.getType().contains("3gp"))
							return mediaFile;
					}
				}
			}
		}
		return null;
	}

}

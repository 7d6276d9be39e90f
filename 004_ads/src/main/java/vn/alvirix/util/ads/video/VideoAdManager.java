/*
 * Fetches a video ad description over the network, parses it into an InLineAd or a chain of
 * WrapperAds, and keeps it as the single current ad. prepareAd does the blocking fetch and keeps
 * the result only when getSupportedMedia finds a playable file. So isAdAvailable is true only
 * after a successful prepare and until adShown clears it. fromXml follows wrapper redirections
 * recursively, linking each child to its parent, and getSupportedMedia walks the same chain down
 * to the inline ad. genParams adds common parameters and a timestamp in seconds to every request
 * URL.
 */
package vn.alvirix.util.ads.video;

import android.app.Activity;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import vn.alvirix.util.ads.AlvirixAdsHelper;
import vn.alvirix.util.ads.utils.NetworkUtil;
import vn.alvirix.util.ads.video.data.MediaFile;
import vn.alvirix.util.ads.video.data.ads.InLineAd;
import vn.alvirix.util.ads.video.data.ads.VideoAd;
import vn.alvirix.util.ads.video.data.ads.WrapperAd;
import vn.alvirix.util.ads.video.data.creative.Creative;
import vn.alvirix.util.ads.video.data.creative.Linear;
import vn.alvirix.util.offers.data.xml.XMLParser;

public class VideoAdManager {
    private static final String PAR_TIME_STAMP = "time_stamp";

    private static VideoAdManager videoAdManager;

    private static final String URL_INLINE = "https://cpc.adnetwork.example/video/get-adv";

    /**
     * The ad waiting to be shown; null means none is ready.
     */
    private VideoAd videoAd;

    /**
     * Created on the first call and then shared by every caller, including AlvirixVideoAd.
     */
    public static VideoAdManager getInstance() {
        if (videoAdManager == null) {
            videoAdManager = new VideoAdManager();
        }

        return videoAdManager;
    }

    /**
     * Performs network I/O, so it is called from a background task; an ad without mp4 or 3gp media
     * is discarded and false is returned.
     */
    protected boolean prepareAd(Activity activity) {
        videoAd = fromXml(activity, NetworkUtil.getDataFromUrl(genParams(activity, URL_INLINE)), null);

        if (!isAdValid(videoAd)) {
            videoAd = null;
        }

        if (videoAd != null) {
            return true;
        } else {
            return false;
        }
    }

    public VideoAd getCurrentAd() {
        return videoAd;
    }

    public boolean isAdAvailable() {
        if (videoAd != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clearing the ad after display means prepareAd must run again before the next showing.
     */
    public void adShown() {
        videoAd = null;
    }

    public void onError() {
        videoAd.onError();
    }

    /**
     * Only the first Ad element is read, and of its children only the first InLine or Wrapper
     * counts; other elements are skipped. The Skip value of that Ad is copied onto whichever ad is
     * built.
     */
    public VideoAd fromXml(Activity activity, String data, VideoAd parentAd) {
        VideoAd videoAd = null;

        Document doc = XMLParser.getDomElement(data);

        if (doc == null) {
            return videoAd;
        }

        Element vastEle = (Element) doc.getElementsByTagName("Ad").item(0);

        if (vastEle == null) {
            return videoAd;
        }

        List<Element> ads = XMLParser.getChildElements(vastEle);

        int skipTime = XMLParser.getIntValue(vastEle, "Skip");

        if (ads.size() > 0) {
            InLineAd inLineAd = null;
            WrapperAd wrapperAd = null;
            for (Element ad : ads) {
                if ("InLine".equals(ad.getNodeName())) {
                    inLineAd = new InLineAd(parentAd);
                    inLineAd.fromXml(ad);
                    inLineAd.setSkipTime(skipTime);
                    return inLineAd;
                } else if ("Wrapper".equals(ad.getNodeName())) {
                    // The child may itself be a wrapper, which forms a chain; it is null when the
                    // linked document has no usable Ad.
                    wrapperAd = new WrapperAd(parentAd);
                    wrapperAd.fromXml(ad);
                    // A wrapper points to another ad document, which is fetched and parsed as its child
                    wrapperAd.setChildAd(fromXml(activity, NetworkUtil.getDataFromUrl(genParams(activity,wrapperAd.getVASTAdTagURI())), wrapperAd));
                    wrapperAd.setSkipTime(skipTime);
                    videoAd = wrapperAd;
                    return videoAd;
                }
            }
        }

        return videoAd;
    }

    public String genParams(Activity activity, String url) {
        AlvirixAdsHelper.StringLinkContainer stringLinkContainer = new AlvirixAdsHelper.StringLinkContainer();
        AlvirixAdsHelper.getLink(activity, stringLinkContainer, null, url);
        // Dividing milliseconds by 1000 gives whole seconds, e.g. 12345678 becomes 12345.
        stringLinkContainer.addParams(PAR_TIME_STAMP,Long.toString(System.currentTimeMillis() / 1000L));
        return stringLinkContainer.generateUrl();
    }

    public boolean isAdValid(VideoAd videoAd) {
        if (getSupportedMedia(videoAd) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A wrapper delegates to its child, so validity depends on the innermost inline ad. Across
     * linear creatives in order, the first media file whose type contains mp4 or 3gp wins, e.g.
     * video/mp4 matches and video/webm does not.
     */
    public MediaFile getSupportedMedia(VideoAd videoAd) {
        if (videoAd instanceof WrapperAd) {
            return getSupportedMedia(((WrapperAd) videoAd).getChildAd());
        } else if (videoAd instanceof InLineAd) {
            List<Creative> creatives = videoAd.getCreatives();
            for (Creative c : creatives) {
                if (c instanceof Linear) {
                    List<MediaFile> mediaFiles = ((Linear)c).getMediaFiles();
                    for (MediaFile m : mediaFiles) {
                        if (m.getType().contains("mp4") || m.getType().contains("3gp")) {
                            return m;
                        }
                    }
                }
            }
        }

        return null;
    }
}

/*
 * Callbacks for video ad preparation and playback; AlvirixVideoAd calls the first two after
 * prepare.
 */
package vn.alvirix.util.ads.video;

public interface AlvirixVideoAdListener {
    void onPrepareError();
    void onAdAvailable();
    void onAdStarted();
    void onAdFinished();
}

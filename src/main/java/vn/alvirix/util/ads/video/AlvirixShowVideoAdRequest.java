/*
 * Empty request object passed to AlvirixVideoAd.showAd, which does not read it.
 */
package vn.alvirix.util.ads.video;

public class AlvirixShowVideoAdRequest {
}

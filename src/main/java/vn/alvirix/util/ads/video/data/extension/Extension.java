package vn.alvirix.util.ads.video.data.extension;

/**
 * Placeholder for VAST extension data
 * 
 */
public class Extension {
}

/*
 * Holds one pushed ad as decoded by LoadNotificationHandler. Title and description stay null for
 * the BANNER type.
 */
package vn.alvirix.util.ads.notifications;

public class AdsPushingInfo {

    public enum Type {
        TEXT_ICON, BANNER, NOTI_ADS
    }

    public String linkId;
    public Type type;
    public String title;
    public String description;
    public String targetUrl;
    public String imgUrl;
    public boolean showLogo;
}

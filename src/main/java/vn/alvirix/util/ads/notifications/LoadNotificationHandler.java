/*
 * Connects AlvirixService to LoadNotificationAdapter. loadNotificationInfo starts a fetch, and the
 * success callback parses the JSON body into AdsPushingInfo and hands it to PushAdsHandler.
 * Failures are ignored.
 */
package vn.alvirix.util.ads.notifications;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import vn.alvirix.util.httpclient.HttpEventListener;

public class LoadNotificationHandler implements HttpEventListener {
    private Context mContext;
    LoadNotificationAdapter adapter;

    public LoadNotificationHandler(Context ctx) {
        // Each handler owns its own adapter and registers itself as that adapter's listener.
        adapter = new LoadNotificationAdapter(this);
        mContext = ctx;
    }

    public void loadNotificationInfo(AdsRequest request) {
        adapter.getAd(mContext, request);
    }

    /**
     * Requires link_id, type, target_url and img_url, plus title and description for every type
     * except BANNER. A missing key, invalid JSON or an out-of-range type throws, and the outer
     * catch then drops the ad. Example: type 2 maps to BANNER, while 0 or 4 gives index -1 or 3
     * and is dropped.
     */
    private void decodeJSON(String input) {
        try {
            JSONObject jsonObject = new JSONObject(input);
            AdsPushingInfo info = new AdsPushingInfo();
            info.linkId = jsonObject.getString("link_id");
            // Server type values are 1-based
            info.type = AdsPushingInfo.Type.values()[jsonObject.getInt("type") - 1];
            if (info.type != AdsPushingInfo.Type.BANNER) {
                info.title = jsonObject.getString("title");
                info.description = jsonObject.getString("description");
            }
            info.targetUrl = jsonObject.getString("target_url");
            info.imgUrl = jsonObject.getString("img_url");
            info.showLogo = false;
            // is_logo is optional. A value of 1 shows the logo, and a non-integer value is logged
            // and leaves the logo off.
            if (jsonObject.has("is_logo")) {
                try {
                    info.showLogo = jsonObject.getInt("is_logo") == 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            PushAdsHandler handler = new PushAdsHandler(mContext);
            handler.pushAd(info);
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceiveSuccess(int type, int resultCode, String resultString) {
        decodeJSON(resultString);
    }

    /**
     * Nothing is done on failure. The service's next scheduled tick issues a new request.
     */
    @Override
    public void onReceiveFailure(int type, int resultCode, String resultString) {

    }
}

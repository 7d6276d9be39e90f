/*
 * Starts AlvirixService with a push-ad request built from LoadParam values. The three overloads
 * differ only in where the widget id comes from and which notification type is used. Each sets
 * default category and small size, copies the payment, product, channel and partner values from
 * LoadParam, and puts the request into the service intent. All overloads are skipped while the
 * static sent flag is true.
 */
package vn.alvirix.util.ads.notifications;

import android.content.Context;
import android.content.Intent;

import vn.alvirix.util.LoadParam;
import vn.alvirix.util.ads.AlvirixAdView;

public class AlvirixPushAd {
    private Context mContext;

    /**
     * Static, so one flag is shared by every instance in the process.
     */
    private static boolean sent = false;

    /**
     * Constructor
     *
     * @param ctx
     */
    public AlvirixPushAd(Context ctx) {
        mContext = ctx;
    }

    /**
     * A non-null widgetId overrides the stored one. A request that still ends up with a null
     * widget id is dropped by AlvirixService without scheduling anything.
     */
    public void sendRequest(String widgetId) {
        if (!sent) {
            AdsRequest adsRequest = new AdsRequest();
            adsRequest.category = AlvirixAdView.Category.DEFAULT;
            adsRequest.widgetSize = AlvirixAdView.WidgetSize.SMALL;
            adsRequest.notiType = AdsPushingInfo.Type.BANNER;

            LoadParam loadParam = new LoadParam(mContext);
            if (widgetId != null) {
                adsRequest.widgetId = widgetId;
            } else {
                adsRequest.widgetId = loadParam.getAdWidgetId();
            }
            adsRequest.paymentContentLevel1 = loadParam.getPaymentContentLevel1();
            adsRequest.paymentContentLevel2 = loadParam.getPaymentContentLevel2();
            adsRequest.itemProductId = loadParam.getItemProductID();
            adsRequest.channelId = loadParam.getChannelID();
            adsRequest.partnerName = loadParam.getPartnerName();

            // Each call delivers to the same running service, which replaces its stored request
            // with this one.
            Intent i = new Intent(mContext, AlvirixService.class);

            i.putExtra(AlvirixService.REQUEST, adsRequest);
            mContext.startService(i);
        }
    }

    /**
     * Uses the stored widget id and the BANNER notification type.
     */
    public void sendRequest() {
        if (!sent) {
            AdsRequest adsRequest = new AdsRequest();
            adsRequest.category = AlvirixAdView.Category.DEFAULT;
            adsRequest.widgetSize = AlvirixAdView.WidgetSize.SMALL;
            adsRequest.notiType = AdsPushingInfo.Type.BANNER;

            LoadParam loadParam = new LoadParam(mContext);
            adsRequest.widgetId = loadParam.getAdWidgetId();
            adsRequest.paymentContentLevel1 = loadParam.getPaymentContentLevel1();
            adsRequest.paymentContentLevel2 = loadParam.getPaymentContentLevel2();
            adsRequest.itemProductId = loadParam.getItemProductID();
            adsRequest.channelId = loadParam.getChannelID();
            adsRequest.partnerName = loadParam.getPartnerName();

            Intent i = new Intent(mContext, AlvirixService.class);
            i.putExtra(AlvirixService.REQUEST, adsRequest);
            mContext.startService(i);
        }
    }

    /**
     * The caller chooses the notification type. It must not be null, because parceling calls
     * ordinal() on it.
     */
    public void sendRequest(AdsPushingInfo.Type type) {
        if (!sent) {
            AdsRequest adsRequest = new AdsRequest();
            adsRequest.category = AlvirixAdView.Category.DEFAULT;
            adsRequest.widgetSize = AlvirixAdView.WidgetSize.SMALL;
            adsRequest.notiType = type;

            LoadParam loadParam = new LoadParam(mContext);
            adsRequest.widgetId = loadParam.getAdWidgetId();
            adsRequest.paymentContentLevel1 = loadParam.getPaymentContentLevel1();
            adsRequest.paymentContentLevel2 = loadParam.getPaymentContentLevel2();
            adsRequest.itemProductId = loadParam.getItemProductID();
            adsRequest.channelId = loadParam.getChannelID();
            adsRequest.partnerName = loadParam.getPartnerName();

            Intent i = new Intent(mContext, AlvirixService.class);
            i.putExtra(AlvirixService.REQUEST, adsRequest);
            mContext.startService(i);
        }
    }
}

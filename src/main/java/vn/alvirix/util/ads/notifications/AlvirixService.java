/*
 * Keeps the latest AdsRequest that has a widget id and uses one self-rescheduling handler message
 * to have LoadNotificationHandler fetch and push a notification ad. The first fetch runs right
 * after a valid start, and later fetches run every 30 minutes while the service is alive.
 */
package vn.alvirix.util.ads.notifications;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class AlvirixService extends Service {
    public static final String REQUEST = "request";
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes between pushes.
     */
    private static final int REQUEST_INTERVAL = 30 * 60 * 1000;
    private static final int REQUEST_SPAM_INTERVAL = 100 * 60;
    /**
     * Used as the Message.what value; at most one such message is kept pending.
     */
    private static final int REQUEST_CODE = 100;

    private AdsRequest request;
    AlarmManager am;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void onPushAds() {
        if (request != null) {
            new LoadNotificationHandler(this).loadNotificationInfo(request);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A request without a widget id returns before anything is scheduled and keeps any
            // earlier stored request. START_REDELIVER_INTENT asks the system to redeliver the last
            // intent if the service is killed.
            AdsRequest newRequest = intent.getParcelableExtra(REQUEST);
            if (newRequest.widgetId == null) {
                return Service.START_REDELIVER_INTENT;
            }
            request = newRequest;
        }

        // The hasMessages check stops a second timer chain when the service is started again. A
        // replacement request is then used at the next tick, not immediately.
        if (!mHandler.hasMessages(REQUEST_CODE) && request != null) {
            mHandler.sendEmptyMessage(REQUEST_CODE);
        }

        return Service.START_REDELIVER_INTENT;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_CODE:
                    // Reads the request field when the message fires, so the latest stored request
                    // is the one sent.
                    onPushAds();
                    // Schedule the next push unless one is already queued
                    if (!mHandler.hasMessages(REQUEST_CODE)) {
                        mHandler.sendEmptyMessageDelayed(REQUEST_CODE, REQUEST_INTERVAL);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

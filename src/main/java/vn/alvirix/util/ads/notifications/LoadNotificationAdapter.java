/*
 * Fetches a notification ad with a background POST and reports the response to an
 * HttpEventListener. getAd records the context, fills a container for URL from the request, sets
 * the task type and starts RequestTask. The response reaches onReceive, which wraps it in a
 * Message, and mHandler forwards that Message to the listener.
 */
package vn.alvirix.util.ads.notifications;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import vn.alvirix.util.ads.AlvirixAdsHelper;
import vn.alvirix.util.httpclient.CustomHttpClient;
import vn.alvirix.util.httpclient.HttpEventListener;
import vn.alvirix.util.offers.data.apkloader.MyAsyncTask;

public class LoadNotificationAdapter {
    protected static final String URL = "https://cpc.adnetwork.example/index/widget-noti";
    protected static final String SPAM_URL = "https://cpc.adnetwork.example/index/widget-spamnoti";

    /**
     * These values serve both as Message.what codes and as the result codes given to the listener.
     */
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_FAILURE = 0;
    public static final int CODE_CONNECTION_ERROR = -1;

    /**
     * Passed to the listener as the task type so it can tell which call answered.
     */
    protected static final int TYPE_GET_AD = 1;

    AlvirixAdsHelper.HttpClientLinkContainer httpClient;
    HttpEventListener eventListener;
    int mType;
    private Context mContext;


    private class RequestTask extends MyAsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = httpClient.request(CustomHttpClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            onReceive(result);
        }
    }

    /**
     * The context stays null until getAd supplies one.
     */
    public LoadNotificationAdapter(HttpEventListener eventListener) {
        this.eventListener = eventListener;
        mContext = null;
    }

    public void getAd(Context ctx, AdsRequest request) {
        mContext = ctx;
        httpClient = new AlvirixAdsHelper.HttpClientLinkContainer(URL);
        AlvirixAdsHelper.getLink(mContext, httpClient, request, URL);
        mType = TYPE_GET_AD;
        execute();
    }

    /**
     * Relies on the container built by getAd.
     */
    public void execute() {
        new RequestTask().execute();
    }

    /**
     * Any non-null body, even an empty one, is reported as success. Only a null result becomes a
     * connection error.
     */
    public void onReceive(String result) {
        if (result == null) {
            mHandler.sendEmptyMessage(CODE_CONNECTION_ERROR);
            return;
        }
        Message msg = mHandler.obtainMessage(CODE_SUCCESS, result);
        mHandler.sendMessage(msg);
    }

    /**
     * Bound to the looper of the thread that constructs the adapter, so listener callbacks run
     * there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_CONNECTION_ERROR:
                    if (eventListener != null) {
                        eventListener.onReceiveFailure(mType, CODE_CONNECTION_ERROR, null);
                    }
                    break;

                case CODE_FAILURE:
                    if (eventListener != null) {
                        eventListener.onReceiveFailure(mType, CODE_FAILURE, (String) msg.obj);
                    }
                    break;

                case CODE_SUCCESS:
                    if (eventListener != null) {
                        eventListener.onReceiveSuccess(mType, CODE_SUCCESS, (String) msg.obj);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}

/*
 * Requests a client id with a background POST and reports the outcome to an HttpEventListener. The
 * request method fills the container with default category, small size, widget id and account
 * parameters, records the task type, and starts RequestTask. RequestTask hands the response to
 * onReceive, which turns it into a Message code. mHandler then dispatches that code to the
 * listener along with the task ordinal. The container and mType fields are shared between request
 * and the callbacks, so execute depends on a prior request call.
 */
package vn.alvirix.util.ads.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import vn.alvirix.util.LoadParam;
import vn.alvirix.util.ads.AlvirixAdView;
import vn.alvirix.util.ads.AlvirixAdsHelper;
import vn.alvirix.util.ads.notifications.AdsRequest;
import vn.alvirix.util.httpclient.CustomHttpClient;
import vn.alvirix.util.httpclient.HttpEventListener;
import vn.alvirix.util.offers.data.apkloader.MyAsyncTask;

public class GetClientIdHandler {
    AlvirixAdsHelper.HttpClientLinkContainer container;
    GetClientIdConstant.Tasks mType;
    HttpEventListener eventListener;

    /**
     * These values serve both as Message.what codes and as the result codes passed to the
     * listener.
     */
    public static class FeedbackFields {
        public static final int CODE_SUCCESS = 1;
        public static final int CODE_FAILURE = 0;
        public static final int CODE_CONNECTION_ERROR = -1;
    }

    /**
     * Any exception thrown by the POST becomes a null result, which onReceive reports as a
     * connection error.
     */
    private class RequestTask extends MyAsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = container.request(CustomHttpClient.RequestMethod.POST);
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

    public GetClientIdHandler(HttpEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void request(Context ctx) {
        container = new AlvirixAdsHelper.HttpClientLinkContainer(GetClientIdConstant.URL);
        AdsRequest request = new AdsRequest();
        request.category = AlvirixAdView.Category.DEFAULT;
        request.widgetSize = AlvirixAdView.WidgetSize.SMALL;
        LoadParam loadParam = new LoadParam(ctx);
        request.widgetId = loadParam.getAdWidgetId();
        AlvirixAdsHelper.getLink(ctx, container, request, GetClientIdConstant.URL);
        container.addParams(GetClientIdConstant.PAR_ACCOUNT, "YOUR_ACCOUNT");
        container.addParams(GetClientIdConstant.PAR_PASS, "YOUR_PASSWORD");
        mType = GetClientIdConstant.Tasks.REQUEST_CLIENT_ID;
        execute();
    }

    /**
     * Reuses the container and task type set by the last request call.
     */
    public void execute() {
        new RequestTask().execute();
    }

    /**
     * Only the exact body "0" counts as failure. Any other non-null body, including an empty one,
     * is reported as success with that body as the result string.
     */
    public void onReceive(String result) {
        if (result == null) {
            mHandler.sendEmptyMessage(FeedbackFields.CODE_CONNECTION_ERROR);
            return;
        }

        if (result.equals("0")) {
            Message msg = mHandler.obtainMessage(FeedbackFields.CODE_FAILURE, result);
            mHandler.sendMessage(msg);
        } else {
            Message msg = mHandler.obtainMessage(FeedbackFields.CODE_SUCCESS, result);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs this
     * object, so listener callbacks run on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FeedbackFields.CODE_CONNECTION_ERROR:
                    if (eventListener != null) {
                        // A connection error passes no result string to the listener.
                        eventListener.onReceiveFailure(mType.ordinal(), FeedbackFields.CODE_CONNECTION_ERROR, null);
                    }
                    break;

                case FeedbackFields.CODE_FAILURE:
                    if (eventListener != null) {
                        eventListener.onReceiveFailure(mType.ordinal(), FeedbackFields.CODE_FAILURE, (String) msg.obj);
                    }
                    break;

                case FeedbackFields.CODE_SUCCESS:
                    if (eventListener != null) {
                        eventListener.onReceiveSuccess(mType.ordinal(), FeedbackFields.CODE_SUCCESS, (String) msg.obj);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}

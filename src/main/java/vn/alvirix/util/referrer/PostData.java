/*
 * Sends the two install reports to the tracking server, each on a new background thread, and
 * reports the outcome through PostDataEventListener. Both build the request with
 * AlvirixAdsHelper.getLink and the ad widget ID from LoadParam, add the code as the amobicode
 * parameter and POST it. Callbacks run on that worker thread, not the caller's.
 */
package vn.alvirix.util.referrer;

import android.content.Context;

import vn.alvirix.util.LoadParam;
import vn.alvirix.util.ads.AlvirixAdsHelper;
import vn.alvirix.util.ads.notifications.AdsRequest;
import vn.alvirix.util.httpclient.CustomHttpClient;

public class PostData {
	public interface PostDataEventListener {
		public void onSuccess();
		public void onError();
	}
	
	/**
	 * Returns at once; the listener is called exactly once for each call, from the worker thread.
	 */
	public void updateInstall(final Context context, final String amobicode, final PostDataEventListener listener) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AlvirixAdsHelper.HttpClientLinkContainer httpClient = new AlvirixAdsHelper.HttpClientLinkContainer("https://cpa.campaign-tracker.example/index/update-install");
				AdsRequest mAdsRequest = new AdsRequest();
				LoadParam mLoadParam = new LoadParam(context);
				mAdsRequest.widgetId = mLoadParam.getAdWidgetId();
				AlvirixAdsHelper.getLink(context, httpClient, mAdsRequest, "https://cpa.campaign-tracker.example/index/update-install");
				
				// post alvirix code
				httpClient.addParam("amobicode", amobicode);
				
				String strResult = null;
				try {
					strResult = httpClient.request(CustomHttpClient.RequestMethod.POST);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (strResult != null) {
					// Here any reply except "10" or "9" counts as success, so an unexpected body
					// such as "ok" still calls onSuccess. A null reply, including one left null by
					// a caught request exception, calls onError.
					if (strResult.equals("10") || strResult.equals("9")) {
						listener.onError();
					} else {
						// thanh cong
						listener.onSuccess();
					}
				} else {
					// loi khi khong kha dung
					listener.onError();
				}
			}
		}).start();
	}
	

	/**
	 * bao cao offer ton tai nhay duoi
	 * @param context
	 * @param alvirixCode
	 */
	public void reportInstall(final Context context, final String alvirixCode, final PostDataEventListener listener) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AlvirixAdsHelper.HttpClientLinkContainer httpClient = new AlvirixAdsHelper.HttpClientLinkContainer("https://cpa.campaign-tracker.example/index/update-installwl");
				AdsRequest mAdsRequest = new AdsRequest();
				LoadParam mLoadParam = new LoadParam(context);
				mAdsRequest.widgetId = mLoadParam.getAdWidgetId();
				AlvirixAdsHelper.getLink(context, httpClient, mAdsRequest, "https://cpa.campaign-tracker.example/index/update-installwl");
				
				// post alvirix code
				httpClient.addParam("amobicode", alvirixCode);
				
				String strResult = null;
				try {
					strResult = httpClient.request(CustomHttpClient.RequestMethod.POST);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Unlike updateInstall, only the exact reply "1" counts as success; any other
				// body, or no reply, calls onError.
				if (strResult != null) {
					// thanh cong
					if (strResult.equals("1")) {
						listener.onSuccess();
					} else {
						// failed
						listener.onError();
					}
				} else {
					listener.onError();
				}
			}
		}).start();
	}
}

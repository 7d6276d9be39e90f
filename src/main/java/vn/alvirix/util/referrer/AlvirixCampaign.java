/*
 * Reports this app's install to the tracking server until one post succeeds, and re-sends offer
 * install reports that are still pending. The install code comes from the "referrer" preferences
 * or, failing that, the bundled tracker.txt asset. A successful post sets the "posted" flag, which
 * makes later calls return at once. Offer reports come from LocalPreferenceManager, and each is
 * removed only after its own post succeeds.
 */
package vn.alvirix.util.referrer;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import vn.alvirix.util.offers.OfferRequest;
import vn.alvirix.util.offers.localpreference.LocalPreferenceManager;

public class AlvirixCampaign {
	/**
	 * Any failure, such as a missing asset, is caught here, so callers never see an exception from
	 * this method; the post itself runs on a PostData worker thread.
	 */
	public static void checkInstall(final Context context) {
		try {
			final SharedPreferences prefs = context.getSharedPreferences("referrer", Context.MODE_PRIVATE);
			
			if (prefs.getBoolean("posted", false)) {
				// already posted
				// return now.
				return;
			}
			
			String amobicode = prefs.getString("amobicode", null);
			if (amobicode == null) {
				Properties p = new Properties();
				InputStream inputStream = context.getAssets().open("tracker.txt");
				p.load(inputStream);
				inputStream.close();
				
				amobicode = p.getProperty("amobicode", null);
			}
			
			// An empty code is treated like no code, so nothing is saved or posted.
			if (amobicode == null || amobicode.equals("")) {
				// return now
				return;
			}
			
			// save to preferences
			prefs.edit().putString("amobicode", amobicode).commit();
			
			// and post with data here
			PostData.PostDataEventListener listener = new PostData.PostDataEventListener() {
				
				@Override
				public void onSuccess() {
					// update status to sharedpreference
					prefs.edit().putBoolean("posted", true).commit();
				}
				
				@Override
				public void onError() {
					
				}
			};
			
			PostData post = new PostData();
			post.updateInstall(context, amobicode, listener);
			
		} catch (Exception e) {
			
		}
	}

	
	public void checkReportInstall(Context context) {
		LocalPreferenceManager manager = LocalPreferenceManager.getInstant();
		ConcurrentHashMap<String,OfferRequest> reportRequests = manager.getUnreportedRequests();
		
		// Each request starts its own asynchronous post, so this loop returns before any report
		// completes.
		for (OfferRequest request : reportRequests.values()) {
			reportInstall(context, request);
		}
	}
	
	/**
	 * bao cao offer ton tai nhay duoi
	 * @param context
	 * @param offerRequest
	 */
	public void reportInstall(final Context context, final OfferRequest offerRequest) {
		String alvirixCode = offerRequest.getSessionCode();
		
		PostData post = new PostData();
		
		PostData.PostDataEventListener listener = new PostData.PostDataEventListener() {
			
			@Override
			public void onSuccess() {
				LocalPreferenceManager manager = LocalPreferenceManager.getInstant();
				manager.removeUnreportedRequest(offerRequest);
			}
			
			@Override
			public void onError() {
			}
		};
		
		post.reportInstall(context, alvirixCode, listener);
	}
}

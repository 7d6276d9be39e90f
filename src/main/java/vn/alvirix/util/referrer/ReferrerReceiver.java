/*
 * Handles the Play Store install-referrer broadcast. It URL-decodes the referrer extra, pulls out
 * its amobicode parameter, stores it in the "referrer" preferences, posts it through PostData and
 * notifies observers. The stored code is what getReferrer returns and what
 * AlvirixCampaign.checkInstall later reuses. A successful post sets the same "posted" flag that
 * checkInstall checks.
 */
package vn.alvirix.util.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.URLDecoder;
import java.util.Observable;

public class ReferrerReceiver extends BroadcastReceiver {

	private static final ObservableChanged _observable = new ObservableChanged();
	
	public static Observable getObservable() {
		return _observable;
	}
	
	/**
	 * @return the referrer
	 */
	public static String getReferrer(Context context) {
		// read from sharedpreference
		SharedPreferences prefs = context.getSharedPreferences("referrer", Context.MODE_PRIVATE);
		String referrer = prefs.getString("amobicode", null);
		return referrer;
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			if(intent != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				
				String referrer = intent.getStringExtra("referrer");
				if (referrer != null) {
					referrer = URLDecoder.decode(referrer, "UTF-8");
					
					String amobicode = null;
					// parsing referrer code: the value of its amobicode parameter
					for (String parameter : referrer.split("&")) {
						String[] objects = parameter.split("=");
						if (objects[0].equals("amobicode")) {
							amobicode = objects[1];
						}
					}
					// Without the parameter, nothing is saved, posted or observed.
					if (amobicode == null) {
						return;
					}
					
					// save to preferences
					context.getSharedPreferences("referrer", Context.MODE_PRIVATE).edit().putString("amobicode", amobicode).commit();
					
					// and post with data here
					PostData.PostDataEventListener listener = new PostData.PostDataEventListener() {
						
						@Override
						public void onSuccess() {
							// update status to sharedpreference
							context.getSharedPreferences("referrer", Context.MODE_PRIVATE).edit().putBoolean("posted", true).commit();
						}
						
						@Override
						public void onError() {
							
						}
					};
					PostData post = new PostData();
					post.updateInstall(context, amobicode, listener);
					
					// Observers are notified right after the post starts, not after it completes,
					// and they receive the whole decoded referrer rather than just the code.
					_observable.notifyObservers(referrer);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Observable that always reports a change, so every notification reaches observers
	 */
	protected static class ObservableChanged extends Observable {
		@Override
		public boolean hasChanged() {
			
			return true;
		}

		// notifyObservers reads the changed flag itself, not hasChanged(), so it is set first
		@Override
		public void notifyObservers(Object arg) {
			setChanged();
			super.notifyObservers(arg);
		}
	}
}

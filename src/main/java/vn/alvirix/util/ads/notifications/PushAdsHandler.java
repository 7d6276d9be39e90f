/*
 * Shows a pushed ad as a custom notification once its image has downloaded, and for icon-style ads
 * may also place a home-screen shortcut to the ad's link. pushAd stores the ad info in a field and
 * starts DownloadImageTask. That task fetches the image off the main thread and hands any non-null
 * bitmap to buildNotification. buildNotification fills a RemoteViews layout from the host app's
 * resources and posts it. A preference keyed by the ad's linkId keeps the shortcut from being
 * requested more than once per link.
 */
package vn.alvirix.util.ads.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.io.InputStream;
import java.net.URL;

import vn.alvirix.util.LoadParam;
import vn.alvirix.util.Utils;
import vn.alvirix.util.offers.data.apkloader.MyAsyncTask;
import vn.alvirix.util.security.AlvirixPreferenceManager;
import vn.alvirix.util.security.InvalidChecksumException;

public class PushAdsHandler { 
	
	private Context mContext;
	private AdsPushingInfo pushingInfo;
	private LoadParam loadParam;
	/**
	 * LoadParam key that turns on shortcut creation for TEXT_ICON and NOTI_ADS ads.
	 */
	public static final String PAR_CREATE_SHORTCUT = "alvirix.util.push.create_shortcut";
	private AlvirixPreferenceManager preferenceManager;
	
	public PushAdsHandler(Context ctx) {
		this.mContext = ctx;
		this.loadParam = new LoadParam(ctx);
		preferenceManager = new AlvirixPreferenceManager(ctx, "com.ads", "pref", 1);
	}

	/**
	 * A null info is ignored. Otherwise the info is kept in pushingInfo, which the background task
	 * and buildNotification read later.
	 */
	protected void pushAd(AdsPushingInfo info) {
		if (info != null) {
			pushingInfo = info;
			new DownloadImageTask().execute();
		}
	}

	private void buildNotification(Bitmap bitmap) {
		// Tapping the notification opens targetUrl in whatever activity handles ACTION_VIEW for
		// that URI.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(pushingInfo.targetUrl));
		intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		//Create a new PendingIntent using our previously-prepared
		//Intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		RemoteViews contentView = genRemoteViews(pushingInfo,bitmap);
		// A shortcut is only tried for the two icon-style types, and only when the host has
		// switched it on through LoadParam.
		if ((pushingInfo.type.equals(AdsPushingInfo.Type.TEXT_ICON) || pushingInfo.type.equals(AdsPushingInfo.Type.NOTI_ADS)) && loadParam.getBoolean(PAR_CREATE_SHORTCUT)) {
			boolean created=false;
			try {
				// If the stored value fails its checksum, created stays false, so the shortcut is
				// requested again and the flag is rewritten.
				created = preferenceManager.getBooleanValue(pushingInfo.linkId, false);
			} catch (InvalidChecksumException e) {
				e.printStackTrace();
			}
			// The flag is saved only when createShortcut reports success, and it returns true once
			// the broadcast is sent.
			if (!created && createShortcut(pushingInfo, bitmap,pushingInfo.title)) {
				preferenceManager.saveValue(pushingInfo.linkId, true);
			}
			
		}
		builder.setContent(contentView);
		builder.setContentIntent(pendingIntent);
		builder.setTicker(pushingInfo.title);
		// The app's own launcher icon serves as the status-bar icon, because the ad image only
		// appears inside the custom view.
		builder.setSmallIcon(mContext.getApplicationInfo().icon);
		
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		builder.setAutoCancel(true);
		Notification noti = builder.build();
		noti.contentView = contentView;
		// The id is a random value from 0 to 9999, for example 0.4217 × 10000 gives 4217. Later
		// pushes usually add a new entry rather than replacing an earlier one, but two pushes can
		// draw the same id.
		notificationManager.notify((int) (Math.random() * 10000), noti);
	}

	/**
	 * The layout and view ids are looked up by name in the host app's package, so the host must
	 * ship an "alvirix_notify" layout with these ids. Each type hides the other type's container.
	 */
	private RemoteViews genRemoteViews(AdsPushingInfo pushingInfo, Bitmap bitmap) {
		String packageName = mContext.getApplicationInfo().packageName;
		
		int layoutId = mContext.getResources().getIdentifier("alvirix_notify", "layout", packageName);

		RemoteViews view = new RemoteViews(packageName, layoutId);
		
		switch (pushingInfo.type) {
		case NOTI_ADS:
		case TEXT_ICON:
			view.setViewVisibility(mContext.getResources().getIdentifier("banner_layout", "id", packageName), View.GONE);
			view.setImageViewBitmap(mContext.getResources().getIdentifier("icon", "id", packageName), bitmap);
			view.setTextViewText(mContext.getResources().getIdentifier("title", "id", packageName), pushingInfo.title);
			view.setTextViewText(mContext.getResources().getIdentifier("description", "id", packageName), pushingInfo.description);
			view.setTextViewText(mContext.getResources().getIdentifier("sign", "id", packageName), "ads.example");
			// The sign view is shown or hidden per ad by showLogo. Its text is set either way.
			if (pushingInfo.showLogo) {
				view.setViewVisibility(mContext.getResources().getIdentifier("sign", "id", packageName), View.VISIBLE);
			} else {
				view.setViewVisibility(mContext.getResources().getIdentifier("sign", "id", packageName), View.GONE);
			}
			break;
		// Banner ads hide the default container and show only the downloaded bitmap, with no title
		// or description.
		case BANNER:
			view.setViewVisibility(mContext.getResources().getIdentifier("default_layout", "id", packageName), View.GONE);
			view.setImageViewBitmap(mContext.getResources().getIdentifier("banner", "id", packageName), bitmap);
			break;
		}
		return view;
	}
	
	/**
	 * The shortcut carries a plain ACTION_VIEW intent for the target URL and is sent to the
	 * launcher as an INSTALL_SHORTCUT broadcast.
	 */
	private boolean createShortcut(AdsPushingInfo pushingInfo, Bitmap bitmap, String title) {
		Intent shortcutIntent = new Intent();
		shortcutIntent.setAction(Intent.ACTION_VIEW);
		shortcutIntent.setData(Uri.parse(pushingInfo.targetUrl));

		Intent installer = new Intent();
		installer.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		String mTitle = title;
		// A missing title falls back to a fixed name, so the launcher always receives a label.
		if (mTitle == null) mTitle = "Game hot";
		installer.putExtra(Intent.EXTRA_SHORTCUT_NAME, mTitle);
		
		// The icon is 48 dp in pixels. For example, density 2.0 gives 96, so the bitmap is scaled
		// to 96×96.
		int iconSize = (int) (48 * mContext.getResources().getDisplayMetrics().density);
		Bitmap scaledBitmap = Utils.createScaleBitmap(bitmap, iconSize, iconSize);
		installer.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaledBitmap);

		installer.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		mContext.sendBroadcast(installer);
		return true;
	}
	
	private class DownloadImageTask extends MyAsyncTask<String, Void, Bitmap> {
	     public DownloadImageTask() {
	     }

	     /**
	      * The urls argument is not used. The image address comes from pushingInfo.imgUrl, with
	      * spaces encoded as %20 so URL accepts it. Any failure returns null.
	      */
	     protected Bitmap doInBackground(String... urls) {
	         Bitmap icon = null;
	         try {
	     		InputStream in = new URL(pushingInfo.imgUrl.replaceAll(" ", "%20")).openStream();
	     		icon = BitmapFactory.decodeStream(in);
	     		in.close();
	         } catch (Exception e) {
	             e.printStackTrace();
	         }
	         return icon;
	     }

	     protected void onPostExecute(Bitmap result) {
	         // A failed download posts no notification at all.
	         if (result != null)
	        	 buildNotification(result);
	     }
	 }
}

/*
 * On each broadcast it receives, if the device has internet it retries the pending install post,
 * re-sends every unreported offer report and refreshes offline banner data. Without a connection
 * it does nothing.
 */
package vn.alvirix.util.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vn.alvirix.util.ads.utils.offline.ListBannerManager;
import vn.alvirix.util.network.NetworkUtil;
import vn.alvirix.util.referrer.AlvirixCampaign;

public class NetworkReceiver extends BroadcastReceiver {
	Context ctx;
	
	public void onReceive(Context context, Intent intent) {
		this.ctx = context;
		if (NetworkUtil.haveInternet(context)) {
			AlvirixCampaign.checkInstall(context);
			AlvirixCampaign campaign = new AlvirixCampaign();
			campaign.checkReportInstall(context);
			
			// Update data for offline banners
			ListBannerManager manager = ListBannerManager.getInstance(context);
			manager.updateData();
		}
	}
	
	
}

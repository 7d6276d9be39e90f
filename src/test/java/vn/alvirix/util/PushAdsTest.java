/*
 * Tests push ads end to end. AlvirixPushAd.sendRequest starts AlvirixService with an AdsRequest
 * extra, and push starts that service by hand as the system would, then waits for notifications.
 * The service asks widget-noti, fetches the ad image and posts a notification whose tap opens the
 * ad's target. Type 1 ads also broadcast one install-shortcut intent, type 2 ads none. If the
 * image cannot be fetched, no notification is posted.
 */
package vn.alvirix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.alvirix.util.ads.notifications.AdsRequest;
import vn.alvirix.util.ads.notifications.AlvirixPushAd;
import vn.alvirix.util.ads.notifications.AlvirixService;

public class PushAdsTest extends StandInTest {

	/** Starts the service from the intent the SDK sent, as Android would, and waits for the push. */
	private List<Notification> push(Activity activity, int count) throws Exception {
		new AlvirixPushAd(activity).sendRequest();
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(AlvirixService.class.getName(), started.getComponent().getClassName());
		assertEquals(new LoadParam(activity).getPaymentContentLevel2(),
				((AdsRequest) started.getParcelableExtra(AlvirixService.REQUEST)).paymentContentLevel2);
		// startCommand runs with flags 0 and start id 1, as for a first start.
		Robolectric.buildService(AlvirixService.class, started).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == count);
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void pushedAdBecomesANotificationThatOpensItsTarget() throws Exception {
		serve("img.example", "push.png", OfflineTest.png());
		serve("cpc.adnetwork.example", "index/widget-noti", "{\"link_id\":\"L1\",\"type\":1,\"title\":\"Game hay\","
				+ "\"description\":\"Tải ngay\",\"target_url\":\"http://store.example/l1\","
				+ "\"img_url\":\"http://img.example/push.png\",\"is_logo\":1}");
		// Set before the activity and push, so the request built by push carries this value.
		metaData().putString(LoadParam.PAR_PAYMENT_CONTENT_LEVEL_2, "8x88 L2");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Notification n = push(activity, 1).get(0);
		assertEquals("POST", server.requests("/widget-noti").get(0).method);
		assertTrue(server.requests("/widget-noti").get(0).body.contains("widget_code=W100"));
		RemoteViews view = n.contentView;
		assertNotNull(view);
		// The notification uses the layout named alvirix_notify, looked up by name.
		assertEquals(app.getResources().getIdentifier("alvirix_notify", "layout", app.getPackageName()),
				view.getLayoutId());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://store.example/l1", open.getDataString());

		List<Intent> shortcuts = filterShortcuts();
		assertEquals(1, shortcuts.size());
		assertEquals("Game hay", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		// A second push of the same ad adds a notification but no second shortcut.
		push(activity, 2);
		assertEquals(1, filterShortcuts().size());
	}

	@Test
	public void bannerPushHasNoShortcutAndNoImageMeansNoNotification() throws Exception {
		serve("cpc.adnetwork.example", "index/widget-noti", "{\"link_id\":\"L2\",\"type\":2,"
				+ "\"target_url\":\"http://store.example/l2\",\"img_url\":\"http://img.example/missing.png\"}");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new AlvirixPushAd(activity).sendRequest();
		Robolectric.buildService(AlvirixService.class, shadowOf(activity).getNextStartedService()).create()
				.startCommand(0, 1);
		// Waiting for the image request and then settling gives the service time to post a
		// notification, so the zero count below is meaningful.
		waitFor(() -> server.requests("/missing.png").size() == 1);
		settle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// Once the image is served, the same banner push yields a notification but still no
		// shortcut.
		serve("img.example", "missing.png", OfflineTest.png());
		push(activity, 1);
		assertEquals(0, filterShortcuts().size());
	}

	/**
	 * Collects every broadcast the app has sent with the launcher's install-shortcut action. The
	 * count is cumulative over the whole test.
	 */
	private List<Intent> filterShortcuts() {
		List<Intent> found = new java.util.ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
				found.add(i);
		return found;
	}
}

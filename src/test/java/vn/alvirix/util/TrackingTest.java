/*
 * Checks how the SDK reports offer installs and install referrers to the campaign tracker through
 * the server. An offer request moves from pending to successful when its package is added.
 * Unreported requests are sent again when a connectivity broadcast arrives while a network is
 * active. A referrer broadcast stores its code in the referrer preferences, posts it and marks it
 * posted, and CampaignLauncher then opens GameActivity.
 */
package vn.alvirix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.alvirix.util.offers.Offer;
import vn.alvirix.util.offers.OfferRequest;
import vn.alvirix.util.offers.localpreference.LocalPreferenceManager;
import vn.alvirix.util.referrer.CampaignLauncher;
import vn.alvirix.util.referrer.ReferrerReceiver;

public class TrackingTest extends StandInTest {

	/**
	 * Builds a request for an offer with the given id and package and a fixed money of 20. The
	 * session code is what the tracker later receives as amobicode.
	 */
	private static OfferRequest request(String id, String pkg, String session) {
		Offer offer = new Offer();
		offer.setId(id);
		offer.setPackageName(pkg);
		offer.setMoney(20);
		OfferRequest request = new OfferRequest(offer);
		request.setSessionCode(session);
		return request;
	}

	@Test
	public void installOfPendingOfferIsRecordedAndReported() throws Exception {
		// Serves the answer 1 for the install report.
		serve("cpa.campaign-tracker.example", "index/update-installwl", "1");
		LocalPreferenceManager.getInstant().addPendingRequest(request("5", "com.game.e", "S5"));
		// Robolectric registers the manifest's receivers without their data schemes, so it matches no
		// intent with data: the host hands the intent to the receiver that the manifest declares.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.e"));
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(added))
			receiver.onReceive(app, added);
		// Done only when nothing is left unreported and exactly one report has reached the server.
		waitFor(() -> LocalPreferenceManager.getInstant().getUnreportedRequests().isEmpty()
				&& server.requests("/update-installwl").size() == 1);
		// The request leaves the pending list and is kept as successful, with its session code.
		assertNull(LocalPreferenceManager.getInstant().getPendingRequestByPackage("com.game.e"));
		assertEquals("S5", LocalPreferenceManager.getInstant().getSuccessfulRequestByPackage("com.game.e").getSessionCode());
		assertTrue(server.requests("/update-installwl").get(0).body.contains("amobicode=S5"));
	}

	@Test
	public void connectivityResendsUnreportedInstallsAndRefreshesOfflineList() throws Exception {
		// No file is served for update-installwl here, so the server answers 404, and the request
		// is expected to stay unreported, as the count of 1 below checks.
		LocalPreferenceManager.getInstant().addUnreportedRequest(request("6", "com.game.f", "S6"));
		// The default Robolectric network is treated as connected, so this one broadcast is
		// expected to trigger both the resend and the offline-list fetch.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> server.requests("/update-installwl").size() == 1 && server.requests("/get-listoffline").size() == 1);
		assertTrue(server.requests("/update-installwl").get(0).body.contains("amobicode=S6"));
		assertEquals(1, LocalPreferenceManager.getInstant().getUnreportedRequests().size());

		// With no active network, the next broadcast must send nothing. settle is used because
		// there is no event to wait for.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertEquals(1, server.requests("/update-installwl").size());
	}

	@Test
	public void referrerIsStoredAndPostedOnce() throws Exception {
		serve("cpa.campaign-tracker.example", "index/update-install", "1");
		final java.util.List<Object> observed = new java.util.ArrayList<Object>();
		java.util.Observer observer = (o, arg) -> observed.add(arg);
		ReferrerReceiver.getObservable().addObserver(observer);
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
		// The extra is URL-encoded. Observers are expected to get it decoded, and only the
		// amobicode value is stored.
		referrer.putExtra("referrer", "amobicode%3DR42%26utm_source%3Dzalo");
		app.sendBroadcast(referrer);
		// posted turning true marks the end of the post.
		waitFor(() -> app.getSharedPreferences("referrer", 0).getBoolean("posted", false));
		assertEquals("R42", app.getSharedPreferences("referrer", 0).getString("amobicode", null));
		// The code may sit anywhere among the form fields of the post body.
		assertTrue(server.requests("/update-install").get(0).body.matches("(.*&)?amobicode=R42(&.*)?"));
		ReferrerReceiver.getObservable().deleteObserver(observer);
		assertEquals("[amobicode=R42&utm_source=zalo]", observed.toString());

		// A launcher opened after posting must not post again, so the count stays at 1.
		CampaignLauncher launcher = Robolectric.buildActivity(CampaignLauncher.class).setup().get();
		settle();
		assertEquals(1, server.requests("/update-install").size());
		assertEquals(GameActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void campaignLauncherPostsAStoredCodeAndEntersTheGame() throws Exception {
		// Here the tracker answers 10 instead of 1. posted is then expected to stay false after
		// the post, while the game still starts.
		serve("cpa.campaign-tracker.example", "index/update-install", "10");
		app.getSharedPreferences("referrer", 0).edit().putString("amobicode", "R7").commit();
		CampaignLauncher launcher = Robolectric.buildActivity(CampaignLauncher.class).setup().get();
		waitFor(() -> server.requests("/update-install").size() == 1);
		settle();
		assertTrue(server.requests("/update-install").get(0).body.contains("amobicode=R7"));
		assertTrue(!app.getSharedPreferences("referrer", 0).getBoolean("posted", false));
		assertEquals(GameActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}

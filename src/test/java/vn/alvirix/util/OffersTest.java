package vn.alvirix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.alvirix.util.offers.Offer;
import vn.alvirix.util.offers.OfferManager;
import vn.alvirix.util.offers.OfferRequest;
import vn.alvirix.util.offers.OffersServerAdapter;
import vn.alvirix.util.offers.dialogs.OfferLazyAdapter;
import vn.alvirix.util.offers.localpreference.LocalPreferenceManager;

public class OffersTest extends StandInTest implements OfferManager.OfferEventListener {
	private final List<String> events = new ArrayList<String>();

	/**
	 * Builds one campaign element with every field the list holds. id fills the name, link id,
	 * title, icon and description, so campaign 7 shows as Game 7. banner is left empty so
	 * OfflineTest.campaign can swap in banner elements. typeLink 1 is used by the download test
	 * and 2 by the store-link tests.
	 */
	static String campaign(String id, String pkg, int money, int typeLink) {
		return "<campaign><name_cam>Cam " + id + "</name_cam><id_link>" + id + "</id_link><name_link>Game " + id
				+ "</name_link><icon_url>http://img.example/" + id + ".png</icon_url><banner></banner>"
				+ "<description>Play " + id + "</description><alvirix_value>1</alvirix_value><money>" + money
				+ "</money><currency>VND</currency><package>" + pkg + "</package><type_action>1</type_action>"
				+ "<type_link>" + typeLink + "</type_link><file_size>1000</file_size><is_library>0</is_library>"
				+ "<content>Hot</content></campaign>";
	}

	private Activity activity;

	private void prepare() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		OfferManager.prepare(activity, 2f, "xu");
		OfferManager.setOfferEventListener(this);
	}

	@Test
	public void offerWallListsUninstalledOffersAndOpensATappedOne() throws Exception {
		// com.game.b is marked installed, so offer 8 must be left out and the wall shows only
		// offer 7, a count of 1.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.game.b";
		shadowOf(app.getPackageManager()).installPackage(installed);
		serve("cpa.alvirix.vn", "index/get-listcam", "<campaigns>" + campaign("7", "com.game.a", 50, 2)
				+ campaign("8", "com.game.b", 40, 2) + "</campaigns>");
		prepare();
		OfferManager.getInstance(activity).showOffers();
		// The dialog fills its list in the background, so the adapter count is polled rather than
		// read once.
		final Object dialog = field(OfferManager.getInstance(activity), "offersDialog");
		final ListView list = field(dialog, "listView");
		waitFor(() -> list.getAdapter().getCount() == 1);

		final OfferLazyAdapter adapter = (OfferLazyAdapter) list.getAdapter();
		View row = adapter.getView(0, null, list);
		// Money 50 times the rate 2 given to prepare gives the shown 100 xu.
		assertTrue(texts(row).contains("100 xu"));
		assertTrue(texts(row).contains("Game 7"));
		assertEquals(1, server.requests("/check-package").size());

		// A link answer with no response in it fails the tap, and the offer can be tapped again.
		serve("cpa.offers.example", "index/chose-link", "<error>busy</error>");
		adapter.onActionClick(adapter.getItem(0), activity);
		// Waiting until the failed tap clears isProgressing means the second tap is made only
		// after the first has ended.
		waitFor(() -> !adapter.getItem(0).isProgressing());
		serve("cpa.offers.example", "index/chose-link", "<response><status>Success</status>"
				+ "<url_cpa>market://details?id=com.game.a</url_cpa><session_code>S7</session_code></response>");
		adapter.onActionClick(adapter.getItem(0), activity);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.game.a", opened.getDataString());
		// The first recorded chose-link request is the failed one. Both taps send the same link id
		// 7.
		assertTrue(server.requests("/chose-link").get(0).query.contains("link_id=7"));
		// The session code from the successful answer is stored as a pending request under the
		// offer's package.
		assertEquals("S7", LocalPreferenceManager.getInstant().getPendingRequestByPackage("com.game.a").getSessionCode());
	}

	@Test
	public void directOfferIsDownloadedAndLeftPending() throws Exception {
		// The bytes act only as file content. The build's resource archive is read so the saved
		// length can be compared.
		byte[] apk = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/resources.ap_"));
		serve("apk.example", "game.apk", apk);
		serve("cpa.alvirix.vn", "index/get-listcam", "<campaigns>" + campaign("3", "com.game.d", 20, 1) + "</campaigns>");
		serve("cpa.offers.example", "index/chose-link", "<response><status>Success</status>"
				+ "<url_cpa>http://apk.example/game.apk</url_cpa><session_code>S3</session_code></response>");
		prepare();
		OfferManager.getInstance(activity).showOffers();
		final ListView list = field(field(OfferManager.getInstance(activity), "offersDialog"), "listView");
		waitFor(() -> list.getAdapter().getCount() == 1);
		OfferLazyAdapter adapter = (OfferLazyAdapter) list.getAdapter();
		adapter.onActionClick(adapter.getItem(0), activity);
		// The pending request appears once the download is recorded. The file is expected under
		// alvirix_setup, named after the package.
		waitFor(() -> LocalPreferenceManager.getInstant().getPendingRequestByPackage("com.game.d") != null);
		java.io.File saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
				"alvirix_setup/com.game.d.apk");
		assertEquals(apk.length, saved.length());
		assertTrue(!adapter.getItem(0).isProgressing());
	}

	@Test
	public void rewardCheckConfirmsPendingOffers() throws Exception {
		prepare();
		// With nothing pending, the check reports NO_PENDING_OFFER. The later get(1) shows that
		// this check sent no confirm request.
		OfferManager.getInstance(activity).checkSuccessOffer();
		waitFor(() -> events.size() == 1);
		assertEquals("fail NO_PENDING_OFFER", events.get(0));

		serve("cpa.alvirix.vn", "index/get-listcam", "<campaigns>"
				+ campaign("9", "com.game.c", 30, 2).replace("<is_library>0", "<is_library>1") + "</campaigns>");
		// The offer is parsed from a served list, so the pending request holds a parsed Offer with
		// money 30, which the success event reports.
		Offer offer = OffersServerAdapter.loadDataFromUrl("http://cpa.alvirix.vn/index/get-listcam").get(0);
		OfferRequest pending = new OfferRequest(offer);
		pending.setSessionCode("S9");
		LocalPreferenceManager.getInstant().addPendingRequest(pending);
		// No confirm answer is served yet, so this check fails with NO_SUCCESS_OFFER. The pending
		// request stays, since the next check still confirms it.
		OfferManager.getInstance(activity).checkSuccessOffer();
		waitFor(() -> events.size() == 2);
		assertEquals("fail NO_SUCCESS_OFFER", events.get(1));

		serve("cpa.offers.example", "index/confirm-cpa", "<response><status>Success</status></response>");
		OfferManager.getInstance(activity).checkSuccessOffer();
		waitFor(() -> events.size() == 3);
		assertEquals("success 30", events.get(2));
		// Index 1 is the third check's request; the second check sent the first one.
		assertTrue(server.requests("/confirm-cpa").get(1).query.contains("amobicode=S9"));
		assertTrue(LocalPreferenceManager.getInstant().getPendingRequests().isEmpty());
	}

	@Test
	public void clientIdIsAskedForStoredAndSent() throws Exception {
		serve("cpc.adnetwork.example", "api/create-clientid", "0\n");
		new OfferManager(app);
		waitFor(() -> server.requests("/create-clientid").size() == 1);
		// waitFor saw only the request arrive. settle lets the answer be handled before checking
		// that an answer of 0 stored no ID.
		settle();
		assertNull(Utils.getClientID(app));

		serve("cpc.adnetwork.example", "api/create-clientid", "C77\n");
		// No ID was kept, so a new OfferManager asks again. This time the answer C77 is stored.
		new OfferManager(app);
		waitFor(() -> "C77".equals(Utils.getClientID(app)));
		assertEquals("POST", server.requests("/create-clientid").get(1).method);
		prepare();
		OfferManager.getInstance(activity).showOffers();
		waitFor(() -> server.requests("/get-listcam").size() == 1);
		// The stored ID then goes with every campaign-list request.
		assertTrue(server.requests("/get-listcam").get(0).query.contains("client_id=C77"));
	}

	/**
	 * Joins the text of every TextView below v, each followed by |, in depth-first order. A row
	 * can then be checked with contains, e.g. Game 7|100 xu|. A view with no text children gives
	 * an empty string.
	 */
	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/**
	 * The view open, closed and no-offer callbacks are unused here. Only reward results are
	 * recorded.
	 */
	@Override
	public void onOfferViewOpen() {
	}

	@Override
	public void onOfferViewClosed() {
	}

	@Override
	public void onNoOfferLoaded() {
	}

	@Override
	public void onOffersSuccess(int money) {
		events.add("success " + money);
	}

	/**
	 * The code's name is appended, giving entries such as fail NO_PENDING_OFFER that the reward
	 * test compares in order.
	 */
	@Override
	public void onCheckOfferFail(FailCode code) {
		events.add("fail " + code);
	}
}

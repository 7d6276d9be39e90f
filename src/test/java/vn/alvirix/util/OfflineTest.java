/*
 * Tests the offline paths: a campaign list cached with its banner images, the non-incent banner in
 * AlvirixAdView, the banner list adapter and dialog, the confirm dialog, and APK downloads with
 * their notification. offlineList is the usual setup. It serves the list and every banner image
 * named in it, then waits until ListBannerManager stops updating, so later code finds the images
 * cached. linkAnswer serves the link lookup that a banner tap sends. Tests then wait for the
 * started activity, because the lookup runs in the background. The ad view reports to the
 * inherited events list, which tests poll for loaded and close.
 */
package vn.alvirix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import vn.alvirix.util.ads.AlvirixAdView;
import vn.alvirix.util.ads.AlvirixAdView.WidgetSize;
import vn.alvirix.util.ads.utils.offline.AlvirixConfirmDialog;
import vn.alvirix.util.ads.utils.offline.BannerListAdapter;
import vn.alvirix.util.ads.utils.offline.ListBannerManager;
import vn.alvirix.util.ads.utils.offline.Product;
import vn.alvirix.util.ads.utils.offline.helpers.LinkManager;
import vn.alvirix.util.offers.OfferRequest;
import vn.alvirix.util.offers.data.apkloader.DownloadFileTask;
import vn.alvirix.util.offers.data.apkloader.Downloader;
import vn.alvirix.util.offers.data.imageloader.ImageLoader;

public class OfflineTest extends AdViewHost {
	/**
	 * Prefix of every banner image link. offlineList matches on it to decide which images to
	 * serve.
	 */
	static final String IMG = "http://img.example/";

	/**
	 * A real PNG from the test classpath, so served banners decode to drawables. If the resource
	 * were missing, in would be null and this would throw.
	 */
	static byte[] png() throws Exception {
		try (InputStream in = OfflineTest.class.getResourceAsStream("/vn/alvirix/util/ads/resource/close.png")) {
			return in.readAllBytes();
		}
	}

	/**
	 * Adds one banner per size string. A size such as 320x50 is split on x into width 320 and
	 * height 50, with the image link IMG plus 1_320x50.png for id 1. The empty banner tag is
	 * removed and the new banners go before the closing tag. Money is fixed at 10. With no sizes,
	 * the campaign has no banner at all.
	 */
	static String campaign(String id, String pkg, int typeLink, String... banners) {
		StringBuilder b = new StringBuilder();
		for (String size : banners) {
			String[] wh = size.split("x");
			b.append("<banner><url>" + IMG + id + "_" + size + ".png</url><width>" + wh[0] + "</width><height>" + wh[1]
					+ "</height></banner>");
		}
		return OffersTest.campaign(id, pkg, 10, typeLink).replace("<banner></banner>", "").replace("</campaign>",
				b + "</campaign>");
	}

	/** Serves an offline list and its banner images, and waits until the SDK has cached them. */
	private void offlineList(String... campaigns) throws Exception {
		StringBuilder xml = new StringBuilder("<campaigns><period_time>30</period_time>");
		for (String c : campaigns) {
			xml.append(c);
			// Splitting on the url tag makes each later piece start with an image link. Its path
			// runs from after IMG up to the next tag, e.g. 1_320x50.png.
			for (String url : c.split("<url>")) {
				if (url.startsWith(IMG))
					serve("img.example", url.substring(IMG.length(), url.indexOf('<')), png());
			}
		}
		serve("cpa.adnetwork.example", "index/get-listoffline", xml + "</campaigns>");
		final ListBannerManager manager = ListBannerManager.getInstance(app);
		// isUpdating turning false marks the end of caching. The cast unboxes, so the field must
		// never be null here.
		waitFor(() -> !(Boolean) field(manager, "isUpdating"));
	}

	private void linkAnswer(String link) throws Exception {
		serve("ads.example", "index/chose-linkoffline", "<response><status>Success</status><url_cpa>" + link
				+ "</url_cpa><session_code>N1</session_code></response>");
	}

	@Test
	public void nonIncentBannerShowsCachedImageAndItsTapOpensTheStoreLink() throws Exception {
		serve("cpa.adnetwork.example", "api/check-nonincent", "1|10");
		offlineList(campaign("1", "com.off.a", 2, "320x50"));
		linkAnswer("market://details?id=com.off.a");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		AlvirixAdView view = new AlvirixAdView(activity);
		root.addView(view, new FrameLayout.LayoutParams(-2, -2));
		view.setEventListener(this);
		// SMALL must go out as widget_size 1, and the cached banner must be shown without any
		// widget-ad request.
		view.loadAd(WidgetSize.SMALL);
		waitFor(() -> events.contains("loaded"));
		// The view shows the banner as its first child.
		ImageView banner = (ImageView) view.getChildAt(0);
		assertNotNull(banner.getDrawable());
		assertEquals(View.VISIBLE, view.getVisibility());
		assertTrue(server.requests("/check-nonincent").get(0).query.contains("widget_size=1"));
		assertTrue(server.requests("/widget-ad").isEmpty());

		// The tap sends a link lookup with link id 1, opens the returned store link, and the view
		// reports close.
		banner.performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("market://details?id=com.off.a", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(server.requests("/chose-linkoffline").get(0).query.contains("link_id=1"));
		assertTrue(events.contains("close"));

		// A link answer with no response in it, one that is not XML, then the network dropping
		// before the link is asked for: the view tells of a network error and closes.
		serve("ads.example", "index/chose-linkoffline", "<error>busy</error>");
		// Three runs on the same view, each with a fresh task. The first gets the error answer.
		// The second runs after the served answer file is deleted. The third runs with no active
		// network. Each must show the network-error toast and report close.
		for (int i = 0; i < 3; i++) {
			events.clear();
			// Toasts are reset so the latest toast comes from this run.
			ShadowToast.reset();
			LinkManager.GetLinkAsyncTask task = new LinkManager.GetLinkAsyncTask(activity);
			task.setEventListener(view);
			task.execute(new Product());
			waitFor(() -> events.contains("close"));
			assertEquals("Lỗi kết nối mạng, vui lòng kiểm tra lại kết nối.", ShadowToast.getTextOfLatestToast());
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The deletion after the first run and the network cut after the second set up the
			// next run's failure. The cut after the third changes nothing more.
			if (i == 0)
				new File(data, "ads.example/index/chose-linkoffline").delete();
			else
				shadowOf(cm).setActiveNetworkInfo(null);
		}
	}
	@Test
	public void bannerListShowsOneBannerPerProductAndResolvesATap() throws Exception {
		offlineList(campaign("2", "com.off.b", 2, "770x250"), campaign("3", "com.off.c", 3, "770x250"));
		linkAnswer("http://store.example/c");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// loadCampaignFromFile is private, so it is called by reflection to get the cached
		// products.
		java.lang.reflect.Method load = ListBannerManager.class.getDeclaredMethod("loadCampaignFromFile");
		load.setAccessible(true);
		@SuppressWarnings("unchecked")
		ArrayList<Product> products = (ArrayList<Product>) load.invoke(ListBannerManager.getInstance(activity));
		assertEquals(2, products.size());
		BannerListAdapter adapter = new BannerListAdapter(activity, products);
		ListView list = new ListView(activity);
		list.layout(0, 0, 720, 1280);
		View row = null;
		for (int i = 0; i < products.size(); i++) {
			row = adapter.getView(i, null, list);
			assertNotNull(((ImageView) row).getDrawable());
		}
		// A recycled row for a product with no banner shows none.
		products.add(new Product());
		// The last row is passed back as the row to reuse, so the adapter must clear its image for
		// a product with no banner.
		assertNull(((ImageView) adapter.getView(2, row, list)).getDrawable());
		// Removing the added product leaves index 1 as campaign 3, whose tap opens the served
		// store link.
		products.remove(2);
		adapter.onActionClick(products.get(1), activity);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("http://store.example/c", shadowOf(activity).getNextStartedActivity().getDataString());
		// The product's progress flag must be cleared once the link has opened.
		assertFalse(products.get(1).isProgressing());
	}

	@Test
	public void listUpdateEndsWhenNoBannerImageCanBeFetched() throws Exception {
		serve("cpa.adnetwork.example", "index/get-listoffline", "<campaigns><period_time>30</period_time>"
				+ campaign("8", "com.off.h", 2, "770x250") + campaign("9", "com.off.i", 2) + "</campaigns>");
		final ListBannerManager manager = ListBannerManager.getInstance(app);
		waitFor(() -> !(Boolean) field(manager, "isUpdating"));
		assertEquals(1, server.requests("/8_770x250.png").size());
	}

	@Test
	public void listBannerDialogListsUninstalledCampaigns() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.off.e";
		// com.off.e is installed, so the dialog lists only campaign 4.
		shadowOf(app.getPackageManager()).installPackage(installed);
		offlineList(campaign("4", "com.off.d", 2, "770x250"), campaign("5", "com.off.e", 2, "770x250"));
		linkAnswer("market://details?id=com.off.d");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListBannerManager manager = ListBannerManager.getInstance(activity);
		manager.showDialog();
		final Object dialog = field(manager, "dialog");
		// The dialog appears in the background, so the test waits until it is showing.
		waitFor(() -> ((android.app.Dialog) dialog).isShowing());
		ListView list = field(field(dialog, "listBannerView"), "listView");
		assertEquals(1, list.getAdapter().getCount());
		vn.alvirix.util.offers.dialogs.OfferLazyAdapter adapter = (vn.alvirix.util.offers.dialogs.OfferLazyAdapter) list
				.getAdapter();
		assertEquals("com.off.d", adapter.getItem(0).getPackageName());
		adapter.onActionClick(adapter.getItem(0), activity);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("market://details?id=com.off.d", shadowOf(activity).getNextStartedActivity().getDataString());
		// New contents reach the list on its next layout.
		ArrayList<Product> more = new ArrayList<Product>();
		for (String pkg : new String[] { "com.off.y", "com.off.z" }) {
			more.add(new Product());
			more.get(more.size() - 1).setPackageName(pkg);
		}
		((vn.alvirix.util.ads.utils.offline.ListBannerView) field(dialog, "listBannerView")).setListBanner(more);
		list.layout(0, 0, 720, 1280);
		// Only the list's count after that layout is checked.
		assertEquals(2, list.getCount());

		// The ad view offline shows the list in a dialog of its own.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AlvirixAdView view = new AlvirixAdView(activity);
		view.loadAd(WidgetSize.LIST);
		// The field is set only once the ad view has made its list dialog.
		waitFor(() -> field(view, "mListBannerDialog") != null);
		assertEquals("Giới thiệu sản phẩm hay",
				((TextView) field(field(view, "mListBannerDialog"), "txvTitle")).getText().toString());
	}

	@Test
	public void confirmDialogShowsTheCachedBannerAndAnswersYesOrNo() throws Exception {
		offlineList(campaign("7", "com.off.g", 2, "770x250"));
		linkAnswer("market://details?id=com.off.g");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> answers = new ArrayList<String>();
		AlvirixConfirmDialog dialog = new AlvirixConfirmDialog(activity) {
			public void onYesButtonPress() {
				answers.add("yes");
			}

			public void onNoButtonPress() {
				answers.add("no");
			}

			public void onCloseDialog() {
				answers.add("close");
			}
		};
		dialog.show();
		ImageView banner = field(dialog, "banner");
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertNotNull(banner.getDrawable());
		// Tapping the banner inside the confirm dialog resolves and opens its link like any other
		// banner.
		banner.performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("market://details?id=com.off.g", shadowOf(activity).getNextStartedActivity().getDataString());

		((ImageView) field(dialog, "btnYes")).performClick();
		assertFalse(dialog.isShowing());
		// Yes has dismissed the dialog, so it is shown again before No is pressed.
		dialog.show();
		((ImageView) field(dialog, "btnNo")).performClick();
		// Neither button nor the banner tap calls onCloseDialog, so only yes and no are recorded.
		assertEquals("[yes, no]", answers.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void apkDownloadSavesTheFileAndItsNotificationOpensTheInstaller() throws Exception {
		byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
		serve("apk.example", "game.apk", apk);
		Product product = new Product();
		product.setId("6");
		product.setName("Game 6");
		product.setPackageName("com.off.f");
		product.setFileSize(apk.length);
		OfferRequest request = new OfferRequest(product);
		request.setLink("http://apk.example/game.apk");
		final List<String> seen = new ArrayList<String>();
		DownloadFileTask.DownloadEventListener listener = new DownloadFileTask.DownloadEventListener() {
			public void onDownloadStart(OfferRequest r) {
				seen.add("start");
			}

			public void onProgressUpdate(OfferRequest r, int percent, String path) {
				seen.add("progress " + percent);
			}

			public void onDownloadError(OfferRequest r, DownloadFileTask.ErrorCode code, String path) {
				seen.add("error " + code);
			}

			public void onDownloadComplete(OfferRequest r, String path) {
				seen.add("complete " + path);
			}
		};
		// The download runs in the background. The listener's last event tells when it has ended,
		// either complete or error.
		new Downloader(app, listener, new ImageLoader(app)).startDownload(request);
		waitFor(() -> seen.get(seen.size() - 1).startsWith("complete"));
		File saved = new File(Environment.getExternalStorageDirectory(), "alvirix_setup/com.off.f.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		assertEquals("start", seen.get(0));
		assertTrue(seen.contains("progress 100"));
		assertEquals("complete " + saved.getAbsolutePath(), seen.get(seen.size() - 1));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The completion notification's saved intent views the file with the package-archive MIME
		// type, which is what the assertions check.
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + saved.getAbsolutePath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// The same request is reused with a link the server does not serve, and the download must
		// end in FILE_NOT_FOUND.
		request.setLink("http://apk.example/missing.apk");
		new Downloader(app, listener, new ImageLoader(app)).startDownload(request);
		waitFor(() -> seen.get(seen.size() - 1).startsWith("error"));
		assertEquals("error FILE_NOT_FOUND", seen.get(seen.size() - 1));
	}
}

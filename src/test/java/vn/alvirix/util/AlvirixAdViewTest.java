/*
 * Robolectric tests of the ad view's lifecycle. Each test builds an activity or host that owns an
 * AlvirixAdView and lets AdViewHost render its page. It then drives the page's JavaScript
 * interface, the WebViewClient or the view's children. Finally it checks visibility, started
 * intents and the events the listener logged.
 */
package vn.alvirix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.alvirix.util.ads.AdEventInterface;
import vn.alvirix.util.ads.AlvirixAdPopUp;
import vn.alvirix.util.ads.AlvirixAdView;
import vn.alvirix.util.ads.AlvirixAdView.WidgetSize;
import vn.alvirix.util.ads.AlvirixAdsLauncher;

public class AlvirixAdViewTest extends AdViewHost {
	private Activity activity;

	/**
	 * Attaches the view at wrap-content size before loadAd and makes this test its listener; the
	 * activity is kept so that the intents it starts can be checked.
	 */
	private AlvirixAdView load(WidgetSize size) {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		AlvirixAdView view = new AlvirixAdView(activity);
		root.addView(view, new FrameLayout.LayoutParams(-2, -2));
		view.setEventListener(this);
		view.loadAd(size);
		return view;
	}

	@Test
	public void eachSizeLoadsItsAdFromTheServerAndShows() throws Exception {
		serve("ads.example", "index/widget-ad", "<html>banner</html>");
		serve("ads.example", "index/widget-fullscreen", "<html>full</html>");
		android.webkit.CookieManager.getInstance().setCookie("https://ads.example/",
				"alvirix_is_comment=; Expires=Fri, 31-Dec-2049 23:59:59 GMT");
		// Each size gets a fresh activity and view, with events cleared, so events.get(0) is the
		// first callback for that size.
		for (WidgetSize size : WidgetSize.values()) {
			events.clear();
			AlvirixAdView view = load(size);
			String url = render(view);
			// FULL_SCREEN and LIST go to the fullscreen path, and every other size goes to
			// widget-ad.
			boolean full = size == WidgetSize.FULL_SCREEN || size == WidgetSize.LIST;
			assertTrue(url, url.startsWith(full ? "https://ads.example/index/widget-fullscreen?"
					: "https://ads.example/index/widget-ad?"));
			// The size travels as ordinal + 1, so the first constant sends widget_size=1.
			assertTrue(url, url.contains("widget_size=" + (size.ordinal() + 1)));
			assertTrue(url, url.contains("widget_code=W100"));
			assertEquals(size.name(), View.VISIBLE, view.getVisibility());
			assertTrue(size.name(), view.getChildCount() > 0);
			assertEquals(size.name(), "loaded", events.get(0));
		}
		// Counts the hits on both paths over the whole loop.
		assertEquals(5, server.requests("/widget-ad").size() + server.requests("/widget-fullscreen").size());
	}

	/**
	 * The first loadAd runs before the view is in a layout. After the view is attached, a second
	 * loadAd must still load, and only one "loaded" event may appear in all.
	 */
	@Test
	public void aLoadThatCannotSizeItselfOrIsNotShownLeavesTheViewLoadable() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		AlvirixAdView view = new AlvirixAdView(activity);
		view.setEventListener(this);
		view.loadAd(WidgetSize.SMALL);
		settle();
		root.addView(view, new FrameLayout.LayoutParams(-2, -2));
		view.loadAd(WidgetSize.SMALL);
		render(view);
		assertEquals("[loaded]", events.toString());

		// Offline, with the impression roll lost: the listener hears of it on the UI thread.
		shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		AlvirixAdView offline = new AlvirixAdView(activity).setImpressRate(0);
		offline.setEventListener(this);
		offline.loadAd(WidgetSize.SMALL);
		// Polls until the second event is logged; the host's thread tag makes a callback off the
		// UI thread fail the next assertion.
		waitFor(() -> events.size() == 2);
		assertEquals("error NO_ADS", events.get(1));
	}

	/**
	 * setError takes "code|message": code 2 must not report NO_ADS, while code 1 must report it
	 * and hide the view.
	 */
	@Test
	public void pageErrorReportsNoAds() throws Exception {
		AlvirixAdView view = load(WidgetSize.SMALL);
		render(view);
		AlvirixAdView.AndroidWebInterface page = (AlvirixAdView.AndroidWebInterface) shadowOf(webOf(view))
				.getJavascriptInterface("AndroidWebInterface");
		page.setError("2|keep");
		settle();
		assertFalse(events.contains("error NO_ADS"));
		page.setError("1|no ads");
		settle();
		assertTrue(events.contains("error " + AdEventInterface.ErrorCode.NO_ADS));
		assertEquals(View.GONE, view.getVisibility());
	}

	/**
	 * First closes a full-screen ad through setError, then checks that a following small ad has
	 * just two children. Its link must then open as ACTION_VIEW, log close and hide the view.
	 */
	@Test
	public void linkClickOpensItAndClosesTheAd() throws Exception {
		AlvirixAdView full = load(WidgetSize.FULL_SCREEN);
		render(full);
		((AlvirixAdView.AndroidWebInterface) shadowOf(webOf(full)).getJavascriptInterface("AndroidWebInterface"))
				.setError("1|none");
		settle();
		AlvirixAdView view = load(WidgetSize.SMALL);
		render(view);
		assertEquals("no controller bar after a full-screen ad", 2, view.getChildCount());
		WebView web = webOf(view);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://game.example/get");
		settle();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://game.example/get", opened.getDataString());
		assertTrue(events.contains("close"));
		assertEquals(View.GONE, view.getVisibility());

		// A store link on a device with no store app opens nothing and still closes the ad.
		events.clear();
		view = load(WidgetSize.SMALL);
		render(view);
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
		// nothing resolves, and the view must still close.
		shadowOf(app).checkActivities(true);
		shadowOf(webOf(view)).getWebViewClient().shouldOverrideUrlLoading(webOf(view), "market://details?id=x");
		settle();
		assertTrue(events.contains("close"));
	}

	/**
	 * The child with id 2 must be visible and, when clicked, open the widget-comment page with a
	 * link_id parameter; the child with id 0 must also be visible.
	 */
	@Test
	public void fullScreenShowsTheControllerBarAndItsCommentLink() throws Exception {
		AlvirixAdView view = load(WidgetSize.FULL_SCREEN);
		render(view);
		View comment = lastWithId(view, 2);
		assertNotNull(comment);
		assertEquals(View.VISIBLE, comment.getVisibility());
		assertEquals(View.VISIBLE, lastWithId(view, 0).getVisibility());
		comment.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertTrue(opened.getDataString(), opened.getDataString().startsWith("https://ads.example/index/widget-comment?"));
		assertTrue(opened.getDataString().contains("link_id="));
	}

	/**
	 * AlvirixAdsLauncher runs twice: first closed by a click on the ad view's last child, then
	 * failed through setError. Both times it must start GameActivity and finish.
	 */
	@Test
	public void launcherEntersTheGameOnCloseAndOnError() throws Exception {
		AlvirixAdsLauncher launcher = Robolectric.buildActivity(AlvirixAdsLauncher.class).setup().get();
		AlvirixAdView view = find(launcher.getWindow().getDecorView(), AlvirixAdView.class);
		render(view);
		assertEquals(View.VISIBLE, view.getVisibility());
		// The enter button is taken as the first child of the ad view's parent.
		android.widget.Button enter = (android.widget.Button) ((android.view.ViewGroup) view.getParent()).getChildAt(0);
		assertEquals("Vào game", enter.getText().toString());
		view.getChildAt(view.getChildCount() - 1).performClick();
		settle();
		assertEquals(GameActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		launcher = Robolectric.buildActivity(AlvirixAdsLauncher.class).setup().get();
		view = find(launcher.getWindow().getDecorView(), AlvirixAdView.class);
		render(view);
		((AlvirixAdView.AndroidWebInterface) shadowOf(webOf(view)).getJavascriptInterface("AndroidWebInterface"))
				.setError("1|none");
		settle();
		assertEquals(GameActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void popUpClosesItselfWhenItsAdCloses() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AlvirixAdPopUp popUp = new AlvirixAdPopUp(activity);
		popUp.show();
		AlvirixAdView view = find(popUp.getWindow().getDecorView(), AlvirixAdView.class);
		render(view);
		assertEquals(View.VISIBLE, view.getVisibility());
		view.getChildAt(view.getChildCount() - 1).performClick();
		settle();
		assertFalse(popUp.isShowing());
	}

	/** The controller bar the page's load added last. */
	private static View lastWithId(android.view.ViewGroup v, int id) {
		View found = null;
		for (int i = 0; i < v.getChildCount(); i++) {
			View child = v.getChildAt(i);
			if (child.getId() == id)
				found = child;
			if (child instanceof android.view.ViewGroup && lastWithId((android.view.ViewGroup) child, id) != null)
				found = lastWithId((android.view.ViewGroup) child, id);
		}
		return found;
	}
}

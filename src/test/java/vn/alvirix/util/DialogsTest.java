/*
 * Exercises the SDK's own screens inside Robolectric activities: the pop-up and full-screen asset
 * dialogs, overlays attached to a window or to a parent view, the progress handler, and the
 * partner splash. Each test builds a fresh activity, drives it by clicks, key events or looper
 * time, and reads private views through field by their field names, so renaming those fields
 * breaks the tests. Links that views open are read back from the shadow activity's
 * started-activity queue. getNextStartedActivity takes the oldest intent off that queue, so each
 * read sees the next launch in order.
 */
package vn.alvirix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.alvirix.util.ads.offline.AlvirixFullScreenDialog;
import vn.alvirix.util.ads.offline.AlvirixPopUpDialog;
import vn.alvirix.util.ads.utils.ui.AlvirixProgressDialog;
import vn.alvirix.util.ads.utils.ui.AlvirixProgressView;
import vn.alvirix.util.ads.utils.ui.ProgressDialogHandler;

public class DialogsTest extends StandInTest {
	/**
	 * Filled by the close overrides of both dialogs in the first test. JUnit makes a new test
	 * instance per method, so the list starts empty in each test.
	 */
	private final List<String> closed = new ArrayList<String>();

	@Test
	public void assetPopUpsShowTheirBannerOpenItsLinkAndClose() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AlvirixPopUpDialog popUp = new AlvirixPopUpDialog(activity) {
			public void onCloseButtonPressed() {
				closed.add("popup");
			}
		};
		popUp.show();
		ImageView banner = field(popUp, "banner");
		assertNotNull(banner.getDrawable());
		banner.performClick();
		// The pop-up shows one of several banners, and iBanner says which one. The expected link
		// is the pop-up promo link with that index appended, so index 2 expects the link ending in
		// popup2.
		int index = field(popUp, "iBanner");
		// This takes the pop-up's launch off the queue, so the full-screen check below reads only
		// its own intent.
		assertEquals("http://promo.example/popup" + index, shadowOf(activity).getNextStartedActivity().getDataString());
		((ImageView) field(popUp, "closeButton")).performClick();
		assertFalse(popUp.isShowing());

		AlvirixFullScreenDialog full = new AlvirixFullScreenDialog(activity) {
			public void onCloseButtonPressed() {
				closed.add("full");
			}
		};
		full.show();
		banner = field(full, "banner");
		assertNotNull(banner.getDrawable());
		banner.performClick();
		// Unlike the pop-up, the full-screen dialog has one fixed link with no index.
		assertEquals("http://promo.example/full", shadowOf(activity).getNextStartedActivity().getDataString());
		((ImageView) field(full, "closeButton")).performClick();
		assertFalse(full.isShowing());
		// The order shows each close button reached its own override exactly once: first the
		// pop-up's, then the full-screen dialog's.
		assertEquals("[popup, full]", closed.toString());
	}

	@Test
	public void overlaysShowOverTheirParentAndCloseOnBack() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		activity.setContentView(parent);

		// CustomLayoutDialog is given no parent. The test expects show to attach it to the
		// window's decor view; the second overlay instead takes an explicit parent.
		CustomLayoutDialog dialog = new CustomLayoutDialog(activity);
		TextView content = new TextView(activity);
		dialog.setContentView(content);
		dialog.show();
		assertSame(activity.getWindow().getDecorView(), dialog.getParent());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		// The back key is sent to the content view, not to the overlay. The test requires that
		// this alone finishes the overlay and detaches it, leaving its parent null.
		content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isFinished());
		assertEquals(null, dialog.getParent());

		CustomLayoutView view = new CustomLayoutView(activity, parent);
		TextView inner = new TextView(activity);
		view.setContentView(inner);
		view.show();
		// This overlay hangs under the FrameLayout it was given, not under the decor view.
		assertSame(parent, view.getParent());
		inner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(view.isFinished());
		assertEquals(null, view.getParent());
	}

	@Test
	public void progressIsADialogForAnActivityAndAnOverlayOtherwise() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Built with an Activity context, the handler is expected to keep an AlvirixProgressDialog
		// in progressDialog.
		ProgressDialogHandler forActivity = new ProgressDialogHandler(activity);
		forActivity.setTitle("Đang tải...");
		forActivity.show();
		assertTrue(forActivity.isShowing());
		assertTrue(field(forActivity, "progressDialog") instanceof AlvirixProgressDialog);
		// After forceDismiss, isShowing must be false right away, with no looper time passed.
		forActivity.forceDismiss();
		assertFalse(forActivity.isShowing());

		FrameLayout parent = new FrameLayout(activity);
		activity.setContentView(parent);
		// app is the application context, not an Activity. For it the handler is expected to use
		// an AlvirixProgressView added to the parent given by setParentView, which is called
		// before show.
		ProgressDialogHandler forOther = new ProgressDialogHandler(app);
		forOther.setParentView(parent);
		forOther.show();
		Object view = field(forOther, "progressDialog");
		assertTrue(view instanceof AlvirixProgressView);
		assertSame(parent, ((View) view).getParent());
		assertTrue(forOther.isShowing());
	}

	@Test
	public void partnerSplashShowsLogoAndEndsEarlyOnATap() throws Exception {
		// The bundle is kept and edited later, so the first splash runs without the partner-logo
		// flag and the second with it.
		Bundle meta = metaData();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Four seconds of main-looper time let the splash timer run out. With the logo off, only
		// finished is reported and never started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("with the logo off", "[finished]", splash.events.toString());

		meta.putBoolean("util.param.show_partner_logo", true);
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ImageView logo = field(splash, "imvLogo");
		assertNotNull(logo.getDrawable());
		ImageView background = field(splash, "imvBackground");
		// The logo splash paints its background with this exact opaque colour.
		assertEquals(0xFF123456, ((ColorDrawable) background.getBackground()).getColor());
		((View) field(splash, "mainLayout")).performClick();
		assertEquals("[started, finished]", splash.events.toString());
		// Running past the timeout afterwards must not add a second finished, so the pending timer
		// has no effect once the tap has ended the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("[started, finished]", splash.events.toString());
	}
}

/*
 * All test classes here extend this base. Before each test it starts a fresh server over a new
 * temporary folder and resets static SDK state, so nothing carries over from one test to the next.
 * Tests then fill meta-data and served files, drive the SDK, and call waitFor or settle so that
 * background threads and main-looper work finish before they assert. field and find reach state
 * and views that the SDK does not expose.
 */
package vn.alvirix.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

/**
 * Starts the stand-in ad server on a free port with data the test writes, routes the SDK's
 * unchanged URLs to it, and clears the SDK's singletons between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected AdServer server;
	protected File data;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		data = Files.createTempDirectory("ad-data").toFile();
		// Port 0 lets the system pick a free port. useAsProxy runs after construction so the proxy
		// properties name the port that was actually bound. The keystore path comes from a system
		// property and is needed for https.
		server = new AdServer(data, 0, System.getProperty("stub.keystore")).useAsProxy();
		String[][] singletons = { { "vn.alvirix.util.Utils", "preferenceManager" },
				{ "vn.alvirix.util.ads.utils.offline.ListBannerManager", "listBannerManager" },
				{ "vn.alvirix.util.ads.utils.offline.imageloader.ImageHandler", "imageHandler" },
				{ "vn.alvirix.util.offers.localpreference.LocalPreferenceManager", "instant" },
				{ "vn.alvirix.util.offers.OfferManager", "offerManager" },
				{ "vn.alvirix.util.ads.video.VideoAdManager", "videoAdManager" },
				{ "vn.alvirix.util.ads.video.AlvirixVideoAd", "alvirixVideoAd" } };
		// These static flags outlive a test just as the singletons do, so they are reset here too.
		vn.alvirix.util.ads.AlvirixAdView.is_full_screen = 0;
		vn.alvirix.util.ads.AlvirixAdView.isclicked = false;
		for (String[] s : singletons) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			// The owner is null because these are static fields.
			f.set(null, null);
		}
	}

	@After
	public void stopServer() throws Exception {
		// Closing ends the accept loop. The proxy properties stay set until the next test's
		// useAsProxy replaces them.
		server.close();
	}

	/** The application's manifest meta-data, empty until the test fills it. */
	protected Bundle metaData() {
		Bundle meta = new Bundle();
		// The bundle is set on the shadow's stored package info, so later meta-data reads see this
		// same object and puts made after this call still count.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		return meta;
	}

	/** Writes the stand-in's answer for host and path. */
	protected void serve(String host, String path, byte[] content) throws Exception {
		// This is the data/HOST/PATH layout the server reads, with path relative, as in
		// index/update-install.
		File f = new File(new File(data, host), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content);
	}

	protected void serve(String host, String path, String content) throws Exception {
		serve(host, path, content.getBytes("UTF-8"));
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle after the condition holds runs the callbacks that its last step queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A private field of the SDK, read as the host cannot. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) throws Exception {
		// Walks up the superclasses until the field is found. If none declares it, the last
		// NoSuchFieldException is rethrown.
		Class<?> c = owner.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null)
					throw e;
			}
		}
	}

	/** The first view of that type under v (with that text, for a text view), depth first. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(View v, Class<T> type, String... text) {
		// Passing text casts a matching view to TextView, so text is only meant for text-view
		// types, and only text[0] is compared.
		if (type.isInstance(v) && (text.length == 0 || ((TextView) v).getText().toString().equals(text[0])))
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Runs background tasks and the main looper for a while. */
	protected void settle() throws Exception {
		// About half a second in all, 25 rounds of idling and a 20 ms sleep, for work that has no
		// condition to wait on.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}

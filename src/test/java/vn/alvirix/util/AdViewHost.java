/*
 * render waits until the view's WebView loads an http or https URL, requests that URL once so the
 * test server records it, and then reports the page as finished. As the listener, the class logs
 * each callback into events as a short string that tests compare.
 */
package vn.alvirix.util;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import vn.alvirix.util.ads.AdEventInterface;
import vn.alvirix.util.ads.AlvirixAdView;

/** Plays the WebView renderer's part for an ad view and records the view's events. */
public abstract class AdViewHost extends StandInTest implements AdEventInterface {
	protected final List<String> events = new ArrayList<String>();

	protected static WebView webOf(AlvirixAdView view) throws Exception {
		// mAdView is private, so it is read through reflection.
		Field f = AlvirixAdView.class.getDeclaredField("mAdView");
		f.setAccessible(true);
		return (WebView) f.get(view);
	}

	/** Waits for the view to load its ad page, fetches it as a renderer would and finishes it. */
	protected String render(AlvirixAdView view) throws Exception {
		final WebView web = webOf(view);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null
				&& shadowOf(web).getLastLoadedUrl().startsWith("http"));
		String url = shadowOf(web).getLastLoadedUrl();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Reading the response code is what sends the request.
		conn.getResponseCode();
		conn.disconnect();
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		settle();
		return url;
	}

	@Override
	public void onAdViewLoaded() {
		events.add("loaded");
	}

	@Override
	public void onAdViewClose() {
		events.add("close");
	}

	@Override
	public void onLoadAdError(ErrorCode error) {
		// The suffix marks a callback that arrives off the main thread, so an assertion on the
		// plain string fails in that case.
		events.add("error " + error + (android.os.Looper.myLooper() == android.os.Looper.getMainLooper() ? "" : " off the UI thread"));
	}
}

/*
 * Prints, rather than asserts, what a game sees on start. It swaps the inherited server for one
 * serving the example data, launches AlvirixAdsLauncher, lets render finish the ad view's page,
 * then prints the requested ad page, the visible view tree and what pressing the launcher's button
 * starts. Each print step depends on the one before: the ad request exists only after render, and
 * the button press is made last so the tree is printed as first shown.
 */
package vn.alvirix.util;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import adserver.AdServer;
import vn.alvirix.util.ads.AlvirixAdView;
import vn.alvirix.util.ads.AlvirixAdsLauncher;

/**
 * The README's start: the stand-in ad server with the example data, and AlvirixAdsLauncher as a
 * game starts it. Only the host's part is played here: the WebView renderer finishing the page.
 */
public class LauncherExample extends AdViewHost {

	@Test
	public void run() throws Exception {
		// The inherited server is closed before it is replaced, so two servers are never open at
		// once. Port 0 lets a free port be chosen, which getPort then reports.
		server.close();
		server = new AdServer(new File("src/test/example"), 0, System.getProperty("stub.keystore")).useAsProxy();
		System.out.println("Stand-in ad server on 127.0.0.1:" + server.getPort());

		AlvirixAdsLauncher launcher = Robolectric.buildActivity(AlvirixAdsLauncher.class).setup().get();
		AlvirixAdView adView = find(launcher.getWindow().getDecorView(), AlvirixAdView.class);
		render(adView);
		// get(0) throws if the ad page was never requested, so this line also checks that render
		// caused the request.
		System.out.println("Ad page requested: " + server.requests("/widget-ad").get(0));
		System.out.println("Screen of " + launcher.getClass().getSimpleName() + ":");
		print(launcher.getWindow().getDecorView(), "  ");
		System.out.println("Ad view " + (adView.isShown() ? "shown" : "hidden"));

		// The first Button in the tree is taken as the launcher's enter button.
		Button enter = find(launcher.getWindow().getDecorView(), Button.class);
		enter.performClick();
		// The started intent must name an explicit component, or getComponent returns null and
		// this line throws.
		System.out.println("Pressed \"" + enter.getText() + "\": entered "
				+ shadowOf(launcher).getNextStartedActivity().getComponent().getClassName()
				+ (launcher.isFinishing() ? ", launcher finished" : ""));
		System.out.flush();
	}

	/**
	 * Walks the tree depth first. A view that is not VISIBLE is skipped together with all its
	 * children. Only buttons, ad views with their laid-out size, and WebViews with their last
	 * loaded URL are printed. indent is passed on unchanged, so nesting shows only in the extra
	 * two spaces of the WebView line.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof Button)
			System.out.println(indent + "Button \"" + ((Button) v).getText() + "\"");
		if (v instanceof AlvirixAdView)
			System.out.println(indent + "AlvirixAdView " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof WebView)
			System.out.println(indent + "  WebView showing " + shadowOf((WebView) v).getLastLoadedUrl());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}
}

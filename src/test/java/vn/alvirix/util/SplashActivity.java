/*
 * Logs each splash callback into events in order, so a test can check that started comes before
 * finished.
 */
package vn.alvirix.util;

import java.util.ArrayList;
import java.util.List;

import com.utils.PartnerSplashScreen;

/** The host's splash screen, as a game subclasses it. */
public class SplashActivity extends PartnerSplashScreen {
	final List<String> events = new ArrayList<String>();

	@Override
	public void onSplashStarted() {
		events.add("started");
	}

	@Override
	public void onSplashFinished() {
		events.add("finished");
	}
}

/*
 * Drives the video ad path from fetch to finish. The test class is itself the listener and logs
 * each callback in events. prepare fetches the VAST document served for video/get-adv, and showAd
 * starts VideoActivity; the test then plays the media player's part by calling the player's
 * listeners. Every tracking URL in the served XML leads to the same server, so each ping becomes a
 * recorded request that is found by its path suffix.
 */
package vn.alvirix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.alvirix.util.ads.video.AlvirixShowVideoAdRequest;
import vn.alvirix.util.ads.video.AlvirixVideoAd;
import vn.alvirix.util.ads.video.AlvirixVideoAdListener;
import vn.alvirix.util.ads.video.VideoAdManager;
import vn.alvirix.util.ads.video.data.ads.WrapperAd;
import vn.alvirix.util.ads.video.data.creative.Linear;
import vn.alvirix.util.ads.video.player.VideoActivity;
import vn.alvirix.util.testadsvideo.VideoFragment;

public class VideoTest extends StandInTest implements AlvirixVideoAdListener {
	private final List<String> events = new ArrayList<String>();
	/**
	 * Each tracking URL is T plus the event name, so the start ping is recorded with the path
	 * /start.
	 */
	private static final String T = "http://track.example/";

	/**
	 * Builds one inline ad with a 30-second linear creative, a 5-second skip offset, ten tracking
	 * events, a click-through and one media file. The caller picks the media file's MIME type,
	 * which decides whether the ad is playable.
	 */
	static String inLine(String type) {
		StringBuilder tracking = new StringBuilder();
		for (String e : new String[] { "creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile",
				"complete", "pause", "resume", "skip", "fullscreen" })
			tracking.append("<Tracking event=\"" + e + "\">" + T + e + "</Tracking>");
		return "<VAST version=\"2.0\"><Ad id=\"1\"><Skip>5000</Skip><InLine><AdSystem>Stand-in</AdSystem>"
				+ "<Impression><![CDATA[" + T + "impression]]></Impression><Creatives><Creative id=\"c1\">"
				+ "<Linear skipoffset=\"00:00:05\"><Duration>00:00:30</Duration><TrackingEvents>" + tracking
				+ "</TrackingEvents><VideoClicks><ClickThrough>http://promo.example/video</ClickThrough>"
				+ "<ClickTracking>" + T + "click</ClickTracking></VideoClicks><MediaFiles>"
				+ "<MediaFile delivery=\"progressive\" type=\"" + type + "\" width=\"640\" height=\"360\">"
				+ "http://video.example/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives>"
				+ "</InLine></Ad></VAST>";
	}

	private Activity prepare() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The listener is set before prepare so that its first callback is logged. waitFor returns
		// on the first event of either kind.
		AlvirixVideoAd.getInstance().setVideoAdListener(this);
		AlvirixVideoAd.getInstance().prepare(activity);
		waitFor(() -> !events.isEmpty());
		return activity;
	}

	@Test
	public void inLineAdIsAvailableAndAnAdWithoutPlayableMediaIsNot() throws Exception {
		serve("cpc.adserver.example", "video/get-adv", inLine("video/mp4"));
		prepare();
		assertEquals("[available]", events.toString());
		assertTrue(AlvirixVideoAd.getInstance().isAdAvailable());
		Linear linear = (Linear) VideoAdManager.getInstance().getCurrentAd().getCreatives().get(0);
		// The duration 00:00:30 is parsed to 30000 ms, and the skip offset 00:00:05 to 5000.
		assertEquals(30000, linear.getDuration());
		assertEquals(5000, linear.getSkipoffset());

		events.clear();
		// A webm file is expected to be refused, giving prepare error and no available ad.
		serve("cpc.adserver.example", "video/get-adv", inLine("video/webm"));
		prepare();
		assertEquals("[prepare error]", events.toString());
		assertTrue(!AlvirixVideoAd.getInstance().isAdAvailable());
	}

	@Test
	public void wrapperAdResolvesItsChild() throws Exception {
		// The &amp; in the XML must become a plain & in the child request.
		serve("cpc.adserver.example", "video/get-adv", "<VAST><Ad id=\"2\"><Wrapper><AdSystem>W</AdSystem>"
				+ "<VASTAdTagURI>http://cpc.adserver.example/video/child?pid=12&amp;slot=pre</VASTAdTagURI>"
				+ "<Impression>" + T + "wrapper-impression</Impression></Wrapper></Ad></VAST>");
		serve("cpc.adserver.example", "video/child", inLine("video/3gpp"));
		prepare();
		assertEquals("[available]", events.toString());
		WrapperAd ad = (WrapperAd) VideoAdManager.getInstance().getCurrentAd();
		assertEquals("Stand-in", ad.getChildAd().getAdSystem());
		String query = server.requests("/video/child").get(0).query;
		// The child request keeps the tag's own query first and adds parameters after it,
		// time_stamp among them.
		assertTrue(query, query.startsWith("pid=12&slot=pre&") && query.contains("time_stamp="));
	}

	@Test
	public void playerSendsImpressionStartSkipCompleteAndClickPings() throws Exception {
		serve("cpc.adserver.example", "video/get-adv", inLine("video/mp4"));
		Activity host = prepare();
		AlvirixVideoAd.getInstance().showAd(new AlvirixShowVideoAdRequest());
		// showAd starts VideoActivity from the host activity.
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());

		VideoActivity player = play(started);
		// Once the player is ready, impression, start and creativeView are each pinged once.
		waitFor(() -> server.requests("/impression").size() == 1 && server.requests("/start").size() == 1
				&& server.requests("/creativeView").size() == 1);
		assertTrue(events.contains("started"));
		// A progress update past three marks reports each of them.
		player.updateVideoProgress(0.8f);
		waitFor(() -> server.requests("/firstQuartile").size() == 1 && server.requests("/midpoint").size() == 1
				&& server.requests("/thirdQuartile").size() == 1);
		// A VideoFragment added to the host is expected to play the same media URI.
		VideoFragment fragment = new VideoFragment();
		host.getFragmentManager().beginTransaction().add(fragment, "ad").commitNow();
		VideoView inFragment = find(fragment.getView(), VideoView.class);
		assertEquals("http://video.example/ad.mp4", shadowOf(inFragment).getVideoURIString());
		// Clicking the video's parent is expected to ping click and pause, and to start an
		// activity whose data is the click-through.
		View video = find(player.getWindow().getDecorView(), VideoView.class);
		((View) video.getParent()).performClick();
		waitFor(() -> server.requests("/click").size() == 1 && server.requests("/pause").size() == 1);
		assertEquals("http://promo.example/video", shadowOf(player).getNextStartedActivity().getDataString());
		// Completion from the media player must ping complete, finish the player and end with the
		// finished callback.
		shadowOf((VideoView) video).getOnCompletionListener().onCompletion(null);
		waitFor(() -> server.requests("/complete").size() == 1);
		assertTrue(player.isFinishing());
		assertEquals("finished", events.get(events.size() - 1));

		events.clear();
		// A second prepare loads the ad again for the skip run.
		prepare();
		AlvirixVideoAd.getInstance().showAd(new AlvirixShowVideoAdRequest());
		player = play(shadowOf(host).getNextStartedActivity());
		// The skip control is found by its label text.
		View skip = find(player.getWindow().getDecorView(), android.widget.TextView.class, "Bỏ qua");
		skip.performClick();
		waitFor(() -> server.requests("/skip").size() == 1);
		assertTrue(player.isFinishing());
		// Neither run is expected to send a fullscreen ping.
		assertEquals(0, server.requests("/fullscreen").size());
	}

	/** Starts the player as Android would and plays the media player's part: the video is ready. */
	private VideoActivity play(Intent intent) throws Exception {
		VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		VideoView video = find(player.getWindow().getDecorView(), VideoView.class);
		assertEquals("http://video.example/ad.mp4", shadowOf(video).getVideoURIString());
		// The test calls the prepared listener itself, with a null player, to make the video
		// ready.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		return player;
	}

	@Override
	public void onPrepareError() {
		events.add("prepare error");
	}

	@Override
	public void onAdAvailable() {
		events.add("available");
	}

	@Override
	public void onAdStarted() {
		events.add("started");
	}

	@Override
	public void onAdFinished() {
		events.add("finished");
	}
}

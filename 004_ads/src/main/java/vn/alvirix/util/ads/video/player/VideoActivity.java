/*
 * Full-screen landscape activity that plays the current ad from VideoAdManager and turns player
 * callbacks into ad tracking events. onCreate builds the player view, registers itself as its
 * event listener, and loads a supported media file, or reports an error and finishes. Once
 * prepared with no progress yet, openVideo records an impression and starts playback. Progress
 * callbacks send quartile events, and completion or skip closes the activity. finish counts the ad
 * as shown only if it started, and tells the app's listener.
 */
package vn.alvirix.util.ads.video.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import vn.alvirix.util.ads.video.AlvirixVideoAd;
import vn.alvirix.util.ads.video.AlvirixVideoAdListener;
import vn.alvirix.util.ads.video.FinishBanner;
import vn.alvirix.util.ads.video.VideoAdManager;
import vn.alvirix.util.ads.video.data.MediaFile;
import vn.alvirix.util.ads.video.data.TrackingEvent;
import vn.alvirix.util.ads.video.data.ads.VideoAd;

/**
 * Default application video activity
 * 
 */
public class VideoActivity extends Activity implements VideoEventListener {

	AlvirixVideoPlayerView videoView;
	FinishBanner finishBanner;
	RelativeLayout rootLayout;
	private MediaFile supportedMedia;
	private VideoAd ad;
	/**
	 * Last reported played fraction, 0 to 1; stays 0 until the first progress report. It decides
	 * whether prepare opens the video and whether a resume is tracked.
	 */
	private float currentProgress;
	/**
	 * Set by onVideoStart; finish calls adShown only when it is true.
	 */
	private boolean played;
	private AlvirixVideoAdListener videoAdListener;

	/**
	 * Opens the video only while no progress has been reported, so a later prepare does not record
	 * a second impression or restart the ad.
	 */
	private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (currentProgress == 0) {
				openVideo();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(layoutParams);
		rootLayout.setBackgroundColor(Color.BLACK);

		videoView = new AlvirixVideoPlayerView(this);

		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		rootLayout.addView(videoView, viewParams);

		setContentView(rootLayout);

		finishBanner = new FinishBanner(this);
		// Read once; every tracking call in this activity goes to this ad.
		ad = VideoAdManager.getInstance().getCurrentAd();

		videoView.setOnPreparedListener(onPreparedListener);
		videoView.setVideoEventListener(this);

		played = false;
		videoAdListener = AlvirixVideoAd.getInstance().getVideoAdListener();

		supportedMedia = VideoAdManager.getInstance()
				.getSupportedMedia(ad);
		// Without a playable file, the ad gets onError and the activity closes. played is still
		// false, so adShown is skipped but onAdFinished still fires.
		if (supportedMedia != null) {
			videoView.setVideo(supportedMedia);
		} else {
			ad.onError();
			finish();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		videoView.onResume();
	}

	private void openVideo() {

		// pause current playing player music
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		sendBroadcast(i);

		ad.onImpress();

		currentProgress = 0;
		videoView.start();
		if (videoAdListener != null)
			videoAdListener.onAdStarted();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored until the player has reported completion.
		if (videoView.isFinished())
			finish();
	}

	@Override
	public void updateVideoProgress(float percent) {
		// Every quartile crossed is reported, so a jump from 0.2 to 0.6 reports the first
		// quartile and the midpoint.
		if (currentProgress < 0.25 && percent >= 0.25) {
			ad.trackEvent(TrackingEvent.Event.FIRST_QUARTILE);
		}
		if (currentProgress < 0.5 && percent >= 0.5) {
			ad.trackEvent(TrackingEvent.Event.MID_POINT);
		}
		if (currentProgress < 0.75 && percent >= 0.75) {
			ad.trackEvent(TrackingEvent.Event.THIRD_QUARTILE);
		}
		// Saved for the next comparison, so each quartile fires once: 0.24 then 0.26 sends
		// FIRST_QUARTILE, and later values above 0.25 do not send it again.
		currentProgress = percent;
	}

	@Override
	public void onVideoStart() {
		ad.trackEvent(TrackingEvent.Event.CREATIVE_VIEW);
		ad.trackEvent(TrackingEvent.Event.START);
		played = true;
	}

	@Override
	public void onVideoPause() {
		ad.trackEvent(TrackingEvent.Event.PAUSE);
	}

	@Override
	public void onVideoResume() {
		// No RESUME is tracked before any progress, so resuming ahead of the first frames sends
		// nothing.
		if (currentProgress > 0)
			ad.trackEvent(TrackingEvent.Event.RESUME);
	}

	@Override
	public void onVideoFinish() {
		ad.trackEvent(TrackingEvent.Event.COMPLETE);
		finish();
	}

	@Override
	public void onVideoSoundStateChange(boolean mute) {
	}

	@Override
	public void onVideoClosed() {
	}

	@Override
	public void onVideoClicked() {
		// Opens the click-through link only when it is non-empty; the ad's click handler runs
		// either way. The player has already paused itself.
		String url = supportedMedia.getLinear().getVideoClicks()
				.getClickThroughUrl();
		if (url != null && !url.equals("")) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		}
		ad.onVideoClicked();
	}

	@Override
	public void onSkipped() {
		ad.trackEvent(TrackingEvent.Event.SKIP);
		finish();
	}

	@Override
	public void finish() {
		// Runs for skip, completion, back after completion, and missing media alike.
		super.finish();
		if (played)
			VideoAdManager.getInstance().adShown();
		if (videoAdListener != null)
			videoAdListener.onAdFinished();
	}
}

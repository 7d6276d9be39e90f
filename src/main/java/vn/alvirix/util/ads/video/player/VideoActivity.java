/*
 * Plays the current video ad full screen and reports its playback to the ad and to the app's
 * listener. onCreate builds the layout, takes the ad and its supported media from VideoAdManager,
 * and starts a ten-second watchdog thread. When the player is prepared and no progress has been
 * recorded, openVideo starts playback. The player's VideoEventListener callbacks then record
 * tracking events and close the activity. finish reports the ad as shown only if playback started,
 * and it always notifies the listener.
 */
package vn.alvirix.util.ads.video.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import vn.alvirix.util.ads.video.AlvirixVideoAd;
import vn.alvirix.util.ads.video.AlvirixVideoAdListener;
import vn.alvirix.util.ads.video.FinishBanner;
import vn.alvirix.util.ads.video.VideoAdManager;
import vn.alvirix.util.ads.video.data.MediaFile;
import vn.alvirix.util.ads.video.data.TrackingEvent.Event;
import vn.alvirix.util.ads.video.data.ads.VideoAd;

public class VideoActivity extends Activity implements VideoEventListener {
    AlvirixVideoPlayerView videoView;
    RelativeLayout rootLayout;
    FinishBanner finishBanner;
    Handler handler;
    private VideoAd ad;
    private MediaFile supportedMedia;
    static boolean isPlaying=false;
    /**
     * Last progress fraction reported by the player. Zero means nothing has been reported yet. It
     * is used to detect quartile crossings and to tell a resume from the first start.
     */
    private float currentProgress;
    private AlvirixVideoAdListener videoAdListener;
    /**
     * Set only in onVideoStart, and read by finish to decide whether to call adShown.
     */
    private boolean played;

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {

            // A prepare that arrives after progress has been reported does not open the video
            // again, so the impression and onAdStarted are not repeated.
            if (currentProgress == 0) {
                openVideo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Locks the orientation to the display's axis at launch. Rotation 90 or 270 gives
        // landscape; 0 or 180 gives portrait.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setBackgroundColor(Color.BLACK);

        videoView = new AlvirixVideoPlayerView(this);
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(videoView, viewParams);

        setContentView(rootLayout);

        finishBanner = new FinishBanner(this);
        ad = VideoAdManager.getInstance().getCurrentAd();
        videoView.setVideoEventListener(this);
        videoView.setOnPreparedListener(onPreparedListener);

        played = false;

        videoAdListener = AlvirixVideoAd.getInstance().getVideoAdListener();
        // A null result means the ad has no playable media, which is handled below.
        supportedMedia = VideoAdManager.getInstance().getSupportedMedia(ad);
        // Runs on the thread that created it and receives the ticks posted by getTimeout. Only the
        // tick with arg1 equal to 10 is acted on.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // give up if the video is still not playing after the timeout and the ad has not ended
                if(msg.arg1==10&& !isFinishing()&& !AlvirixVideoPlayerView.checkIsPlayingVideo()){
                    if (videoAdListener != null) {
                        videoAdListener.onPrepareError();
                    }
                    finish();
                }
            }
        };
        if(handler!=null){
            getTimeout();
        }
        if (supportedMedia != null) {
            videoView.setVideo(supportedMedia);
        } else { // no supported media found
            // With no media to play, the error is reported to the ad and the activity closes
            // before anything starts.
            ad.onError();
            finish();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
            videoView.onResume();
    }
    /**
     * Sends a pause command broadcast for music playback, then records the impression, resets
     * progress and starts the view.
     */
    private void openVideo() {

        Intent i = new Intent("com.android.music.musicservicecommand");

        i.putExtra("command", "pause");

        sendBroadcast(i);
        ad.onImpress();
        currentProgress = 0;
        videoView.start();
        if (videoAdListener != null) {
            videoAdListener.onAdStarted();
        }
    }
    /**
     * A background thread sleeps one second ten times. After each sleep it posts the tick count (1
     * to 10) and the current progress. If a sleep is interrupted, that tick is not counted and the
     * loop waits again, so the last tick can come later than ten seconds.
     */
    public void getTimeout(){
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                int i=0;
                while(i<10){
                    try {
                        Thread.sleep(1000);
                        i++;
                        if(handler!=null){
                            Message m=handler.obtainMessage();
                            m.arg1=i;
                            m.arg2=videoView.getCurrentProgress();
                            handler.sendMessage(m);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        t.start();
    }
    /**
     * super is not called, so back does nothing until the view reports that the video has
     * finished.
     */
    @Override
    public void onBackPressed() {
        // user cannot cancel finishing video

        if (videoView.isFinished()) {
            finish();
        }
    }

    @Override
    public void updateVideoProgress(float percent) {
        // percent is a fraction of the video. Each quartile event fires when progress first
        // crosses its mark, for example from 0.24 to 0.26 for FIRST_QUARTILE. One call reports
        // every mark it crosses.
        if ((currentProgress < 0.25) && (percent >= 0.25)) {
            ad.trackEvent(Event.FIRST_QUARTILE);
        }
        if ((currentProgress < 0.5) && (percent >= 0.5)) {
            ad.trackEvent(Event.MID_POINT);
        }
        if ((currentProgress < 0.75) && (percent >= 0.75)) {
            ad.trackEvent(Event.THIRD_QUARTILE);
        }
        // Stored so the next call checks for crossings from this point only.
        currentProgress = percent;
    }

    @Override
    public void onVideoStart() {
        ad.trackEvent(Event.CREATIVE_VIEW);
        ad.trackEvent(Event.START);

        played = true;

    }

    @Override
    public void onVideoPause() {
        ad.trackEvent(Event.PAUSE);

    }

    @Override
    public void onVideoResume() {
        // RESUME is tracked only after some progress, so resuming before any progress is not
        // reported.
        if (currentProgress > 0) {
            ad.trackEvent(Event.RESUME);
        }
    }

    @Override
    public void onVideoFinish() {
        // COMPLETE is recorded before the activity closes.
        ad.trackEvent(Event.COMPLETE);
        finish();
    }

    @Override
    public void onVideoSoundStateChange(boolean status) {

    }

    @Override
    public void onVideoClosed() {

    }

    @Override
    public void onVideoClicked() {
        // Reads the click-through URL from the media's linear part and its video clicks.
        String clickThroughUrl = supportedMedia.getLinear()
                .getVideoClicks().getClickThroughUrl();

        // A null or empty URL opens no browser, but the click is still reported to the ad below.
        if (clickThroughUrl != null && !clickThroughUrl.equals("")) {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(clickThroughUrl));
            startActivity(i);
        }
        ad.onVideoClicked();
    }

    @Override
    public void onSkipped() {
        ad.trackEvent(Event.SKIP);
        finish();
    }

    @Override
    public void finish() {
        // Every call notifies onAdFinished, whether or not the video played. Through onError, the
        // listener gets onAdFinished before onPrepareError.
        super.finish();
        if (played) {
            VideoAdManager.getInstance().adShown();
        }
        if (videoAdListener != null) {
            videoAdListener.onAdFinished();
        }
    }

    @Override
    public void onError() {
        // The activity is closed first, then the error is reported to the ad and the listener.
        finish();
        ad.onError();
        if (videoAdListener != null) {
            videoAdListener.onPrepareError();
        }
    }

}

/*
 * Builds a black full-screen layout holding a player view, looks up the current ad and its
 * supported media from the ad manager, and sets that media on the view. When the player reports it
 * is prepared, openVideo pauses other music, records the impression, starts playback and notifies
 * the app's listener if one is set. getTimeout runs a background countdown that posts one message
 * per second to the handler field.
 */
package vn.alvirix.util.testadsvideo;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import vn.alvirix.util.ads.video.AlvirixVideoAdListener;
import vn.alvirix.util.ads.video.FinishBanner;
import vn.alvirix.util.ads.video.VideoAdManager;
import vn.alvirix.util.ads.video.data.MediaFile;
import vn.alvirix.util.ads.video.data.ads.VideoAd;
import vn.alvirix.util.ads.video.player.AlvirixVideoPlayerView;

/**
 * Mirrors VideoActivity's playback state inside a fragment.
 */
public class VideoFragment extends Fragment {
    AlvirixVideoPlayerView videoView;
    RelativeLayout rootLayout;
    FinishBanner finishBanner;
    Handler handler;
    private VideoAd ad;
    private MediaFile supportedMedia;
    static boolean isPlaying=false;
    private float currentProgress;
    private AlvirixVideoAdListener videoAdListener;
    private boolean played;

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {

            // Starts only on the first prepare, while no progress has been recorded.
            if (currentProgress == 0) {
                openVideo();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // A Fragment is not a Context, so the host activity is used to build the views and, later,
        // to send the broadcast.
        rootLayout = new RelativeLayout(getActivity());
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setBackgroundColor(Color.BLACK);

        videoView = new AlvirixVideoPlayerView(getActivity());
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(videoView, viewParams);

        ad = VideoAdManager.getInstance().getCurrentAd();
        supportedMedia = VideoAdManager.getInstance().getSupportedMedia(ad);
        // The prepare listener is registered before setVideo, so it is already in place when
        // preparing begins.
        videoView.setOnPreparedListener(onPreparedListener);
        // With no supported media, the empty black layout is still returned and no video is set.
        if (supportedMedia != null) {
            videoView.setVideo(supportedMedia);
        }
        return rootLayout;
    }
    private void openVideo() {

        // Asks a music player to pause before the ad plays.
        Intent i = new Intent("com.android.music.musicservicecommand");

        i.putExtra("command", "pause");


        getActivity().sendBroadcast(i);
        // The impression is recorded before playback starts. Resetting progress to 0 keeps the
        // prepare check true for this first start.
        ad.onImpress();
        currentProgress = 0;
        videoView.start();
        if (videoAdListener != null) {
            videoAdListener.onAdStarted();
        }
    }
    public void getTimeout(){
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends one message per second for ten seconds, with arg1 from 1 to 10 and arg2
                // holding current progress. Nothing is sent while handler is null.
                int i=0;
                while(i<10){
                    try {
                        // The sleep comes before the send, so the first message arrives after
                        // about one second and the tenth after about ten.
                        Thread.sleep(1000);
                        i++;
                        if(handler!=null){
                            Message m=handler.obtainMessage();
                            m.arg1=i;
                            // The progress is read on this worker thread, not on the handler's
                            // thread.
                            m.arg2=videoView.getCurrentProgress();
                            handler.sendMessage(m);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt skips i++, so the loop sleeps again and still posts exactly
                        // ten messages.
                        e.printStackTrace();
                    }
                }
            }
        });
        // Each call starts a new thread, so calling it twice runs two separate countdowns.
        t.start();
    }
}

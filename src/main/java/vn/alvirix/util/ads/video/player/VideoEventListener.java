/*
 * Callbacks a video player view sends to its host about playback, progress, clicks and errors.
 */
package vn.alvirix.util.ads.video.player;

public interface VideoEventListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoFinish();

    void onVideoClosed();

    void onVideoClicked();

    void onSkipped();

    void onVideoSoundStateChange(boolean status);

    void updateVideoProgress(float percent);

    void onError();
}

/*
 * Callbacks a player view uses to report playback, user actions and progress, given as played
 * fraction 0 to 1.
 */
package vn.alvirix.util.ads.video.player;

/**
 * Video event interface
 * 
 */
public interface VideoEventListener {
	public void onVideoStart();

	public void onVideoPause();

	public void onVideoResume();

	public void onVideoFinish();

	public void onVideoClosed();

	public void onVideoClicked();

	public void onSkipped();

	public void onVideoSoundStateChange(boolean mute);

	public void updateVideoProgress(float percent);
}

/*
 * Wraps a VideoView in a layout with a countdown ring, a hidden skip button and a loading spinner,
 * and reports playback to a VideoEventListener. setVideo shows the spinner and loads the media
 * URI. When the player is prepared, the registered OnPreparedListener is told, and start() hides
 * the spinner and begins playback. While playing, TimeView redraws itself every 200 ms through
 * mHandler: it reports progress, draws the seconds left and a shrinking arc, and shows the skip
 * button after the skip offset. A tap while playing pauses the video, and completion sets the
 * finished flag.
 */
package vn.alvirix.util.ads.video.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import vn.alvirix.util.ads.video.VideoAdManager;
import vn.alvirix.util.ads.video.data.MediaFile;

/**
 * Default application video player container
 * 
 */
public class AlvirixVideoPlayerView extends RelativeLayout implements
		OnCompletionListener, OnPreparedListener {
	VideoView videoView;
	TimeView timeView;
	Button btnSkip;
	ProgressBar progressBar;
	/**
	 * Set by setVideo; until then TimeView draws nothing and its redraw loop never starts.
	 */
	private MediaFile mediaFile;
	private VideoActivity activity;
	private OnPreparedListener onPreparedListener;
	private VideoEventListener videoEventListener;
	/**
	 * True only between onCompletion and the next start(); read through isFinished.
	 */
	private boolean videoFinished;
	private static final int MSG_INVALIDATE = 1;
	private static final int REFRESH_UI_INTERVAL = 200;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view, so
	 * timeView.invalidate runs on that thread; onDraw posts MSG_INVALIDATE to keep the redraw loop
	 * going.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_INVALIDATE:
				timeView.invalidate();
				break;
			default:
				break;
			}

		}
	};

	public AlvirixVideoPlayerView(VideoActivity context) {

		super(context);
		activity = context;

		// pause records the position in currentPos, and start seeks back to it when the player
		// reports 0 while a position is saved. start also invalidates timeView because onDraw only
		// reschedules itself while playing, so the loop has stopped after any pause.
		videoView = new VideoView(context) {
			@Override
			public void pause() {
				currentPos = getCurrentPosition();
				super.pause();
			}

			@Override
			public void start() {
				if (currentPos > 0 && getCurrentPosition() == 0)
					seekTo(currentPos);
				super.start();
				timeView.invalidate();
			}
		};

		// Both callbacks come back to this class: onCompletion sets the finished flag and
		// onPrepared forwards to the external listener.
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);

		// Fill the same bounds of our container.
		LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(videoView, viewParams);

		// Setup the timer bar
		timeView = new TimeView(context);
		viewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		viewParams.addRule(ALIGN_PARENT_LEFT);
		viewParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(timeView, viewParams);

		// Setup the skip button
		btnSkip = new Button(context);
		btnSkip.setText("Bỏ qua");
		btnSkip.setTextColor(Color.WHITE);
		btnSkip.setShadowLayer(2, 2, 2, Color.BLACK);
		// setBackground exists only from API 16; the older call is used below that. A null
		// background leaves just the shadowed text.
		if (Build.VERSION.SDK_INT < 16) {
			btnSkip.setBackgroundDrawable(null);
		} else {
			btnSkip.setBackground(null);
		}
		viewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		viewParams.addRule(ALIGN_PARENT_RIGHT);
		viewParams.addRule(ALIGN_PARENT_TOP);
		addView(btnSkip, viewParams);
		// Stays hidden until TimeView passes the ad's skip offset.
		btnSkip.setVisibility(View.GONE);

		// Setup the loading progress bar
		progressBar = new ProgressBar(context);
		viewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(progressBar, viewParams);
		progressBar.setVisibility(View.GONE);

		videoFinished = false;

		// A tap acts only while the video is playing: it pauses, then reports click and pause. A
		// tap on a paused video does nothing here.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (videoView.isPlaying()) {
					videoView.pause();
					if (videoEventListener != null) {
						videoEventListener.onVideoClicked();
						videoEventListener.onVideoPause();
					}
				}

			}
		});

		btnSkip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				videoEventListener.onSkipped();
			}
		});
	}

	/**
	 * Square countdown overlay that reads the player position on each draw.
	 */
	private class TimeView extends View {

		private int skipOffset;
		private Paint circlePaint;
		private Paint textPaint;
		private float currentAngle;
		private float anglePerSec;
		RectF timerRound = new RectF();
		private boolean firstDraw = true;
		private int elapsedTime;

		public TimeView(Context context) {
			super(context);

			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(20);
			textPaint.setColor(Color.WHITE);
			textPaint.setShadowLayer(2, 0, 0, Color.BLACK);
			textPaint.setTextAlign(Align.CENTER);

			textPaint.setLinearText(true);

			circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setStrokeWidth(2 * getContext().getResources()
					.getDisplayMetrics().density);
			circlePaint.setColor(Color.WHITE);

			Rect bounds = new Rect();
			// Height of the digit glyphs sets the ring size: digits 14 px tall give a 42 px
			// square, inset by the stroke width.
			textPaint.getTextBounds("0123456789", 0, 9, bounds);

			int width = bounds.height() * 3;
			int height = width;

			timerRound.set(circlePaint.getStrokeWidth(),
					circlePaint.getStrokeWidth(), width, height);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Adds twice the stroke width so the stroked ring is not clipped at the view's edges.
			setMeasuredDimension((int) timerRound.width()
					+ (int) (circlePaint.getStrokeWidth() * 2),
					(int) timerRound.height()
							+ (int) (circlePaint.getStrokeWidth() * 2));
		}

		@Override
		protected void onDraw(Canvas canvas) {

			super.onDraw(canvas);

			if (mediaFile == null)
				return;

			elapsedTime = videoView.getCurrentPosition();
			final int timeLeft = (int) (mediaFile.getLinear().getDuration() - elapsedTime);
			// Rounds up to whole seconds: 14001 ms left shows 15, 15000 ms shows 15, 1 ms shows 1.
			final int secsLeft = (timeLeft + 999) / 1000;
			// When paused or finished, nothing is drawn and no redraw is posted, so the ring
			// disappears until start invalidates again.
			if (videoView.isPlaying()) {

				if (videoEventListener != null) {
					// Uses the player's duration for the fraction, while the text and arc use the
					// ad's declared duration.
					videoEventListener.updateVideoProgress((float) elapsedTime
							/ videoView.getDuration());
				}

				// Computed once per view: a 30 s ad gives 12 degrees per second. The skip time is
				// read from the ad that is current at that moment.
				if (firstDraw) {
					anglePerSec = 360.0f / (mediaFile.getLinear()
							.getDuration() / 1000.0f);
					skipOffset = VideoAdManager.getInstance().getCurrentAd()
							.getSkipTime();
					firstDraw = false;
				}

				// A skip offset of 0 or less never shows the button. Otherwise it is compared
				// directly with the position in milliseconds.
				if (skipOffset > 0
						&& videoView.getCurrentPosition() > skipOffset
						&& btnSkip.getVisibility() != View.VISIBLE) {
					btnSkip.setVisibility(View.VISIBLE);
				}

				canvas.drawText(secsLeft + "", timerRound.centerX(),
						(float) (timerRound.centerY() + 1.35 * textPaint
								.getFontMetrics().bottom), textPaint);

				// The arc is proportional to the time left: a 30 s ad at 12 s elapsed sweeps 12 ×
				// 18 = 216 degrees from the top, shrinking to 0 at the end.
				currentAngle = (float) (anglePerSec * (mediaFile.getLinear()
						.getDuration() / 1000.0 - elapsedTime / 1000.0));

				canvas.drawArc(timerRound, 270, currentAngle, false,
						circlePaint);

				// invalidate again 200ms later
				mHandler.sendEmptyMessageDelayed(MSG_INVALIDATE,
						REFRESH_UI_INTERVAL);
			}
		}
	}

	/**
	 * Calls start if pause saved a position or the video is not playing, telling the listener of
	 * the resume before it starts.
	 */
	public void onResume() {
		if (currentPos > 0 || !videoView.isPlaying()) {
			if (videoEventListener != null)
				videoEventListener.onVideoResume();
			videoView.start();
		}
	}

	public void setVideo(MediaFile mediaFile) {
		this.mediaFile = mediaFile;

		progressBar.setVisibility(View.VISIBLE);
		videoView.setVideoURI(Uri.parse(mediaFile.getUrl()));
	}

	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		this.onPreparedListener = onPreparedListener;
	}

	public void setVideoEventListener(VideoEventListener videoEventListener) {
		this.videoEventListener = videoEventListener;
	}

	/**
	 * Clears the finished flag and restarts the TimeView loop before reporting onVideoStart.
	 */
	public void start() {
		progressBar.setVisibility(View.GONE);
		videoFinished = false;
		videoView.start();
		timeView.invalidate();
		if (videoEventListener != null) {
			videoEventListener.onVideoStart();
		}
	}

	/**
	 * Written by the inner VideoView's pause and read by its start and by onResume; 0 means no
	 * position is saved.
	 */
	public int currentPos;

	public boolean isFinished() {
		return videoFinished;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		videoFinished = true;
		if (videoEventListener != null)
			videoEventListener.onVideoFinish();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (onPreparedListener != null) {
			onPreparedListener.onPrepared(mp);
		}
	}

}

/*
 * Shows an ad video inside a VideoActivity, using a VideoView under a black bottom bar. The bar
 * holds a shrinking circular countdown, a skip countdown label and, once a CountDownTimer ends, a
 * skip label. setVideo loads the URL behind a spinner, the prepared event goes to an outside
 * listener, and start begins playback and the skip timer. During playback TimeView reschedules its
 * own redraw every 200 ms via mHandler and reports progress. Clicks, pauses, completion and skips
 * go to the VideoEventListener.
 */
package vn.alvirix.util.ads.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import vn.alvirix.util.ads.video.VideoAdManager;
import vn.alvirix.util.ads.video.data.MediaFile;

public class AlvirixVideoView extends RelativeLayout implements
		OnCompletionListener, OnPreparedListener {

	VideoView videoView;

	TimeView timeView;
	private VideoActivity activity;
	private VideoEventListener videoEventListener;
	private MediaFile mediaFile;
	ProgressBar progressBar;
	Button btnSkip;
	private static boolean videoIsPlaying;
	TextView tvTimeout;
	TextView tvSkip;
	LinearLayout separatorLine;
	private OnPreparedListener onPreparedListener;
	/**
	 * Milliseconds saved when the overridden pause runs; the overridden start seeks back to it.
	 */
	public int currentPos;
	private static final int REFRESH_UI_INTERVAL = 200;// 5 fps
	private static final int MSG_INVALIDATE = 1;

	public AlvirixVideoView(final VideoActivity context) {
		super(context);
		this.activity = context;
		// If a saved position exists and the player reports 0, start seeks back first; e.g. paused
		// at 6000 ms and reset, it resumes at 6000.
		videoView = new VideoView(context) {
			public void pause() {
				currentPos = getCurrentPosition();
				super.pause();
			}

			public void start() {
				if (currentPos > 0 && getCurrentPosition() == 0) {
					seekTo(currentPos);
				}
				super.start();
				// Invalidating restarts TimeView's redraw loop, which only reschedules itself
				// while playing.
				timeView.invalidate();
			}
		};
		convertDpToPixel(40, getContext());
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) this.getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Landscape (90 or 270) centres the video horizontally with a 50 px bottom margin; other
		// rotations centre it vertically.
		int rotation = ((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getRotation();
			// landscape
			if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)){
				viewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				viewParams.bottomMargin = 50;
			} else {
				viewParams.addRule(RelativeLayout.CENTER_VERTICAL);
			}
		this.addView(videoView, viewParams);
		viewParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Added after the video, so it is drawn above it along the bottom edge.
		RelativeLayout bottomBar = new RelativeLayout(context);
		bottomBar.setBackgroundColor(Color.parseColor("#000000"));
		this.addView(bottomBar, viewParams);

		// A 2 px white line on top of the bar, hidden until start.
		viewParams = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		separatorLine = new LinearLayout(context);
		separatorLine.setBackgroundColor(Color.parseColor("#ffffff"));
		separatorLine.setLayoutParams(viewParams);
		bottomBar.addView(separatorLine);
		separatorLine.setVisibility(GONE);
		// timeView
		viewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		viewParams.setMargins(20, 5, 0, 5);
		timeView = new TimeView(context);
		bottomBar.addView(timeView, viewParams);
		// skipVideo
		viewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Placed in this layout at the bottom-right rather than in the bar, and hidden until the
		// skip timer finishes.
		tvSkip = new TextView(context);
		tvSkip.setText("Bỏ qua");
		tvSkip.setTextColor(Color.WHITE);
		tvSkip.setTextSize(20);
		tvSkip.setPadding(20, 35, 20, 5);
		this.addView(tvSkip, viewParams);

		tvSkip.setVisibility(GONE);
		// tvTimeout
		viewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTimeout = new TextView(context);
		tvTimeout.setTextColor(Color.WHITE);
		tvTimeout.setTextSize(18);
		tvTimeout.setBackgroundColor(Color.BLACK);
		bottomBar.addView(tvTimeout, viewParams);
		tvTimeout.setVisibility(GONE);

		// progressBar
		progressBar = new ProgressBar(context);
		// Made visible by setVideo and hidden by start.
		LayoutParams viewParamsProgressbar = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		viewParamsProgressbar.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(progressBar, viewParamsProgressbar);
		progressBar.setVisibility(GONE);

		videoFinished = false;
		videoIsPlaying = false;
		// Only a tap during playback acts: it pauses (saving currentPos), then reports a click and
		// a pause.
		this.setOnClickListener(new View.OnClickListener() {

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

		tvSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared before the listener runs, so checkIsPlayingVideo already reads false
				// inside it.
				videoIsPlaying = false;
				videoEventListener.onSkipped();
			}
		});
	}

	/**
	 * Notifies a resume, then starts through the overridden start, which may seek back to
	 * currentPos.
	 */
	public void onResume() {
		if (currentPos > 0 || !videoView.isPlaying()) {
			if (videoEventListener != null){
				videoEventListener.onVideoResume();
			}
			videoView.start();
		}
	}

	/**
	 * Does not start playback; mediaFile must be non-null, and onPrepared fires once loading
	 * finishes.
	 */
	public void setVideo(MediaFile mediaFile) {
		this.mediaFile = mediaFile;
		progressBar.setVisibility(VISIBLE);
		videoView.setVideoURI(Uri.parse(mediaFile.getUrl()));
	}

	/**
	 * @param onPreparedListener
	 *            the onPreparedListener to set
	 */
	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		this.onPreparedListener = onPreparedListener;
	}

	/**
	 * Returns the VideoView's getDuration value in milliseconds.
	 */
	public int getCurrentProgress() {
		return videoView.getDuration();
	}

	/**
	 * @param videoEventListener
	 *            the videoEventListener to set
	 */
	public void setVideoEventListener(VideoEventListener videoEventListener) {
		this.videoEventListener = videoEventListener;
	}

	/**
	 * Moves the UI from loading to playing and starts the skip timer; each call creates another
	 * CountDownTimer.
	 */
	public void start() {
		progressBar.setVisibility(GONE);
		tvTimeout.setVisibility(VISIBLE);
		separatorLine.setVisibility(VISIBLE);
		// The flag is static, so it is shared by all instances. The constructor, completion and
		// skip clear it.
		videoIsPlaying = true;
		videoFinished = false;
		videoView.start();
		timeView.invalidate();
		if (videoEventListener != null)
			videoEventListener.onVideoStart();

		// Lasts VideoAdManager.tag_skiptime milliseconds with a one-second tick that shows the
		// whole seconds left; when it ends, tvSkip replaces the label.
		new CountDownTimer(VideoAdManager.tag_skiptime, 1000) {

			public void onTick(long millisUntilFinished) {
				tvTimeout.setText("Bỏ qua sau "
						+ formatTime(millisUntilFinished) + " s");
			}

			public void onFinish() {
				tvTimeout.setVisibility(GONE);
				tvSkip.setVisibility(VISIBLE);
			}

		}.start();
	}

	/**
	 * Static, so it can be read without an instance and reflects the last start, completion, skip
	 * or construction.
	 */
	public static boolean checkIsPlayingVideo() {
		return videoIsPlaying;
	}

	private boolean videoFinished;

	/**
	 * Set by onCompletion and cleared by the next start.
	 */
	public boolean isFinished() {
		return videoFinished;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		videoFinished = true;
		videoIsPlaying = false;
		if (videoEventListener != null) {
			videoEventListener.onVideoFinish();
		}
	}

	/**
	 * Only forwards the event; the spinner stays visible until start.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (onPreparedListener != null) {
			onPreparedListener.onPrepared(mp);
		}
	}

	/**
	 * Paints the whole seconds left and a white arc that shrinks clockwise from the top as the
	 * video plays.
	 */
	private class TimeView extends View {

		/**
		 * Gates the one-time computation of anglePerSec and skipOffset on the first draw while
		 * playing.
		 */
		private boolean firstDraw = true;
		private Paint textPaint;
		private Paint circlePaint;
		private float anglePerSec;
		RectF timerRound = new RectF();

		public TimeView(Context context) {
			super(context);
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(20);
			textPaint.setColor(Color.WHITE);
			textPaint.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
			textPaint.setTextAlign(Align.CENTER);
			textPaint.setLinearText(true);
			circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circlePaint.setStyle(Style.STROKE);
			circlePaint.setStrokeWidth(2 * getContext().getResources()
					.getDisplayMetrics().density);
			circlePaint.setColor(Color.WHITE);
			Rect bounds = new Rect();
			// Measures the first nine digit characters (end index 9 is exclusive); three times
			// their height sets the circle's size.
			textPaint.getTextBounds("0123456789", 0, 9, bounds);
			int width = bounds.height() * 3;
			int height = width;
			// Inset by the stroke at the top-left; e.g. density 1.5 gives a 3 px stroke, and a 12
			// px digit height gives 36, so the oval is (3,3,36,36), 33 px across.
			timerRound.set(circlePaint.getStrokeWidth(),
					circlePaint.getStrokeWidth(), width, height);
		}

		/**
		 * Ignores the parent's specs and asks for the oval plus two strokes, here 33 + 6 = 39 px
		 * square.
		 */
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension((int) timerRound.width()
					+ (int) (circlePaint.getStrokeWidth() * 2), (int) timerRound
					.height() + (int) (circlePaint.getStrokeWidth() * 2));
		}

		private float currentAngle;
		private int elapsedTime;
		private int skipOffset;

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (mediaFile != null) {
				// timeLeft comes from the ad's declared duration rather than the player's.
				elapsedTime = videoView.getCurrentPosition();
				int timeLeft = (int) (mediaFile.getLinear().getDuration() - elapsedTime);
				// Rounds up: 29001 ms left shows 30 and 29000 ms shows 29.
				int secsLeft = (timeLeft + 999) / 1000;
				if (videoView.isPlaying()) {
					if (videoEventListener != null){

						// The fraction uses the player's duration, e.g. 7500 / 30000 = 0.25.
						videoEventListener.updateVideoProgress(elapsedTime / (float)videoView.getDuration());
					}
					if (firstDraw) {
						// For a 30000 ms ad this gives 360 / 30 = 12 degrees per second.
						anglePerSec = 360f / (mediaFile.getLinear()
								.getDuration() / 1000f);

						skipOffset = VideoAdManager.getInstance()
								.getCurrentAd().getSkipTime();
						firstDraw = false;
					}

					// Moves the baseline below the centre by 1.35 times the font's bottom metric.
					canvas.drawText(secsLeft + "", timerRound.centerX(),
							(float) (timerRound.centerY() + textPaint
									.getFontMetrics().bottom * 1.35), textPaint);
					// With 7500 ms elapsed the sweep is 12 × (30 − 7.5) = 270 degrees, drawn
					// clockwise from the top (270).
					currentAngle = (float) (anglePerSec * ((mediaFile
							.getLinear().getDuration() / 1000.0) - elapsedTime / 1000.0));
					canvas.drawArc(timerRound, 270, currentAngle, false,
							circlePaint);
					// Rescheduled only while playing, so pause or completion ends the loop until
					// start invalidates again.
					mHandler.sendEmptyMessageDelayed(MSG_INVALIDATE,
							REFRESH_UI_INTERVAL);
				}
			}
		}

	}

	/**
	 * Whole seconds modulo 60, unpadded: 4200 ms gives 4 and 61000 ms gives 1.
	 */
	public String formatTime(long millis) {
		long seconds = millis / 1000;

		seconds = seconds % 60;

		return String.valueOf(seconds);
	}

	/**
	 * Multiplies by densityDpi / 160, e.g. 40 dp at 240 dpi is 60 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}

	// Handler
	private Handler mHandler = new Handler() {
		// Bound to the looper of the thread that built this view; each MSG_INVALIDATE causes one
		// TimeView redraw.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INVALIDATE:
				timeView.invalidate();
				break;
			}
		}
	};

}

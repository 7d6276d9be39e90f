/*
 * Plays an ad video full screen inside an Activity, using a VideoView with a black bottom bar on
 * top of it. The bar holds a circular countdown (TimeView) and a skip countdown label, and a skip
 * label appears when a CountDownTimer runs out. setVideo loads the URL and shows a spinner, the
 * prepared callback is forwarded to an outside listener, and start hides the spinner and starts
 * playback and the skip timer. While playing, TimeView redraws itself every 200 ms through
 * mHandler and reports progress. Clicks, pauses, completion, skips and errors all go to the same
 * VideoEventListener.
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
import android.media.MediaPlayer.OnErrorListener;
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
import android.widget.Toast;
import android.widget.VideoView;

import vn.alvirix.util.ads.video.VideoAdManager;
import vn.alvirix.util.ads.video.data.MediaFile;

public class AlvirixVideoPlayerView extends RelativeLayout implements
		OnCompletionListener, OnPreparedListener {

	VideoView videoView;

	TimeView timeView;
	private Activity activity;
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
	 * Position in milliseconds saved by the overridden pause; the overridden start seeks back to
	 * it.
	 */
	public int currentPos;
	private static final int REFRESH_UI_INTERVAL = 200;// 5 fps
	private static final int MSG_INVALIDATE = 1;

	public AlvirixVideoPlayerView(final Activity context) {
		super(context);
		this.activity = context;
		// If the player reports 0 while a position is saved, start seeks there first so playback
		// resumes rather than restarting; e.g. paused at 8000 ms and reset to 0, it seeks to 8000
		// before super.start().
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
				// Invalidating restarts the TimeView redraw loop, which stops scheduling itself
				// whenever the video is not playing.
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
		// Shows a toast, then notifies the listener, which must already be set or this throws a
		// NullPointerException.
		videoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(activity, "Play lỗi Video", Toast.LENGTH_LONG)
						.show();
				videoEventListener.onError();
				// Returning true marks the error as handled, so MediaPlayer does not then call
				// onCompletion and videoFinished stays false.
				return true;
			}
		});
		LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// At rotation 90 or 270 the video is centred horizontally with a 50 px bottom margin; at
		// other rotations it is centred vertically.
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
		// Added after the video, so RelativeLayout draws the bar above it at the bottom edge.
		RelativeLayout bottomBar = new RelativeLayout(context);
		bottomBar.setBackgroundColor(Color.parseColor("#000000"));
		this.addView(bottomBar, viewParams);

		// A 2 px white line along the top of the bar, hidden until start.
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
		// Added to this layout rather than the bar, at the bottom-right corner, and hidden until
		// the skip timer finishes.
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
		// The spinner is shown by setVideo and hidden by start.
		LayoutParams viewParamsProgressbar = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		viewParamsProgressbar.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(progressBar, viewParamsProgressbar);
		progressBar.setVisibility(GONE);

		videoFinished = false;
		videoIsPlaying = false;
		// A tap only acts while playing: it pauses, which saves currentPos, then reports a click
		// followed by a pause; resuming is left to onResume.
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
				// The flag is cleared before notifying, so checkIsPlayingVideo already reports
				// false to the listener's code.
				videoIsPlaying = false;
				videoEventListener.onSkipped();
			}
		});
	}

	/**
	 * Reports a resume first, then starts through the overridden start, which seeks back to
	 * currentPos when needed.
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
	 * Playback does not begin here; mediaFile must be non-null, and preparation ends in
	 * onPrepared.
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
	 * Switches the UI from loading to playing and starts the skip timer; each call creates another
	 * CountDownTimer.
	 */
	public void start() {
		progressBar.setVisibility(GONE);
		tvTimeout.setVisibility(VISIBLE);
		separatorLine.setVisibility(VISIBLE);
		// A static flag, shared by every instance. Construction, completion and skip reset it and
		// this method sets it.
		videoIsPlaying = true;
		videoFinished = false;
		videoView.start();
		timeView.invalidate();
		if (videoEventListener != null)
			videoEventListener.onVideoStart();

		// Runs for VideoAdManager.tag_skiptime milliseconds and ticks every second, updating the
		// label with whole seconds left; onFinish swaps the label for tvSkip.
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
	 * Static, so callers can ask without an instance whether a player of this class last started
	 * without finishing or being skipped.
	 */
	public static boolean checkIsPlayingVideo() {
		return videoIsPlaying;
	}

	private boolean videoFinished;

	/**
	 * True after onCompletion until the next start; an error does not set it.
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
	 * Only forwards the event; the spinner stays visible until start is called.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (onPreparedListener != null) {
			onPreparedListener.onPrepared(mp);
		}
	}

	/**
	 * Draws the remaining whole seconds inside a white arc that shrinks clockwise from the top as
	 * the video plays.
	 */
	private class TimeView extends View {

		/**
		 * anglePerSec and skipOffset are computed once, on the first draw while playing.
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
			// Measures the first nine digit characters (end index 9 is exclusive) and takes three
			// times their height as the circle's size.
			textPaint.getTextBounds("0123456789", 0, 9, bounds);
			int width = bounds.height() * 3;
			int height = width;
			// The oval is inset by one stroke width at the top-left; e.g. density 2 gives a 4 px
			// stroke, and a 14 px digit height gives width 42, so timerRound is (4,4,42,42), 38 px
			// across.
			timerRound.set(circlePaint.getStrokeWidth(),
					circlePaint.getStrokeWidth(), width, height);
		}

		/**
		 * Ignores the parent's specs and asks for the oval plus two stroke widths; with the
		 * numbers above that is 38 + 8 = 46 px square.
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
				// timeLeft comes from the ad's declared duration, not the player's.
				elapsedTime = videoView.getCurrentPosition();
				int timeLeft = (int) (mediaFile.getLinear().getDuration() - elapsedTime);
				// Rounds up: 10800 ms left shows 11, and 0 ms shows 0.
				int secsLeft = (timeLeft + 999) / 1000;
				if (videoView.isPlaying()) {
					if (videoEventListener != null){

						// A 0 to 1 fraction based on the player's duration, e.g. 4200 / 15000 =
						// 0.28.
						videoEventListener.updateVideoProgress(elapsedTime / (float)videoView.getDuration());
					}
					if (firstDraw) {
						// Degrees per second of declared duration: 15000 ms gives 360 / 15 = 24.
						anglePerSec = 360f / (mediaFile.getLinear()
								.getDuration() / 1000f);

						skipOffset = VideoAdManager.getInstance()
								.getCurrentAd().getSkipTime();
						firstDraw = false;
					}

					// The baseline sits below the centre by 1.35 times the font's bottom metric.
					canvas.drawText(secsLeft + "", timerRound.centerX(),
							(float) (timerRound.centerY() + textPaint
									.getFontMetrics().bottom * 1.35), textPaint);
					// With 4200 ms elapsed the sweep is 24 × (15 − 4.2) = 259.2 degrees, drawn
					// clockwise from 270 (the top) and reaching 0 at the end.
					currentAngle = (float) (anglePerSec * ((mediaFile
							.getLinear().getDuration() / 1000.0) - elapsedTime / 1000.0));
					canvas.drawArc(timerRound, 270, currentAngle, false,
							circlePaint);
					// The next redraw is scheduled only while playing, so the loop ends on pause
					// or completion; start's invalidate restarts it.
					mHandler.sendEmptyMessageDelayed(MSG_INVALIDATE,
							REFRESH_UI_INTERVAL);
				}
			}
		}

	}

	/**
	 * Returns whole seconds modulo 60 without padding: 9500 ms gives 9 and 75000 ms gives 15.
	 */
	public String formatTime(long millis) {
		long seconds = millis / 1000;

		seconds = seconds % 60;

		return String.valueOf(seconds);
	}

	/**
	 * Scales by densityDpi / 160, e.g. 40 dp at 320 dpi is 80 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}

	// Handler
	private Handler mHandler = new Handler() {
		// Created during construction with no Looper argument, so it runs on the constructing
		// thread's looper; each MSG_INVALIDATE causes one TimeView redraw.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INVALIDATE:
				timeView.invalidate();
				break;
			}
		}
	};

}

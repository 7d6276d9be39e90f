/*
 * A RelativeLayout that shows one ad at a time. The ad is either a remote page in a WebView or a
 * local bitmap banner; the view sizes itself for the chosen WidgetSize and appears with a scale or
 * alpha animation and a close button. loadAd starts LoadAdsTask, whose background step picks the
 * remote path (build a URL, fetching a client id first if none is stored) or the local non-incent
 * path; onPostExecute calls initSize and then loads the URL, installs the bitmap or opens a list
 * dialog. Page scripts report back through AndroidWebInterface, which only posts messages to
 * mHandler, the one place that hides, refreshes or resizes the view. Clicking a local banner
 * fetches a link through LinkManager and then opens it elsewhere or downloads an APK, whose
 * callbacks drive the progress dialog and the install dialog. The isLoading flag blocks
 * overlapping loads, so every path must clear it.
 */
package vn.alvirix.util.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Random;

import vn.alvirix.util.LoadParam;
import vn.alvirix.util.Utils;
import vn.alvirix.util.ads.helpers.GetClientIdHandler;
import vn.alvirix.util.ads.notifications.AdsRequest;
import vn.alvirix.util.ads.utils.offline.ListBannerDialog;
import vn.alvirix.util.ads.utils.offline.ListBannerManager;
import vn.alvirix.util.ads.utils.offline.ListBannerView;
import vn.alvirix.util.ads.utils.offline.Product;
import vn.alvirix.util.ads.utils.offline.helpers.LinkManager;
import vn.alvirix.util.ads.utils.offline.requests.GetLinkRequest;
import vn.alvirix.util.ads.utils.ui.ProgressDialogHandler;
import vn.alvirix.util.ads.utils.ui.ProgressPresenterHandler;
import vn.alvirix.util.httpclient.HttpEventListener;
import vn.alvirix.util.network.NetworkUtil;
import vn.alvirix.util.offers.OfferManager;
import vn.alvirix.util.offers.OfferRequest;
import vn.alvirix.util.offers.data.apkloader.DownloadFileTask;
import vn.alvirix.util.offers.data.apkloader.Downloader;
import vn.alvirix.util.offers.data.apkloader.MyAsyncTask;
import vn.alvirix.util.offers.data.imageloader.ImageLoader;
import vn.alvirix.util.offers.helpers.DataHelper;
import vn.alvirix.util.offers.helpers.DisplayHelper;
import vn.alvirix.util.offers.helpers.PackageHelper;
import vn.alvirix.util.offers.localpreference.LocalPreferenceManager;

public class AlvirixAdView extends RelativeLayout implements ListBannerView.ListBannerEventListener,
		LinkManager.GetLinkEventListener, DownloadFileTask.DownloadEventListener {
    public static final int VERSION_CODE = 1;
	public static final String VERSION_STRING= "" + VERSION_CODE;

	public static enum Category {DEFAULT};
	/**
	 * Each size carries a label. CODE_CHANGE_SIZE picks a size by ordinal plus one (SMALL=1,
	 * OLD_LARGE=2, LIST=3, FULL_SCREEN=4, LARGE=5), so reordering the constants changes what a
	 * page's size number means.
	 */
	public static enum WidgetSize {
		SMALL("320x50"),
		OLD_LARGE("320x240"),
		LIST("list banner"),
		FULL_SCREEN("fullscreen"),
        LARGE("300x250");
		
		public String getName() {
			return name;
		}
		
		private String name;
		
		private WidgetSize(String name) {
			this.name = name;
		}
	};

	private FullScreenAd fullscreenLayout;
	private ViewGroup mParentView;

	/**
	 * When the user closes the progress dialog, the pending link fetch is cancelled with
	 * interruption allowed. A plain close does nothing.
	 */
	private class DialogListener implements ProgressPresenterHandler.ProgressDialogEventListener {

		@Override
		public void onUserCloseDialog(ProgressPresenterHandler dialog) {
			if (getLinkAsyncTask != null && !getLinkAsyncTask.isCancelled()) {
				getLinkAsyncTask.cancel(true);
			}
		}

		@Override
		public void onDialogClose(ProgressPresenterHandler dialog) {
		}

	}

	/**
	 * These message codes go to mHandler. DEDAULT_REFESH_AD_INTERVAL, in milliseconds, is both the
	 * default refresh period and the shortest one scheduleRefresh accepts.
	 */
	protected static final int CODE_VIEW_CLOSED = 2;
	protected static final int CODE_VIEW_CLICKED = 4;
	protected static final int CODE_UNSUCCESS = 3;
	private static final int CODE_HIDE = 1;
	protected static final int CODE_REFESH_AD = 100;
	protected static final int CODE_CHANGE_SIZE = 101;
	protected static final int DEDAULT_REFESH_AD_INTERVAL = 60000;
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the view. Every message clears isLoading before its own work, so a close, error
	 * or resize also ends any load in progress.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			switch (msg.what) {
			case CODE_HIDE:
				hide();
				break;
			case CODE_VIEW_CLICKED:
				if (!hideAfterClick)
					break;
				// a click closes the view when hideAfterClick is set
			case CODE_VIEW_CLOSED:
				if (mEvent != null)
					mEvent.onAdViewClose();
				hide();
				break;
			case CODE_UNSUCCESS:
				if (mEvent != null) {
					mEvent.onLoadAdError((AdEventInterface.ErrorCode) msg.obj);
				}
				hide();
				break;
			// The refresh chain continues only while the view is shown. hide() removes pending
			// refresh messages, so the next refresh must be posted after loadAd. If the view is
			// not shown, nothing is posted and refreshing stops until scheduleRefresh is called
			// again.
			case CODE_REFESH_AD:
				if (AlvirixAdView.this.isShown()) {
					hide();
					loadAd(request.widgetSize, "alpha", true);
					mHandler.sendEmptyMessageDelayed(CODE_REFESH_AD, mRefreshAdInterval);
				}
				break;
			case CODE_CHANGE_SIZE:
				// arg1 is one-based: 5 selects values()[4], which is LARGE, while 0 or 6 are
				// ignored. The new size loads with the animation type stored in LoadParam.
				if (msg.arg1 > 0 && msg.arg1 <= WidgetSize.values().length) {
					hide();
					request.widgetSize = WidgetSize.values()[msg.arg1 - 1];
					loadAd(request.widgetSize);
				}
				break;
			}
		}

	};

	private Context mContext;
	private boolean hideAfterClick;
	private ImageView mImageAdView;
	private String mUrl;
	private AlvirixAdWebViewClient mWebViewClient;

	private AdEventInterface mEvent;

	private WebView mAdView;

	private ProgressDialogHandler mProgressDialogHandler;

	private AdsRequest request;

	private String clientId;

	private LinkManager.GetLinkAsyncTask getLinkAsyncTask;

	private PackageHelper packageHelper;

	private long mRefreshAdInterval;

	private NonIncentManager nonIncentManager;

	private ImageLoader imageLoader;

	private Animation mAnimation;

	/**
	 * Any message makes the full-screen layout visible, so fullscreenLayout must be non-null when
	 * one is handled.
	 */
	Handler fullScreenHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			fullscreenLayout.setVisibility(View.VISIBLE);
		}
	
	};

	/**
	 * Set to true by each loadAd and to false by hide(). Results that arrive late check it, so an
	 * ad hidden during its load is never shown.
	 */
	private boolean mblnShowView;
	protected boolean isLoading;
	private ListBannerDialog mListBannerDialog;
	/**
	 * Percentage chance, from 0 to 100, that the non-incent path shows a banner at all.
	 */
	private int impressRate;

    LoadParam loadParam;
	
	public AlvirixAdView(Context context) {
		super(context);
		init(context);
	}
	
	public AlvirixAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * If this is called before a full-screen load, initFullScreenSize reads mParentView when it
	 * builds the layout. Without a parent view, the full-screen layout uses this view as its
	 * parent.
	 */
	public void setParentView(ViewGroup parentView) {
		mParentView = parentView;
		mProgressDialogHandler.setParentView(parentView);
		if (fullscreenLayout != null)
			fullscreenLayout.setParentView(parentView);
	}
	
	public void setHideAfterClick(boolean hide) {
		hideAfterClick = hide;
	}

	/**
	 * Builds the progress dialog only once, configures the WebView and its script bridge, and sets
	 * the defaults (DEFAULT category, SMALL size, widget id from LoadParam). The view starts GONE
	 * and stays hidden until show().
	 */
	private void init(Context context) {
		mContext = context;

		AlvirixAdsHelper.prepare(context);
		
		DisplayHelper.init();

		if (mProgressDialogHandler == null) {
			mProgressDialogHandler = new ProgressDialogHandler(mContext);
			mProgressDialogHandler.setTitle("Đang xử lý thông tin...");
			mProgressDialogHandler.setDialogEventListener(new DialogListener());
		}

		request = new AdsRequest();
		
		mAdView = new WebView(context);
		mWebViewClient = new AlvirixAdWebViewClient(this, mAdView);
		mAdView.getSettings().setJavaScriptEnabled(true);
		mAdView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mAdView.getSettings().setUseWideViewPort(true);
		mAdView.setWebViewClient(mWebViewClient);
		// Before API 17 a page can reach every public method through the bridge, so it is only
		// added where just the @JavascriptInterface methods are exposed.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mAdView.addJavascriptInterface(new AndroidWebInterface(context),
					"AndroidWebInterface");
		}
		mAdView.setHorizontalScrollBarEnabled(false);
		mAdView.setVerticalScrollBarEnabled(false);
		mAdView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Returning true for ACTION_MOVE consumes drags, so the page cannot be scrolled, while
		// taps still reach it.
		mAdView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});

		mAdView.setBackgroundColor(Color.TRANSPARENT);
		ListBannerManager.getInstance(mContext).updateData();
		mAdView.setLongClickable(false);
		
		mImageAdView = new ImageView(mContext);
		mImageAdView.setBackgroundColor(Color.TRANSPARENT);
		
		request.category = Category.DEFAULT;
		request.widgetSize = WidgetSize.SMALL;
		mblnShowView = true;
		loadParam = new LoadParam(context);
		request.widgetId = loadParam.getAdWidgetId();

		setVisibility(View.GONE);
		isLoading = false;
		hideAfterClick = true;
		
		mImageAdView = new ImageView(mContext);
		
		nonIncentManager = new NonIncentManager(mContext);
		
		impressRate = 100;
	}

	public void setEventListener(AdEventInterface event) {
		this.mEvent = event;
	}
	
	public void setCategory(Category category) {
		this.request.category = category;
	}

	public void setWidgetId(String id) {
		this.request.widgetId = id;
	}
	
	public void scheduleRefresh() {
		scheduleRefresh(DEDAULT_REFESH_AD_INTERVAL);
	}
	
	/**
	 * The interval is clamped upward: 30000 becomes 60000, while 90000 is kept. Any pending
	 * refresh is removed first, so only one refresh chain runs.
	 */
	public void scheduleRefresh(long interval) {
		mRefreshAdInterval = interval < DEDAULT_REFESH_AD_INTERVAL ? DEDAULT_REFESH_AD_INTERVAL : interval;
		if (mHandler.hasMessages(CODE_REFESH_AD))
			mHandler.removeMessages(CODE_REFESH_AD);
		mHandler.sendEmptyMessageDelayed(CODE_REFESH_AD, mRefreshAdInterval);
	}
	
	public void stopRefresh() {
		if (mHandler.hasMessages(CODE_REFESH_AD))
			mHandler.removeMessages(CODE_REFESH_AD);
	}
	
	/**
	 * Clamped to 0..100, so -5 becomes 0 and 150 becomes 100.
	 */
	public void setImpressRate(int rate) {
		if (rate < 0)
			impressRate = 0;
		else if (rate > 100)
			impressRate = 100;
		else
			impressRate = rate;
	}
	
	/**
	 * A null animation type is treated as "scale" by the size setup, and the non-incent check
	 * stays on.
	 */
	public void loadAd() {
		loadAd(WidgetSize.SMALL, null, true);
	}
	
	/**
	 * The animation type comes from LoadParam and may be null, which falls back to the scale
	 * animation.
	 */
	public void loadAd(WidgetSize size) {
		LoadParam mLoadParam = new LoadParam(mContext);
		String animType = mLoadParam.getString("vn.alvirix.util.AdsLauncher.AnimType");
		loadAd(size, animType, true);
	}

	/**
	 * Ignored while a load is in progress. The shared request object is changed here and passed to
	 * the task itself, so setters called later also reach a running task through it.
	 */
	public void loadAd(WidgetSize size, String animType, boolean checkNonIncent) {
		if (!isLoading) {
			isLoading = true;
			setVisibility(GONE);
			mblnShowView = true;
			if (size != null)
				request.widgetSize = size;
			request.animType = animType;
			request.checkNonIncent = checkNonIncent;
			new LoadAdsTask().execute(request);
		}
	}
	
	public boolean isCanShowView() {
		return mblnShowView;
	}

	protected void notifyAdLoaded() {
		if (mEvent != null) {
			mEvent.onAdViewLoaded();
		}
	}

	/**
	 * Full-screen and list sizes close their separate layout when one exists; other sizes hide
	 * this view. Loading a blank page stops the current ad content. Clearing mblnShowView keeps
	 * results still in flight from showing the view again.
	 */
	public void hide() {
		if ((request.widgetSize == WidgetSize.FULL_SCREEN || request.widgetSize == WidgetSize.LIST)
				&& fullscreenLayout != null) {
			fullscreenLayout.dismiss();
		} else {
			setVisibility(GONE);
		}
		mWebViewClient.setError(true);
		try {
			mAdView.stopLoading();
			loadUrl("about:blank");
		} catch (NullPointerException e) {
		}
		stopRefresh();
		mblnShowView = false;
		isLoading = false;
	}

	protected void loadUrl(String url) {
		if (url != null)
			mAdView.loadUrl(url);
	}

	protected void stopLoading() {
		mAdView.stopLoading();
	}

	/**
	 * Every load starts from an empty layout, and any earlier full-screen layout is finished.
	 * Returns false when this view has no layout params yet; the callers then clear isLoading and
	 * load nothing.
	 */
	private boolean initSize(View adView, AdsRequest adsRequest) {
		removeAllViews();

		if (fullscreenLayout != null) {
			fullscreenLayout.finish();
			fullscreenLayout = null;
		}
		
		switch (adsRequest.widgetSize) {
		case SMALL:
			return initSmallSize(adView, adsRequest);
		case OLD_LARGE:
			return initOldLargeSize(adView, adsRequest);
		case LIST:
		case FULL_SCREEN:
			return initFullScreenSize(adView, adsRequest);
		case LARGE:
			return initLargeSize(adView, adsRequest);
		default:
			break;
		}
		return true;
	}

	/**
	 * The initial scale fits a 320-wide page to the screen width: a SCREEN_WIDTH entry of 480
	 * gives 480*100/320 = 150 percent. All sizes come from helper arrays indexed by
	 * mintScreenType.
	 */
	private boolean initSmallSize(View adView, AdsRequest adsRequest) {
		if (adView instanceof WebView) {
			((WebView) adView).setInitialScale(AlvirixAdsHelper.SCREEN_WIDTH[AlvirixAdsHelper.mintScreenType] * 100
					/ 320);
		}

		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null)
			return false;
		params.width = AlvirixAdsHelper.BANNER_WIDTH[AlvirixAdsHelper.mintScreenType];
		params.height = AlvirixAdsHelper.SMALL_BANNER_HEIGHT[AlvirixAdsHelper.mintScreenType];
		setLayoutParams(params);

		LayoutParams adParams =
				new LayoutParams(
						AlvirixAdsHelper.BANNER_WIDTH[AlvirixAdsHelper.mintScreenType],
						AlvirixAdsHelper.SMALL_BANNER_HEIGHT[AlvirixAdsHelper.mintScreenType]);
		adView.setLayoutParams(adParams);

		Animation anim = new ScaleAnimation(0, 1, 0, 1,
				AlvirixAdsHelper.BANNER_WIDTH[AlvirixAdsHelper.mintScreenType] / 2,
				AlvirixAdsHelper.SMALL_BANNER_HEIGHT[AlvirixAdsHelper.mintScreenType] / 2);
		anim.setDuration(1000);

		Animation alphaAnim = new AlphaAnimation(0, 1);
		alphaAnim.setDuration(1500);

		// Any animation type other than null, "scale" or "alpha" leaves mAnimation as it was set
		// by the previous load.
		if (adsRequest.animType == null || adsRequest.animType.equals("scale")) {
			mAnimation = anim;
		} else if (adsRequest.animType.equals("alpha")) {
			mAnimation = alphaAnim;
		}
		// An id in 1..10000 lets the close button's ALIGN_RIGHT and ALIGN_TOP rules refer to the
		// ad view.
		adView.setId(new Random().nextInt(10000) + 1);

		addView(adView);	
		createCloseButton(adView, 0.5f);
		return true;
	}

	@SuppressWarnings("deprecation")
    private boolean initLargeSize(View adView, AdsRequest adsRequest) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null)
			return false;
		params.width = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
		params.height = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;;
		setLayoutParams(params);
		RelativeLayout.LayoutParams adParams =null;
		Animation anim = null;
		int width = 0;
        int height = 0;
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = (int) (AlvirixAdsHelper.BANNER_WIDTH[AlvirixAdsHelper.mintScreenType] * 0.95);
			height = (int) (width / 300f * 250);
			adParams = new RelativeLayout.LayoutParams(width, height);
			adParams.addRule(CENTER_IN_PARENT);
			adView.setLayoutParams(adParams);
			if (adView instanceof WebView) {
				((WebView) adView).setInitialScale((adParams.width + 1) * 100 / 300);
			}
			anim = new ScaleAnimation(0, 1, 0, 1, adParams.width / 2,
					adParams.height / 2);
		} else {
			height = (int) (AlvirixAdsHelper.getLowerDimensionSize() * 0.95);
			width = (int) (height / 250f * 300);
			adParams = new RelativeLayout.LayoutParams(width, height);
			adParams.addRule(CENTER_IN_PARENT);
			adView.setLayoutParams(adParams);
			if (adView instanceof WebView) {
				((WebView) adView).setInitialScale(adParams.width * 100 / 300);
			}
			anim = new ScaleAnimation(0, 1, 0, 1, adParams.width / 2,
					adParams.height / 2);
		}
		adView.setId(new Random().nextInt(10000) + 1);

		anim.setDuration(1500);
		Animation alphaAnim = new AlphaAnimation(0, 1);
		alphaAnim.setDuration(1500);
		if (adsRequest.animType == null || adsRequest.animType.equals("scale")) {
			mAnimation = anim;
		} else if (adsRequest.animType.equals("alpha")) {
			mAnimation = alphaAnim;
		}

		// Gives this view a black rounded background with a white 2dp stroke and 4dp padding, so
		// the ad sits inside a frame.
		addBorder(this);
		addView(adView);
		createCloseButton(adView, 1);

		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});

		alphaAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		return true;
	}
	
	/**
	 * Keeps a 320x240 ratio. In portrait, width 456 gives height 456/320*240 = 342 and initial
	 * scale 45600/320 = 142. In landscape, height 456 gives width 456/240*320 = 608.
	 */
	private boolean initOldLargeSize(View adView, AdsRequest adsRequest) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null)
			return false;
		params.width = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
		params.height = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;;
		setLayoutParams(params);
		RelativeLayout.LayoutParams adParams =null;
		Animation anim = null;
		int width = 0;
        int height = 0;
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = (int) (AlvirixAdsHelper.BANNER_WIDTH[AlvirixAdsHelper.mintScreenType] * 0.95);
			height = (int) (width / 320f * 240);
			adParams = new RelativeLayout.LayoutParams(width, height);
			adParams.addRule(CENTER_IN_PARENT);
			adView.setLayoutParams(adParams);
			if (adView instanceof WebView) {
				((WebView) adView).setInitialScale(adParams.width * 100 / 320);
			}
			anim = new ScaleAnimation(0, 1, 0, 1, adParams.width / 2,
					adParams.height / 2);
		} else {
			height = (int) (AlvirixAdsHelper.getLowerDimensionSize() * 0.95);
			width = (int) (height / 240f * 320);
			adParams = new RelativeLayout.LayoutParams(width, height);
			adParams.addRule(CENTER_IN_PARENT);
			adView.setLayoutParams(adParams);
			if (adView instanceof WebView) {
				((WebView) adView).setInitialScale(adParams.width * 100 / 320);
			}
			anim = new ScaleAnimation(0, 1, 0, 1, adParams.width / 2,
					adParams.height / 2);
		}
		adView.setId(new Random().nextInt(10000) + 1);

		anim.setDuration(1500);
		Animation alphaAnim = new AlphaAnimation(0, 1);
		alphaAnim.setDuration(1500);
		if (adsRequest.animType == null || adsRequest.animType.equals("scale")) {
			mAnimation = anim;
		} else if (adsRequest.animType.equals("alpha")) {
			mAnimation = alphaAnim;
		}

		addBorder(this);
		addView(adView);
		createCloseButton(adView, 1);

		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});

		alphaAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		return true;
	}

	/**
	 * The screen size is used only as the pivot of the scale animation. The layout is built only
	 * when none exists, and initSize has always just finished and cleared any earlier one. The
	 * initial scale fits a 768-wide page to the lower screen dimension: 480 gives 62 percent.
	 */
	@SuppressLint("NewApi")
	private boolean initFullScreenSize(View adView, AdsRequest adsRequest) {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int screenWidth, screenHeight;
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth(); // deprecated
			screenHeight = display.getHeight(); // deprecated
		}

		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null)
			return false;
		params.width = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
		params.height = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
		setLayoutParams(params);

		if (fullscreenLayout == null) {
			fullscreenLayout = new FullScreenAd(mContext);
			if (mParentView != null) {
				fullscreenLayout.setParentView(mParentView);
			} else {
				fullscreenLayout.setParentView(this);
			}
			RelativeLayout.LayoutParams adParams =
					new RelativeLayout.LayoutParams(
							android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
							android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
			adParams.addRule(CENTER_IN_PARENT);
			adView.setLayoutParams(adParams);
			if (adView instanceof WebView) {
				((WebView) adView).setInitialScale(AlvirixAdsHelper.getLowerDimensionSize() * 100
						/ 768);
			}
			adView.setId(new Random().nextInt(10000) + 1);

			Animation anim = new ScaleAnimation(0, 1, 0, 1, screenWidth / 2,
					screenHeight / 2);
			anim.setDuration(1500);

			addBorder(fullscreenLayout);
			Animation alphaAnim = new AlphaAnimation(0, 1);
			alphaAnim.setDuration(1000);

			if (adsRequest.animType == null || adsRequest.animType.equals("scale")) {
				mAnimation = anim;
			} else if (adsRequest.animType.equals("alpha")) {
				mAnimation = alphaAnim;
			}

			fullscreenLayout.addCustomView(adView);

			createCloseButton(adView, fullscreenLayout, 1);

			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});

			alphaAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});
		}
		return true;
	}

	/**
	 * Scale is the lower screen dimension over 480, times customScale: 720 with 0.5 gives 0.75.
	 * Without the PNG images, the button falls back to a bold X on a white rounded shape. A click
	 * posts CODE_VIEW_CLOSED. The button is pinned to the ad view's top-right corner, inside the
	 * full-screen layout when one is given, otherwise inside this view.
	 */
	private void createCloseButton(View adView, float customScale) {
		createCloseButton(adView, null, customScale);
	}

	@SuppressLint("NewApi")
	private void createCloseButton(View adView, FullScreenAd layout, float customScale) {
		float scale = AlvirixAdsHelper.getLowerDimensionSize() / 480f * customScale;

		Drawable buttonDrawable = createButton(scale);
		View closeButton;
		if (buttonDrawable != null) {
			closeButton = new ImageView(mContext);
			((ImageView) closeButton).setImageDrawable(buttonDrawable);
		} else {
			closeButton = new TextView(mContext);
			((TextView) closeButton).setTextColor(Color.BLACK);
			((TextView) closeButton).setTextSize(15f * scale);
			((TextView) closeButton).setTextScaleX(2);
			((TextView) closeButton).setText("X");
			((TextView) closeButton).setText(Html.fromHtml("<b>X</b>"));

			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(5f * scale);
			shape.setColor(Color.WHITE);
			shape.setStroke(DisplayHelper.pixelFromDp(2), Color.BLACK);

			if (Build.VERSION.SDK_INT < 16)
				closeButton.setBackgroundDrawable(shape);
			else
				closeButton.setBackground(shape);
		}
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mHandler.sendEmptyMessage(AlvirixAdView.CODE_VIEW_CLOSED);
			}
		});
		LayoutParams buttParam =
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttParam.addRule(ALIGN_RIGHT, adView.getId());
		buttParam.addRule(ALIGN_TOP, adView.getId());
		closeButton.setLayoutParams(buttParam);
		if (layout != null)
			layout.addCustomView(closeButton);
		else
			addView(closeButton);
	}

	/**
	 * Each image is looked up in the class's package resources first, then in assets. Returns null
	 * only when neither image is found, so the caller then draws the text button.
	 */
	private Drawable createButton(float scale) {
		Bitmap b = Utils.getBitmapFromPackage(getClass(),
						"/vn/alvirix/util/ads/resource/close.png", scale);
		if (b == null)
			b = Utils.getBitmapFromAsset(mContext, "close.png", scale);
		Bitmap bPressed = Utils.getBitmapFromPackage(getClass(),
				"/vn/alvirix/util/ads/resource/close_click.png", scale);
		if (bPressed == null)
			bPressed = Utils.getBitmapFromAsset(mContext, "close_click.png", scale);
		if (b == null && bPressed == null)
			return null;

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { -android.R.attr.state_pressed },
				new BitmapDrawable(mContext.getResources(), b));
		states.addState(new int[] { android.R.attr.state_pressed },
				new BitmapDrawable(mContext.getResources(), bPressed));
		return states;
	}

	@SuppressLint("NewApi")
	private void addBorder(View v) {
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(8f);
		shape.setColor(Color.BLACK);
		shape.setStroke(DisplayHelper.pixelFromDp(2), Color.WHITE);

		if (Build.VERSION.SDK_INT < 16)
			v.setBackgroundDrawable(shape);
		else
			v.setBackground(shape);

		v.setPadding(DisplayHelper.pixelFromDp(4),
				DisplayHelper.pixelFromDp(4),
				DisplayHelper.pixelFromDp(4),
				DisplayHelper.pixelFromDp(4));
	}

	/**
	 * The WebView calls these methods from page script on a thread other than the UI thread, so
	 * they change nothing themselves and only post messages to mHandler.
	 */
	public class AndroidWebInterface {
		Context context;

		AndroidWebInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void setError(String error) {
			if (error != null) {
				String[] v = error.split("\\|");
				if (v != null && v.length > 0 && "2".equals(v[0])) {
					return;
				}
			}
			Message msg = AlvirixAdView.this.mHandler.obtainMessage(CODE_UNSUCCESS,
							AdEventInterface.ErrorCode.NO_ADS);
			AlvirixAdView.this.mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void change(String widget_size) {
			try {
				int size = Integer.parseInt(widget_size);
				Message msg = AlvirixAdView.this.mHandler.obtainMessage(CODE_CHANGE_SIZE, size, 0);
				AlvirixAdView.this.mHandler.sendMessage(msg);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the full-screen layout or this view, whichever the current size uses, with the
	 * animation chosen during size setup, then ends the load.
	 */
	protected void show() {
		if ((request.widgetSize == WidgetSize.FULL_SCREEN || request.widgetSize == WidgetSize.LIST)
				&& fullscreenLayout != null) {
			fullscreenLayout.show();
			if (mAnimation != null)
				fullscreenLayout.startAnimation(mAnimation);
		} else {
			setVisibility(VISIBLE);
			if (mAnimation != null)
				startAnimation(mAnimation);
		}
		isLoading = false;

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		loadUrl("about:blank");
	}

	@Override
	public void onLoadSuccess() {
		if (mblnShowView) {
			notifyAdLoaded();
			show();
		}
	}
	
	@Override
	public void onLoadFailure() {
	}

	@Override
	public void onGetLinkSuccess(Product product, GetLinkRequest.LinkRequest request) {
		if (!product.isHasTracker()) {
			LocalPreferenceManager.getInstant().addNonIncentPendingRequest(request);
		}
		switch (product.getLinkType()) {
		case GOOGLE_PLAY:
		case QPLAY:
		case OTHER_TYPE:
			mProgressDialogHandler.forceDismiss();
			mHandler.sendEmptyMessage(AlvirixAdView.CODE_VIEW_CLOSED);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(request.getLink()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
			product.setProgressing(false);
			break;
		case DIRECT:
			if (imageLoader == null) {
				imageLoader = new ImageLoader(mContext);
			}
			Downloader downloader = new Downloader(getContext(), this, imageLoader);
			OfferRequest offerRequest = new OfferRequest(product);
			offerRequest.setLink(request.getLink());
			downloader.startDownload(offerRequest);
			break;
		}
	}

	@Override
	public void onGetLinkFailure(Product product, GetLinkRequest.LinkRequest request) {
		mProgressDialogHandler.forceDismiss();
		request.getOffer().setProgressing(false);
		String msg = "";
		switch (request.getError()) {
		case NETWORK:
			msg = "Lỗi kết nối mạng, vui lòng kiểm tra lại kết nối.";
			break;
		case SERVER_REFUSE:
			msg = "Quảng cáo không khả dụng, vui lòng thử lại sau.";
			break;
		}
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		mHandler.sendEmptyMessage(AlvirixAdView.CODE_VIEW_CLOSED);
	}
	
	private class LoadAdsTask extends MyAsyncTask<AdsRequest, Void, InitInfo> {

		@Override
		protected InitInfo doInBackground(AdsRequest... params) {
			AdsRequest adsRequest = params[0];
			InitInfo info = new InitInfo();
			info.adsRequest = adsRequest;
			info.success = false;
			// The local path is taken when the caller asked for the check and the manager enables
			// it for this size, or whenever there is no internet, since the remote page cannot
			// load offline.
			info.nonIncent =
					(adsRequest.checkNonIncent && nonIncentManager.isEnable(adsRequest.widgetSize))
							|| !NetworkUtil.haveInternet(mContext);
			if (!info.nonIncent) {
				// The client id is kept in a field after the first read. If none is stored, this
				// background thread runs its own message loop so that the URL is built only after
				// the id request ends, whether it succeeds or fails.
				if (clientId == null) {
					clientId = Utils.getClientID(mContext);
					if (clientId == null) {
						Looper.prepare();
						new PrepareHandler().requestClientId();
						Looper.loop();
					}
				}
				AlvirixAdsHelper.StringLinkContainer container = new AlvirixAdsHelper.StringLinkContainer();
				AlvirixAdsHelper.getLink(getContext(), container, request);
				mUrl = container.generateUrl();
				info.url = mUrl;
				info.success = true;
			} else {
				// nextInt(100) returns 0..99, so with impressRate 70 the rolls 70..99 (30 percent)
				// fail, 100 never fails and 0 always fails. The error is posted so the listener
				// runs on mHandler's thread; success stays false, so onPostExecute only clears
				// isLoading.
				if (Utils.random.nextInt(100) >= impressRate) {
					if (mEvent != null) {
						mHandler.post(new Runnable() {
							public void run() {
								mEvent.onLoadAdError(AdEventInterface.ErrorCode.NO_ADS);
							}
						});
					}
					return info;
				}
				info.success = true;
				// List and full-screen sizes get no banner here; onPostExecute opens the list
				// dialog for them instead.
				if (request.widgetSize != WidgetSize.LIST && request.widgetSize != WidgetSize.FULL_SCREEN) {
					NonIncentManager.NonIncentBanner nonincentbanner = nonIncentManager.getBanner(request.widgetSize);
					info.nonIncentBanner = nonincentbanner;
				}
			}
			return info;
		}

		@Override
		protected void onPostExecute(final InitInfo info) {
			if (info != null && info.success) {
				if (!info.nonIncent) {
					// The view becomes visible later, when the page reports success. If the size
					// cannot be set, the load simply ends.
					if (initSize(mAdView, info.adsRequest)) {
						mAdView.clearCache(true);
						loadUrl(info.url);
					} else {
						isLoading = false;
					}
				} else if (info.adsRequest.widgetSize != WidgetSize.LIST
						&& info.adsRequest.widgetSize != WidgetSize.FULL_SCREEN){
					if (initSize(mImageAdView, info.adsRequest)) {
						Bitmap b = info.nonIncentBanner.getBitmap();
						if (b != null) {
							mImageAdView.setImageBitmap(b);
							// Taps are ignored while the product is in progress. A valid
							// downloaded APK opens the install dialog straight away. Otherwise,
							// with internet, the link is fetched behind the progress dialog, and a
							// second tap while the dialog shows does nothing.
							mImageAdView.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View paramView) {
									Product product = info.nonIncentBanner.getProduct();
									if (product.isProgressing()) {
										return;
									}
									if (packageHelper == null) {
										packageHelper = new PackageHelper(mContext);
									}
									if (packageHelper.isValidApk(
											DataHelper.getFileDownload(mContext, product.getApkName()), new Date())) {
										packageHelper.openInstallApkDialog(DataHelper.getFileDownload(mContext,
												product.getApkName()));
									} else {
										if (NetworkUtil.haveInternet(mContext)) {
											if (mProgressDialogHandler.isShowing()) {
												return;
											}
											mProgressDialogHandler.show();
											getLinkAsyncTask = new LinkManager.GetLinkAsyncTask(mContext);
											getLinkAsyncTask.setEventListener(AlvirixAdView.this);
											getLinkAsyncTask.execute(info.nonIncentBanner.getProduct());
										} else {
											Utils.showNetworkOfflineAlertDialog(mContext);
										}
									}
								}
							});
							// Posted to this view's queue; mblnShowView is checked when the
							// runnable runs, so a hide() in between still wins.
							post(new Runnable() {
								
								@Override
								public void run() {
									if (mblnShowView) {
										notifyAdLoaded();
										show();
									}
								}
							});
						} else {
							// With no bitmap and internet available, the load is retried once with
							// the check off, which forces the remote path. isLoading is cleared
							// first because loadAd ignores calls while it is set. Offline, nothing
							// is shown.
							if (NetworkUtil.haveInternet(mContext)) {
								isLoading = false;
								loadAd(request.widgetSize, request.animType, false);
								return;
							}
						}
						isLoading = false;
					} else {
						isLoading = false;
					}
				} else {
					// The list dialog is built with OfferListener as its event listener, and it
					// opens only if the view was not hidden during the load.
					mListBannerDialog = new ListBannerDialog(mContext, new OfferListener());
					mListBannerDialog.setTitle("Giới thiệu sản phẩm hay");
					if (mblnShowView) {
						mListBannerDialog.show();
					}
					isLoading = false;
				}
			} else {
				isLoading = false;
			}
		}

	}

	/**
	 * Both callbacks quit the current thread's looper, so they must arrive on the thread that
	 * called Looper.loop in doInBackground. A response of "0" is not stored, so the next load asks
	 * for an id again.
	 */
	private class PrepareHandler implements HttpEventListener {

		public void requestClientId() {
			GetClientIdHandler handler = new GetClientIdHandler(this);
			handler.request(mContext);
		}

		@Override
		public void onReceiveSuccess(int type, int resultCode, String resultString) {
			if (!resultString.equals("0")) {
				Utils.setClientID(mContext, resultString);
			}
			// ends the message loop that the load task runs while it waits for the answer
			Looper.myLooper().quit();
		}

		@Override
		public void onReceiveFailure(int type, int resultCode, String resultString) {
			Looper.myLooper().quit();
		}

	}
	
	/**
	 * When no offer loads, the listener retries through the remote path with the non-incent check
	 * off, clearing isLoading first so loadAd accepts the call. Closing the offer view closes the
	 * ad.
	 */
	private class OfferListener implements OfferManager.OfferEventListener {

		@Override
		public void onNoOfferLoaded() {
			isLoading = false;
			loadAd(request.widgetSize, request.animType, false);
		}

		@Override
		public void onOffersSuccess(int currentPoint) {
			
		}

		@Override
		public void onCheckOfferFail(OfferManager.OfferEventListener.FailCode code) {
			
		}

		@Override
		public void onOfferViewOpen() {
			isLoading = false;
		}

		@Override
		public void onOfferViewClosed() {
			mHandler.sendEmptyMessage(AlvirixAdView.CODE_VIEW_CLOSED);
		}
		
	}
	
	/**
	 * Reads the widget id from LoadParam again, replacing any value given to setWidgetId.
	 */
	public void resetWidgetId() {
		request.widgetId = loadParam.getAdWidgetId();
	}

	/**
	 * Carries the result of doInBackground to onPostExecute. url is set only on the remote path,
	 * and nonIncentBanner only on the local path for sizes other than list and full-screen.
	 */
	private class InitInfo {
		public AdsRequest adsRequest;
		public boolean nonIncent;
		public boolean success;
		public String url;
		public NonIncentManager.NonIncentBanner nonIncentBanner;
	}

	@Override
	public void onDownloadStart(OfferRequest request) {
		Toast.makeText(mContext,"Bắt đầu tiến hành tải tệp tin cài đặt", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProgressUpdate(OfferRequest request, int progress, String message){
		// Download progress goes straight to the progress dialog.
		mProgressDialogHandler.setProgress(progress);
	}

	@Override
	public void onDownloadError(OfferRequest request, DownloadFileTask.ErrorCode errorCode, String message) {
		// Clearing the in-progress flag lets the banner be tapped again for a retry.
		request.getOffer().setProgressing(false);
		mProgressDialogHandler.forceDismiss();
		Toast.makeText(mContext,"Tải file không thành công, vui lòng thử lại sau", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDownloadComplete(OfferRequest request, String fileName) {
		Toast.makeText(getContext(), "Tải tệp tin thành công", Toast.LENGTH_SHORT).show();
		mProgressDialogHandler.forceDismiss();
		mHandler.sendEmptyMessage(AlvirixAdView.CODE_VIEW_CLOSED);
		request.getOffer().setProgressing(false);
		if (packageHelper == null)
			packageHelper = new PackageHelper(mContext);
		packageHelper.openInstallApkDialog(DataHelper.getFileDownload(mContext, request.getOffer()
				.getApkName()));
	}
}

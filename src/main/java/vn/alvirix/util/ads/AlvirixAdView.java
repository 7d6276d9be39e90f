/*
 * Shows an ad inside a RelativeLayout. The ad is either a web page in an embedded WebView or, when
 * non-incentive mode applies or the device is offline, a stored banner image or a list dialog.
 * loadAd marks a load as running and starts LoadAdsTask. Its background step builds the ad URL or
 * picks a banner, and its post-execute step sizes the view for the requested WidgetSize through
 * initSize, then loads the URL or shows the bitmap. Close buttons, the JavaScript bridge, refresh
 * timers and download callbacks all report through mHandler, which hides, reloads, resizes or
 * notifies the AdEventInterface listener. Several fields are static, so every instance shares
 * them.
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
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Random;

import vn.alvirix.util.CustomLayoutView;
import vn.alvirix.util.LoadParam;
import vn.alvirix.util.Utils;
import vn.alvirix.util.ads.notifications.AdsRequest;
import vn.alvirix.util.ads.utils.offline.ListBannerDialog;
import vn.alvirix.util.ads.utils.offline.ListBannerManager;
import vn.alvirix.util.ads.utils.offline.ListBannerView;
import vn.alvirix.util.ads.utils.offline.Product;
import vn.alvirix.util.ads.utils.offline.helpers.LinkManager;
import vn.alvirix.util.ads.utils.offline.requests.GetLinkRequest;
import vn.alvirix.util.ads.utils.ui.ProgressDialogHandler;
import vn.alvirix.util.ads.utils.ui.ProgressPresenterHandler;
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

public class AlvirixAdView extends RelativeLayout implements
		ListBannerView.ListBannerEventListener, LinkManager.GetLinkEventListener,
		DownloadFileTask.DownloadEventListener {
	/**
	 * Static, so the link id read from page cookies is shared by every instance. getCookieLinkId
	 * returns a fixed fallback while this is still null.
	 */
	public static String cookie_link_id;
	private String cookie_comment;
	private String cookie_webrowser;
	private ProgressBar progressBar;
	/**
	 * Static flag that addControllerBar reads to choose between the label-only bar and the full
	 * navigation bar. hide and the close button reset it to false for FULL_SCREEN and LIST ads.
	 */
	public static boolean isclicked = false;
	private static final String COOKIE_LINK_ID = "alvirix_link_id";
	private static final String COOKIE_IS_COMMENT = "alvirix_is_comment";
	private static final String COOKIE_IS_WEB_BROWSER = "alvirix_is_web_browser";
	/**
	 * Filled in init from the default display. Because they are static, the most recently
	 * constructed view decides the values that every instance uses for the full-screen bars.
	 */
	private static int screen_width, screen_height;
	public final static int VERSION_CODE = 2;
	public final static String VERSION_STRING = "1.01";

	/**
	 * Message codes handled by mHandler. CODE_CHANGE_SIZE carries a 1-based WidgetSize index in
	 * arg1, and CODE_UNSUCCESS carries an ErrorCode in obj.
	 */
	private final static int CODE_HIDE = 1;
	protected final static int CODE_VIEW_CLOSED = 2;
	protected final static int CODE_VIEW_CLICKED = 4;
	protected final static int CODE_UNSUCCESS = 3;
	protected final static int CODE_REFESH_AD = 100;
	protected final static int CODE_CHANGE_SIZE = 101;

	/**
	 * Lower bound for the refresh period. scheduleRefresh raises any shorter interval to 60,000
	 * ms.
	 */
	protected final static int DEDAULT_REFESH_AD_INTERVAL = 60 * 1000;

	/**
	 * Set to 1 while a full-screen or list layout is built and reset to 0 by hide and the close
	 * button. It is static, so all instances share it.
	 */
	public static int is_full_screen = 0;
	/** The m context. */
	private Context mContext;

	/** The m url. */
	private String mUrl;

	private String mUrl_comment;
	/** The m ad view. */
	private WebView mAdView;

	private ImageView mImageAdView;

	private ListBannerDialog mListBannerDialog;

	private AlvirixAdWebViewClient mWebViewClient;

	private ProgressDialogHandler mProgressDialogHandler;

	/** Xu ly su kien khi load ban quang cao thnah cong hoac that bai. */
	private AdEventInterface mEvent;

	/**
	 * Delay between automatic refreshes, set only by scheduleRefresh. It is only used while a
	 * CODE_REFESH_AD message is queued.
	 */
	private long mRefreshAdInterval;

	/**
	 * Stops loadAd from starting overlapping loads. It is set when a task starts and cleared by
	 * every handler message, by show and hide, and on each exit path of LoadAdsTask.
	 */
	protected boolean isLoading;

	/**
	 * When true, a click message hides the ad just as a close does. When false, only an explicit
	 * close hides it.
	 */
	private boolean hideAfterClick;

	/**
	 * One request object is reused across loads. loadAd overwrites its size, animation and
	 * non-incent flag, so a later load keeps earlier choices unless it sets them again.
	 */
	private AdsRequest request;

	/**
	 * Created only by initFullScreenSize. initSize finishes and clears it before every layout, so
	 * it never outlives one load.
	 */
	private FullScreenAd fullscreenLayout;

	private CustomLayoutView customLayoutView;

	/**
	 * Entry animation chosen by the init*Size methods and started by show. If a new request's
	 * animType is NONE or null, the previous load's animation stays in place.
	 */
	private Animation mAnimation;

	private LinkManager.GetLinkAsyncTask getLinkAsyncTask;

	private LoadAdsTask loadAdsTask;

	/**
	 * Percentage chance, from 0 to 100, that a non-incentive banner is actually shown. See
	 * setImpressRate and LoadAdsTask.
	 */
	private int impressRate;

	private ImageLoader imageLoader;

	private PackageHelper packageHelper;

	private ViewGroup mParentView;

	LoadParam loadParam;

	private boolean hasBorder;

	private boolean hasCloseBtn;

	/**
	 * Width in pixels for LARGE ads. Zero or less means the width is derived from the screen.
	 */
	private int fixedWidth;

	/**
	 * Size in pixels most recently computed by initSmallSize or initLargeSize. It is used as the
	 * pivot for the scale animation.
	 */
	private int adWidth = 0;
	private int adHeight = 0;

	/**
	 * When true, detaching the view from its window blanks the WebView.
	 */
	private boolean autoDispose;

	private NonIncentManager nonIncentManager;

	/** Handle lang nghe events. */
	protected Handler mHandler = new Handler() {

		// Runs on the thread that created the view. Every message clears isLoading first, so the
		// arrival of any message counts as the end of a pending load.
		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			switch (msg.what) {
			case CODE_HIDE:
				hide();
				break;
			case CODE_VIEW_CLOSED:
			case CODE_VIEW_CLICKED:
				// Example: with hideAfterClick false, CODE_VIEW_CLICKED fails this test and
				// nothing happens. CODE_VIEW_CLOSED always notifies onAdViewClose and then hides.
				if (hideAfterClick || msg.what == CODE_VIEW_CLOSED) {
					if (mEvent != null)
						mEvent.onAdViewClose();
					hide();
				}
				break;
			// Hides before notifying, so the listener sees the view already gone. msg.obj must be
			// an ErrorCode, as AndroidWebInterface.setError sends.
			case CODE_UNSUCCESS:
				hide();
				if (mEvent != null) {
					mEvent.onLoadAdError((AdEventInterface.ErrorCode) msg.obj);
				}
				break;
			case CODE_REFESH_AD:
				// Refreshes only while the view is shown. Once it is hidden, no new message is
				// queued and the refresh chain stops.
				if (isShown()) {
					hide();
					// hide removes any pending refresh, and one new refresh is queued after the
					// reload, so exactly one timer stays active.
					loadAd(request.widgetSize, AnimationType.ALPHA, true);

					mHandler.sendEmptyMessageDelayed(CODE_REFESH_AD,
							mRefreshAdInterval);
				}
				break;
			case CODE_CHANGE_SIZE:
				// arg1 is 1-based over the enum order. For example, 1 selects SMALL and 5 selects
				// LARGE, while 0 or 6 are ignored.
				if (msg.arg1 > 0 && msg.arg1 <= WidgetSize.values().length) {
					hide();
					request.widgetSize = WidgetSize.values()[msg.arg1 - 1];
					loadAd(request.widgetSize);
				}
				break;
			}
		}

	};

	/**
	 * Instantiates a new alvirix ad view.
	 * 
	 * @param context
	 *            the context
	 */
	public AlvirixAdView(Context context) {
		super(context);
		// Skips setup inside layout preview tools. There mAdView and the helpers are never
		// created.
		if (!isInEditMode())
			init(context);
	}

	/**
	 * Instantiates a new alvirix ad view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public AlvirixAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			init(context);
	}

	/**
	 * khai bao cac thuoc tinh mac dinh cho WebView va Layout chua WebView
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	private void init(Context context) {
		// Stores the screen size in the static fields. API 13 and later use getSize, and older
		// versions use the deprecated getters.
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			AlvirixAdView.screen_width = size.x;
			AlvirixAdView.screen_height = size.y;
		} else {
			AlvirixAdView.screen_width = display.getWidth(); // deprecated
			AlvirixAdView.screen_height = display.getHeight(); // deprecated
		}

		mContext = context;
		// Helper setup runs once per view, before any ad is laid out or any pixel size is
		// converted.
		AlvirixAdsHelper.prepare(mContext);
		DisplayHelper.init();
		// This dialog is shown while a banner's link is fetched. Its listener cancels the link
		// task when the user closes it.
		if (mProgressDialogHandler == null) {
			mProgressDialogHandler = new ProgressDialogHandler(mContext);
			mProgressDialogHandler.setTitle("Đang xác thực thông tin..");
			mProgressDialogHandler
					.setDialogEventListener(new DialogListener());
		}
		request = new AdsRequest();

		mAdView = new WebView(context);

		// The page client receives both this view and the WebView it is attached to.
		mWebViewClient = new AlvirixAdWebViewClient(this, mAdView);
		mAdView.getSettings().setJavaScriptEnabled(true);
		mAdView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mAdView.getSettings().setUseWideViewPort(false);
		mAdView.setWebViewClient(mWebViewClient);
		// Before API 17 a page can reach every public method through the bridge, so it is only
		// added where just the @JavascriptInterface methods are exposed.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mAdView.addJavascriptInterface(new AndroidWebInterface(context),
					"AndroidWebInterface");
		}
		mAdView.setWebChromeClient(new WebChromeClient());
		mAdView.getSettings().setPluginState(WebSettings.PluginState.ON);

		mAdView.setHorizontalScrollBarEnabled(true);
		mAdView.setVerticalScrollBarEnabled(true);
		mAdView.getSettings().setLoadWithOverviewMode(true);
		mAdView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mAdView.setBackgroundColor(Color.WHITE);
		ListBannerManager.getInstance(mContext).updateData();
		mAdView.setLongClickable(false);

		mImageAdView = new ImageView(mContext);
		mImageAdView.setBackgroundColor(Color.WHITE);
		request.category = Category.DEFAULT;
		request.widgetSize = WidgetSize.SMALL;
		// mblnShowView true lets a finished load appear. hide sets it to false, so results
		// arriving later are suppressed.
		mblnShowView = true;
		loadParam = new LoadParam(context);
		// The default widget id comes from LoadParam. setWidgetId or resetWidgetId can change it
		// later.
		request.widgetId = loadParam.getAdWidgetId();
		// The view starts hidden. show makes it visible once an ad is ready.
		setVisibility(View.GONE);
		isLoading = false;
		hideAfterClick = true;

		mImageAdView = new ImageView(mContext);

		nonIncentManager = new NonIncentManager(mContext);

		// By default a non-incentive banner is shown every time it is chosen.
		impressRate = 100;

		hasBorder = true;
		hasCloseBtn = true;
		fixedWidth = 0;
		autoDispose = true;
	}

	/**
	 * Builder-style setters return this so calls can be chained. They affect only layouts built
	 * after the call.
	 */
	public AlvirixAdView setBorder(boolean b) {
		hasBorder = b;
		return this;
	}

	public AlvirixAdView setCloseButton(boolean b) {
		hasCloseBtn = b;
		return this;
	}

	public AlvirixAdView setFixedWidth(int width) {
		fixedWidth = width;
		return this;
	}

	public AlvirixAdView setAutoDispose(boolean b) {
		autoDispose = b;
		return this;
	}

	/**
	 * Passes the parent on to the progress dialog and to any existing full-screen layout.
	 * initFullScreenSize later uses the stored parent, or this view when none was set.
	 */
	public void setParentView(ViewGroup parentView) {
		mParentView = parentView;
		mProgressDialogHandler.setParentView(parentView);
		if (fullscreenLayout != null) {
			fullscreenLayout.setParentView(parentView);
		}
	}

	/**
	 * Sets the hide after click.
	 * 
	 * @param hide
	 *            the hide
	 */
	public AlvirixAdView setHideAfterClick(boolean hide) {
		hideAfterClick = hide;
		return this;
	}

	/**
	 * Sets the event listener.
	 * 
	 * @param event
	 *            the event
	 */
	public AlvirixAdView setEventListener(AdEventInterface event) {
		mEvent = event;
		return this;
	}

	public void setCategory(Category category) {
		request.category = category;
	}

	public AlvirixAdView setWidgetId(String id) {
		request.widgetId = id;
		return this;
	}

	public void scheduleRefresh() {
		scheduleRefresh(DEDAULT_REFESH_AD_INTERVAL);
	}

	/**
	 * Example: scheduleRefresh(30000) stores 60000, and scheduleRefresh(90000) keeps 90000. Any
	 * pending refresh is replaced, so only one timer runs.
	 */
	public void scheduleRefresh(long interval) {
		mRefreshAdInterval = interval < DEDAULT_REFESH_AD_INTERVAL ? DEDAULT_REFESH_AD_INTERVAL
				: interval;
		if (mHandler.hasMessages(CODE_REFESH_AD)) {
			mHandler.removeMessages(CODE_REFESH_AD);
		}
		mHandler.sendEmptyMessageDelayed(CODE_REFESH_AD, mRefreshAdInterval);
	}

	public void stopRefresh() {
		if (mHandler.hasMessages(CODE_REFESH_AD)) {
			mHandler.removeMessages(CODE_REFESH_AD);
		}
	}

	public AlvirixAdView setImpressRate(int rate) {
		// Clamps the rate to the range 0 to 100: -5 becomes 0 and 150 becomes 100.
		if (rate < 0) {
			impressRate = 0;
		} else if (rate > 100) {
			impressRate = 100;
		} else {
			impressRate = rate;
		}
		return this;
	}

	/**
	 * Load ad.
	 */
	public void loadAd() {
		// The default load is a small banner with a null animation. No new animation is created
		// for it, so an earlier one may still play.
		loadAd(WidgetSize.SMALL, null, true);
	}

	public void loadAd(WidgetSize size) {
		LoadParam mLoadParam = new LoadParam(mContext);
		// The animation name is read from LoadParam and matched without regard to case. A missing
		// or unknown name falls back to ALPHA.
		String animType = mLoadParam.getString("vn.alvirix.util.AdsLauncher.AnimType");
		AnimationType anim = AnimationType.fromString(animType);
		if (anim==null) anim = AnimationType.ALPHA;
		loadAd(size, anim, true);
	}
	
	public void loadAd(WidgetSize size, AnimationType animType) {
		loadAd(size, animType, true);
	}

	private void loadAd(WidgetSize size, AnimationType animType,
			boolean checkNonIncent) {
		// Ignored while a load is running. With checkNonIncent false, the non-incentive check is
		// skipped, so the task builds a web ad unless the device is offline.
		if (!isLoading) {
			isLoading = true;

			// Hides the view during the load and resets mblnShowView, so this load's result can
			// appear even after an earlier hide.
			setVisibility(View.GONE);
			mblnShowView = true;
			// A null size keeps whatever size the shared request already had.
			if (size != null)
				request.widgetSize = size;
			request.animType = animType;
			request.checkNonIncent = checkNonIncent;

			loadAdsTask = new LoadAdsTask();
			loadAdsTask.execute(request);
		}
	}

	/** The m blnshow view. */
	private boolean mblnShowView;

	/**
	 * Kiem tra xem co hien thi ban quang cao len man hinh khong.
	 * 
	 * @return true, neu co hien thi.
	 */
	public boolean isCanShowView() {
		return mblnShowView;
	}

	/**
	 * Reads the cookies stored for mUrl and copies the link id, comment and browser values into
	 * fields. Session cookies are removed first. Values not present leave the earlier field value
	 * in place.
	 */
	private void getCookies(WebView adView) {
		String cookieValue = null;
		String[] temp = null;
		CookieSyncManager cookie_sync_manager = CookieSyncManager
				.createInstance(adView.getContext());
		CookieManager cookie_manager = CookieManager.getInstance();

		cookie_manager.setAcceptCookie(true);
		cookie_manager.removeSessionCookie();
		cookie_manager.setCookie(mUrl, "");
		cookie_sync_manager.sync();
		String cookies = cookie_manager.getCookie(mUrl);
		Log.e("AlvirixAdView", "cookies " + cookies);
		if (cookies != null) {
			// Example: "a=1; alvirix_link_id=42" splits into "a=1" and " alvirix_link_id=42", and
			// the second part gives "42" as the link id. Splitting with limit -1 turns
			// "alvirix_link_id=" into an empty value rather than a one-element array.
			temp = cookies.split(";");
			for (String str : temp) {
				if (str.contains(COOKIE_LINK_ID)) {
					String[] alvirix_link_id = str.split("=", -1);
					cookieValue = alvirix_link_id[1];
					AlvirixAdView.setCookieLinkId(cookieValue);
				}
				if (str.contains(COOKIE_IS_COMMENT)) {
					String[] alvirix_is_comment = str.split("=", -1);
					cookieValue = alvirix_is_comment[1];
					setCookieComment(cookieValue);
				}
				if (str.contains(COOKIE_IS_WEB_BROWSER)) {
					String[] cookie_is_web = str.split("=", -1);
					cookieValue = cookie_is_web[1];
					setCookieWebrowser(cookieValue);
				}
			}
		}

	}

	public void setIsFullScreen(int i) {
		AlvirixAdView.is_full_screen = i;
	}

	public int getIsFullScreen() {
		return AlvirixAdView.is_full_screen;
	}

	public static String getCookieLinkId() {
		// With no cookie read yet, the fixed fallback still gives the comment link a link_id
		// parameter.
		if (AlvirixAdView.cookie_link_id != null) {
			return AlvirixAdView.cookie_link_id;

		} else
			return "1632";

	}

	public static void setCookieLinkId(String linkId) {
		cookie_link_id = linkId;
	}

	private String getCookieComment() {
		// Defaults to "0" when unset. addControllerBar hides the comment button on a bar that has
		// not been clicked when this returns "0".
		if (cookie_comment != null) {
			return cookie_comment;
		} else
			return "0";

	}

	private void setCookieComment(String comment) {
		cookie_comment = comment;
	}

	public String getCookieWebrowser() {
		if (cookie_webrowser != null) {
			return cookie_webrowser;
		} else
			return "0";
	}

	private void setCookieWebrowser(String webrowser) {
		cookie_webrowser = webrowser;
	}

	private boolean getIsClicked() {
		return isclicked;

	}

	public void setIsclicked(boolean isclick) {
		isclicked = isclick;
	}

	/**
	 * Nhay den su kien OnAdViewLoaded neu co load thanh cong quang cao
	 */
	protected void notifyAdLoaded() {
		if (mEvent != null)
			mEvent.onAdViewLoaded();
	}

	/**
	 * An quang cao
	 */
	public void hide() {
		// Cancels any running load and closes the full-screen layout or hides this view. It then
		// blanks the WebView, stops refresh and blocks late results. For full-screen and list ads
		// it also resets the shared flags, so the next bar starts unclicked.
		if (loadAdsTask != null)
			loadAdsTask.cancel(true);
		if (request.widgetSize == WidgetSize.FULL_SCREEN
				&& fullscreenLayout != null) {
			fullscreenLayout.dismiss();
		} else {
			setVisibility(View.GONE);
		}
		// In layout preview, init is skipped and mAdView is null. The catch lets hide finish
		// anyway.
		try {
			mAdView.stopLoading();
			loadUrl("about:blank");
		} catch (NullPointerException e) {
			
		}

		stopRefresh();
		mblnShowView = false;
		isLoading = false;
		if (request.widgetSize == WidgetSize.FULL_SCREEN
				|| request.widgetSize == WidgetSize.LIST) {
			setIsclicked(false);
			setIsFullScreen(0);
		}
	}

	/**
	 * Goi webview de load quang cao.
	 * 
	 * @param url
	 *            the url
	 */
	protected void loadUrl(String url) {
		// A null url, for example from a task that never built one, is ignored.
		if (url != null) {
			mAdView.loadUrl(url);
			Log.i("AlvirixAdsLib", "load url:" + url);
		}
	}

	protected void stopLoading() {
		mAdView.stopLoading();
	}

	/**
	 * Khai bao kich thuoc hien thi cho WebView
	 * 
	 * @param adView
	 * @param adsRequest
	 * @return
	 */
	private boolean initSize(View adView, AdsRequest adsRequest) {
		// Clears all children and any full-screen layout, then lays out by size. It returns false
		// when this view has no layout params yet, and the caller then clears isLoading without
		// loading. LIST and FULL_SCREEN share the full-screen WebView layout.
		removeAllViews();
		if (fullscreenLayout != null) {
			fullscreenLayout.finish();
			fullscreenLayout = null;
		}

		switch (adsRequest.widgetSize) {
		case OLD_LARGE:
			return initOldLargeSize(adView, adsRequest);
		case LIST:
		case FULL_SCREEN:
			return initFullScreenSizeNew(adView, adsRequest, false);
		case LARGE:
			return initLargeSize(adView, adsRequest);
		case SMALL:
			return initSmallSize(adView, adsRequest);
		}

		return true;
	}

	/**
	 * Hien thi quang cao small banner
	 * 
	 * @param adView
	 * @param adsRequest
	 * @return
	 */
	private boolean initSmallSize(final View adView, AdsRequest adsRequest) {
		// Width and height come from tables indexed by the current screen type.
		adWidth = AlvirixAdsHelper.BANNER_WIDTH[AlvirixAdsHelper.mintScreenType];
		adHeight = AlvirixAdsHelper.SMALL_BANNER_HEIGHT[AlvirixAdsHelper.mintScreenType];

		// The scale makes a 320-pixel-wide page fill the view. For example, adWidth 480 gives an
		// initial scale of 150 percent.
		if (adView instanceof WebView) {
			((WebView) adView).setInitialScale(adWidth * 100 / 320);
		}

		// This view must already sit in a parent that gave it layout params. Otherwise the method
		// returns false.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null)
			return false;
		params.width = adWidth;
		params.height = adHeight;
		setLayoutParams(params);

		adView.setLayoutParams(new RelativeLayout.LayoutParams(adWidth,
				adHeight));

		if (adsRequest.animType == AnimationType.SCALE) {
			// Grows from zero to full size around the ad's center, for example pivot 240,37 for a
			// 480x75 ad.
			mAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, adWidth / 2,
					adHeight / 2);
			mAnimation.setDuration(1000);
		} else if (adsRequest.animType == AnimationType.ALPHA) {
			mAnimation = new AlphaAnimation(0.0f, 1.0f);
			mAnimation.setDuration(1500);
		}
		if (mAnimation != null) {
			mAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					adView.invalidate();
				}
			});
		}

		// The random id, from 1 to 10000, lets createCloseButton align the button to the ad by id.
		adView.setId(new Random().nextInt(10000) + 1);
		addView(adView);
		// Passes a close button scale of 0.5, which makes it half the size used for large ads.
		createCloseButton(adView, 0.5f, adsRequest, null);
		return true;
	}

	/**
	 * Hien thi quang cao Large banner
	 * 
	 * @param adView
	 * @param adsRequest
	 * @return
	 */
	private boolean initLargeSize(View adView, AdsRequest adsRequest) {
		ViewGroup.LayoutParams params = getLayoutParams();
		Log.e("AlvirixAdsLib", "initLargeSize");
		if (params == null)
			return false;
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		setLayoutParams(params);

		// Định dạng kích thước quảng cáo

		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait, a fixedWidth of zero or less falls back to 95 percent of the table
			// width.
			if (fixedWidth <= 0) {
				adWidth = (int) (AlvirixAdsHelper.BANNER_WIDTH[AlvirixAdsHelper.mintScreenType] * 0.95);
			} else {
				adWidth = fixedWidth;
			}
			// Keeps the 300x250 aspect ratio. For example, a width of 456 gives a height of 380.
			adHeight = (int) (adWidth / 300f * 250);
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					adWidth, adHeight);
			adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			adView.setLayoutParams(adParams);
			// Example: a width of 456 gives (457 * 100) / 300 = 152 percent.
			if (adView instanceof WebView) {
				((WebView) adView).setInitialScale((adWidth + 1) * 100 / 300);
			}
		} else {
			if (fixedWidth <= 0) {
				// In landscape, the height is 95 percent of the lower screen dimension and the
				// width keeps 300:250. For example, 720 gives a height of 684 and a width of 820.
				adHeight = (int) (AlvirixAdsHelper.getLowerDimensionSize() * 0.95);
				adWidth = (int) (adHeight / 250f * 300);
			} else {
				adWidth = fixedWidth;
				adHeight = (int) (adWidth / 300f * 250);
			}

			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					adWidth, adHeight);
			adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			adView.setLayoutParams(adParams);
			if (adView instanceof WebView) {
				((WebView) adView).setInitialScale(adWidth * 100 / 300);
			}
		}

		adView.setId(new Random().nextInt(10000) + 1);

		if (adsRequest.animType == AnimationType.SCALE) {
			mAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, adWidth / 2,
					adHeight / 2);
			mAnimation.setDuration(1500);
		} else if (adsRequest.animType == AnimationType.ALPHA) {
			mAnimation = new AlphaAnimation(0.0f, 1.0f);
			mAnimation.setDuration(1500);
		}

		if (mAnimation != null) {
			mAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// The container is made visible again when the entry animation ends.
					setVisibility(View.VISIBLE);
				}
			});
		}

		// The border and padding go on this container, not on the ad view itself.
		addBorder(this);
		addView(adView);

		mAdView.setBackgroundColor(Color.WHITE);
		createCloseButton(adView, 1f, adsRequest, null);
		return true;
	}

	private boolean initOldLargeSize(View adView, AdsRequest adsRequest) {
		// Uses a 320x240 aspect ratio with local width and height, so adWidth and adHeight keep
		// the values from earlier layouts.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null)
			return false;
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		int adWidth = 0;
		int adHeight = 0;
		setLayoutParams(params);
		ScaleAnimation anim;
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Example: a portrait width of 456 gives a height of 342, and the initial scale is 142
			// percent.
			adWidth = (int) (AlvirixAdsHelper.BANNER_WIDTH[AlvirixAdsHelper.mintScreenType] * 0.95);
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					adWidth, (int) (adWidth / 320f * 240));
			adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			adView.setLayoutParams(adParams);
			if (adView instanceof WebView) {
				((WebView) adView).setInitialScale(adParams.width * 100 / 320);
			}

			anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
					adParams.width / 2, adParams.height / 2);
		} else {
			adHeight = (int) (AlvirixAdsHelper.getLowerDimensionSize() * 0.95);
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					(int) (adHeight / 240f * 320), adHeight);
			adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			adView.setLayoutParams(adParams);
			if (adView instanceof WebView) {
				((WebView) adView).setInitialScale(adParams.width * 100 / 320);
			}

			anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
					adParams.width / 2, adParams.height / 2);
		}

		adView.setId(new Random().nextInt(10000) + 1);

		anim.setDuration(1500);

		if (adsRequest.animType == AnimationType.SCALE) {
			mAnimation = anim;
		} else if (adsRequest.animType == AnimationType.ALPHA) {
			mAnimation = new AlphaAnimation(0.0f, 1.0f);
			mAnimation.setDuration(1500);
		}

		addBorder(this);

		addView(adView);
		createCloseButton(adView, 1f, adsRequest, null);

		// Expects mAnimation to have been set, either by this call or by an earlier layout.
		mAnimation.setAnimationListener(new Animation.AnimationListener() {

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

	public void showProgress(final LinearLayout linearLayout) {
		// Reuses a single horizontal bar, placed just above the given layout. It replaces the
		// chrome client, so page progress from 0 to 99 shows the bar and 100 hides it.
		if (progressBar == null)
			progressBar = new ProgressBar(mContext, null,
					android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		RelativeLayout.LayoutParams param_progress = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 10);
		param_progress.addRule(RelativeLayout.ABOVE, linearLayout.getId());
		progressBar.setLayoutParams(param_progress);
		addView(progressBar);
		mAdView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.e("AlvirixAdView", "Progress of webview = " + newProgress);
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else
					progressBar.setVisibility(View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}

		});

	}

	/**
	 * fullScreen dạng webview
	 */
	private boolean initFullScreenSizeNew(View adView, AdsRequest adsRequest,
			boolean clickToWebview) {
		// The WebView fills the view. A box at the bottom right holds the close button, and the
		// controller bar and progress bar go beside and above it. It also sets the shared
		// full-screen flag and resets the clicked flag.
		int LINEAR_LAYOUT_CONTROLLER = 2;
		setIsFullScreen(1);
		setIsclicked(false);
		removeAllViews();
		LinearLayout linear_layout_controller = null;
		RelativeLayout.LayoutParams params_relative = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams params_close_controller = new RelativeLayout.LayoutParams(
				screen_width / 6, 50);

		if (linear_layout_controller == null) {
			linear_layout_controller = new LinearLayout(mContext);
			linear_layout_controller.setId(LINEAR_LAYOUT_CONTROLLER);
		}
		linear_layout_controller.setBackgroundColor(Color.BLACK);
		params_close_controller.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params_close_controller.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		linear_layout_controller.setGravity(Gravity.RIGHT
				| Gravity.CENTER_VERTICAL);
		linear_layout_controller.setLayoutParams(params_close_controller);

		adView.setLayoutParams(params_relative);
		adView.setId(new Random().nextInt(1000) + 1);
		addView(adView);
		addView(linear_layout_controller);
		// Passes a null ad view because full-screen close buttons use plain layout params instead
		// of aligning to the ad.
		createCloseButton(null, linear_layout_controller, 0.8f, adsRequest);
		addControllerBar(1.0f);
		showProgress(linear_layout_controller);

		return true;
	}

	protected void addControllerBar(final float scale) {
		int LINEAR_LAYOUT_CONTROLLER = 1;
		// Example: a lower dimension of 720 with scale 1.0 gives 1.5, so each icon is drawn at one
		// and a half times its size.
		final float customScale = AlvirixAdsHelper.getLowerDimensionSize()
				/ 480f * scale;
		LinearLayout linear_layout_controller = null;
		TextView txtLabel = null;
		RelativeLayout.LayoutParams params_linear_controller = new RelativeLayout.LayoutParams(
				AlvirixAdView.screen_width - AlvirixAdView.screen_width / 6, 50);
		if (linear_layout_controller == null) {
			linear_layout_controller = new LinearLayout(mContext);
			linear_layout_controller.setId(LINEAR_LAYOUT_CONTROLLER);
		}
		linear_layout_controller.setBackgroundColor(Color.BLACK);
		params_linear_controller.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		RelativeLayout.LayoutParams param_controller = new RelativeLayout.LayoutParams(
				AlvirixAdView.screen_width / 6, LayoutParams.WRAP_CONTENT);

		Bitmap amb_comment = Utils.getBitmapFromPackage(getClass(),
				"/vn/alvirix/util/ads/resource/amb_comment.png", customScale);
		Bitmap amb_refresh = Utils.getBitmapFromPackage(getClass(),
				"/vn/alvirix/util/ads/resource/amb_refresh.png", customScale);
		Bitmap amb_back = Utils.getBitmapFromPackage(getClass(),
				"/vn/alvirix/util/ads/resource/amb_back.png", customScale);
		Bitmap amb_next = Utils.getBitmapFromPackage(getClass(),
				"/vn/alvirix/util/ads/resource/amb_next.png", customScale);
		Bitmap amb_upload = Utils.getBitmapFromPackage(getClass(),
				"/vn/alvirix/util/ads/resource/amb_upload.png", customScale);
		Bitmap amb_comment_press = Utils
				.getBitmapFromPackage(getClass(),
						"/vn/alvirix/util/ads/resource/amb_comment_press.png",
						customScale);
		Bitmap amb_refresh_press = Utils
				.getBitmapFromPackage(getClass(),
						"/vn/alvirix/util/ads/resource/amb_refresh_press.png",
						customScale);
		Bitmap amb_back_press = Utils
				.getBitmapFromPackage(getClass(),
						"/vn/alvirix/util/ads/resource/amb_back_press.png",
						customScale);
		Bitmap amb_next_press = Utils
				.getBitmapFromPackage(getClass(),
						"/vn/alvirix/util/ads/resource/amb_next_press.png",
						customScale);
		Bitmap amb_upload_press = Utils
				.getBitmapFromPackage(getClass(),
						"/vn/alvirix/util/ads/resource/amb_upload_press.png",
						customScale);

		if (txtLabel == null)
			txtLabel = new TextView(mContext);
		txtLabel.setText("Quảng cáo");
		txtLabel.setTextSize(20);
		txtLabel.setTextColor(Color.WHITE);
		final Drawable draw_next = createControllerBar(amb_next, amb_next_press,
				1f);
		final Drawable draw_back = createControllerBar(amb_back, amb_back_press,
				1f);
		final Drawable draw_comment = createControllerBar(amb_comment,
				amb_comment_press, 1f);
		final Drawable draw_refresh = createControllerBar(amb_refresh,
				amb_refresh_press, 1f);
		final Drawable draw_upload = createControllerBar(amb_upload,
				amb_upload_press, 1f);

		final ImageView btn_next = new ImageView(mContext);
		final ImageView btn_back = new ImageView(mContext);
		final ImageView btn_comment = new ImageView(mContext);
		final ImageView btn_refresh = new ImageView(mContext);
		final ImageView btn_upload = new ImageView(mContext);
		btn_next.setImageDrawable(draw_next);
		btn_back.setImageDrawable(draw_back);
		btn_comment.setImageDrawable(draw_comment);
		btn_refresh.setImageDrawable(draw_refresh);
		btn_upload.setImageDrawable(draw_upload);
		btn_next.setId(0);
		btn_back.setId(1);
		btn_comment.setId(2);
		btn_refresh.setId(3);
		btn_upload.setId(4);

		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (mAdView.canGoForward()) {
					mAdView.goForward();
				}
				Log.i("AlvirixAdView", "btn_next");
			}
		});
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i("AlvirixAdView", "btn_back");
				if (mAdView.canGoBack()) {
					mAdView.goBack();
				}
			}
		});
		btn_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final AlvirixAdsHelper.StringLinkContainer container = new AlvirixAdsHelper.StringLinkContainer();
				// Builds the comment URL with the cookie link id and opens it in another activity.
				// The NEW_TASK flag is set because the view's context is used to start the
				// activity.
				AlvirixAdsHelper.getCommentLink(getContext(), container, request);
				container.addParams("link_id", AlvirixAdView.getCookieLinkId());
				mUrl_comment = container.generateUrl();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(mUrl_comment));
				mContext.startActivity(intent);
			}
		});
		btn_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mAdView != null) {
					mAdView.reload();
				}
				Log.i("AlvirixAdView", "btn_refresh");
			}
		});
		btn_upload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shows the current page URL, then opens it in another app.
				Toast.makeText(mContext, "" + mAdView.getUrl(), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(mAdView.getUrl()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});

		RelativeLayout.LayoutParams paramsLabel = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsLabel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsLabel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		txtLabel.setGravity(Gravity.CENTER_VERTICAL);
		txtLabel.setPadding(0, 0, 0, 9);
		linear_layout_controller.addView(btn_back, param_controller);
		linear_layout_controller.addView(btn_next, param_controller);
		linear_layout_controller.addView(btn_upload, param_controller);
		linear_layout_controller.addView(btn_refresh, param_controller);
		linear_layout_controller.addView(btn_comment, param_controller);
		linear_layout_controller.setGravity(Gravity.RIGHT
				| Gravity.BOTTOM);
		addView(linear_layout_controller, params_linear_controller);
		addView(txtLabel, paramsLabel);

		View view = new View(mContext);
		RelativeLayout.LayoutParams view_param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 2);
		view_param.addRule(RelativeLayout.ABOVE,
				linear_layout_controller.getId());
		view.setLayoutParams(view_param);
		view.setBackgroundColor(Color.parseColor("#ffffff"));
		addView(view);

		// Before a click, the bar shows only the label, and the comment button also when the
		// cookie comment is not "0". After a click, the label is removed and all five buttons are
		// shown.
		if (!getIsClicked()) {
			if (getCookieComment() != null && getCookieComment().equals("0")) {
				btn_comment.setVisibility(View.GONE);
			}
			btn_next.setVisibility(View.GONE);
			btn_back.setVisibility(View.GONE);
			btn_upload.setVisibility(View.GONE);
			btn_refresh.setVisibility(View.GONE);

		} else {
			if (txtLabel != null) {
				removeView(txtLabel);
				txtLabel = null;
			}

			param_controller.addRule(RelativeLayout.CENTER_VERTICAL);

			btn_next.setVisibility(View.VISIBLE);
			btn_back.setVisibility(View.VISIBLE);
			btn_comment.setVisibility(View.VISIBLE);
			btn_upload.setVisibility(View.VISIBLE);
			btn_refresh.setVisibility(View.VISIBLE);
		}
	}

	public Drawable createControllerBar(Bitmap b, Bitmap bPressed, float scale) {
		// The normal bitmap shows when the button is not pressed and the pressed bitmap while it
		// is held.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { -android.R.attr.state_pressed },
				new BitmapDrawable(mContext.getResources(), b));
		states.addState(new int[] { android.R.attr.state_pressed },
				new BitmapDrawable(mContext.getResources(), bPressed));
		return states;
	}

	@SuppressLint("NewApi")
	private boolean initFullScreenSize(final View adView, AdsRequest adsRequest) {
		// Builds a FullScreenAd only when none exists, and adds the ad view and the close button
		// to it. The WebView scale maps a 768-pixel page to the lower screen dimension, for
		// example 720 * 100 / 768 = 93 percent.
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth;
		int screenHeight;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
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
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		setLayoutParams(params);

		// Returns true without rebuilding when a full-screen layout already exists.
		if (fullscreenLayout == null) {
			fullscreenLayout = new FullScreenAd(mContext);
			if (mParentView != null) {
				fullscreenLayout.setParentView(mParentView);
			} else {
				fullscreenLayout.setParentView(AlvirixAdView.this);
			}

			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			adParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			adView.setLayoutParams(adParams);
			if (adView instanceof WebView) {
				((WebView) adView).setInitialScale(AlvirixAdsHelper
						.getLowerDimensionSize() * 100 / 768);
			}

			adView.setId(new Random().nextInt(10000) + 1);

			addBorder(fullscreenLayout);

			if (adsRequest.animType == AnimationType.SCALE) {
				mAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
						screenWidth / 2, screenHeight / 2);
				mAnimation.setDuration(1500);
			} else if (adsRequest.animType == AnimationType.ALPHA) {
				mAnimation = new AlphaAnimation(0.0f, 1.0f);
				mAnimation.setDuration(1000);
			}

			if (mAnimation != null) {
				mAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						adView.invalidate();
					}
				});
			}
			fullscreenLayout.addCustomView(adView);
			createCloseButton(adView, null, 1f, adsRequest);
		}
		return true;

	}

	private void createCloseButton(View adView, float customScale,
			AdsRequest adsrequest, RelativeLayout.LayoutParams param) {

		// Forwards with no container layout, so the button is added straight to this view. The
		// param argument is ignored.
		createCloseButton(adView, null, customScale, adsrequest);
	}

	/**
	 * Tao nut Close de dong quang cao
	 * 
	 * @param adView
	 * @param adsRequest
	 */
	@SuppressLint("NewApi")
	private void createCloseButton(View adView, LinearLayout layout,
			float customScale, AdsRequest adsRequest) {

		// Only the full-screen and list branches use these plain wrap-content params.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if (hasCloseBtn) {
			// Scales the button relative to a 480-pixel screen. For example, a lower dimension of
			// 720 with customScale 0.5 gives 0.75.
			float scale = AlvirixAdsHelper.getLowerDimensionSize() / 480f
					* customScale;

			View closeButton;
			// Uses an image button when either bitmap was found. Otherwise it draws a bold "X" on
			// a white, rounded, black-bordered shape.
			Drawable buttonDrawable = createButton(scale);
			if (buttonDrawable != null) {
				closeButton = new ImageView(mContext);
				((ImageView) closeButton).setImageDrawable(buttonDrawable);
			} else {
				closeButton = new TextView(mContext);
				((TextView) closeButton).setTextColor(Color.BLACK);
				((TextView) closeButton).setTextSize(15 * scale);
				((TextView) closeButton).setTextScaleX(2);
				((TextView) closeButton).setText("X");
				((TextView) closeButton).setText(Html.fromHtml("<b>X</b>"));

				GradientDrawable shape = new GradientDrawable();
				shape.setCornerRadius(5 * scale);
				shape.setColor(Color.WHITE);
				shape.setStroke(DisplayHelper.pixelFromDp(2), Color.BLACK);
				// setBackground exists only from API 16, so older versions use the deprecated
				// setter.
				if (Build.VERSION.SDK_INT < 16) {
					closeButton.setBackgroundDrawable(shape);
				} else {
					closeButton.setBackground(shape);
				}
			}

			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Queues a close instead of hiding directly, so it goes through the same path
					// as other close requests, then resets the shared flags.
					mHandler.sendEmptyMessage(CODE_VIEW_CLOSED);
					setIsclicked(false);
					setIsFullScreen(0);
				}
			});

			RelativeLayout.LayoutParams buttParam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// For full-screen and list ads the button goes into the given layout with top padding.
			// Other sizes align it to the ad's top right corner, so adView must not be null there.
			if (adsRequest.widgetSize == WidgetSize.FULL_SCREEN
					|| adsRequest.widgetSize == WidgetSize.LIST) {
				closeButton.setLayoutParams(layoutParams);
				closeButton.setPadding(0, 10, 0, 0);

			} else {
				buttParam.addRule(RelativeLayout.ALIGN_RIGHT, adView.getId());
				buttParam.addRule(RelativeLayout.ALIGN_TOP, adView.getId());
				closeButton.setLayoutParams(buttParam);
			}
			if (layout != null) {
				layout.addView(closeButton);
			} else
				addView(closeButton);
		}
	}

	private Drawable createButton(float scale) {
		// The close bitmaps are looked up in the packaged resources first, then in the app's
		// assets. The method returns null only when both bitmaps are missing.
		Bitmap b = Utils.getBitmapFromPackage(getClass(),
				"/vn/alvirix/util/ads/resource/close.png", scale);
		if (b == null) {
			b = Utils.getBitmapFromAsset(mContext, "close.png", scale);
		}
		Bitmap bPressed = Utils.getBitmapFromPackage(getClass(),
				"/vn/alvirix/util/ads/resource/close_click.png", scale);
		if (bPressed == null) {
			bPressed = Utils.getBitmapFromAsset(mContext, "close_click.png",
					scale);
		}
		if (b == null && bPressed == null)
			return null;

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { -android.R.attr.state_pressed },
				new BitmapDrawable(mContext.getResources(), b));
		states.addState(new int[] { android.R.attr.state_pressed },
				new BitmapDrawable(mContext.getResources(), bPressed));
		return states;
	}

	/**
	 * border bao quanh webview
	 */
	@SuppressLint("NewApi")
	private void addBorder(View v) {
		// Draws a black fill with an 8-pixel corner radius and a 2 dp white stroke, plus 4 dp
		// padding on every side.
		if (hasBorder) {
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(8);
			shape.setColor(Color.BLACK);
			shape.setStroke(DisplayHelper.pixelFromDp(2), Color.WHITE);
			if (Build.VERSION.SDK_INT < 16) {
				v.setBackgroundDrawable(shape);
			} else {
				v.setBackground(shape);
			}
			v.setPadding(DisplayHelper.pixelFromDp(4),
					DisplayHelper.pixelFromDp(4), DisplayHelper.pixelFromDp(4),
					DisplayHelper.pixelFromDp(4));
		}
	}

	/**
	 * Hien thi quang cao tren man hinh.
	 */
	protected void show() {

		// Full-screen and list ads are shown through the full-screen layout when one exists. All
		// other cases make this view visible and animate it.
		if (request.widgetSize == WidgetSize.FULL_SCREEN
				|| request.widgetSize == WidgetSize.LIST) {
			if (fullscreenLayout != null) {
				fullscreenLayout.show();
				if (mAnimation != null) {
					fullscreenLayout.startAnimation(mAnimation);
				}
			} else {
				setVisibility(View.VISIBLE);
				if (mAnimation != null) {
					startAnimation(mAnimation);
				}
			}
		} else {
			setVisibility(View.VISIBLE);
			if (mAnimation != null) {
				startAnimation(mAnimation);
			}
		}

		isLoading = false;
	}

	@Override
	public void onLoadSuccess() {
		// Shows the ad only if it has not been hidden since the load started.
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
		// A product without a tracker is added to the pending non-incentive requests before its
		// link is used.
		if (!product.isHasTracker()) {
			LocalPreferenceManager.getInstant().addNonIncentPendingRequest(
					request);
		}
		switch (product.getLinkType()) {
		// A DIRECT link is downloaded as an APK, and the download callbacks below finish the flow.
		// Other link types close the ad and open the link in another app.
		case DIRECT:
			if (imageLoader == null) {
				imageLoader = new ImageLoader(mContext);
			}
			Downloader downloader = new Downloader(getContext(), this,
					imageLoader);
			OfferRequest offerRequest = new OfferRequest(product);
			offerRequest.setLink(request.getLink());
			downloader.startDownload(offerRequest);
			break;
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
		}
	}

	@Override
	public void onGetLinkFailure(Product product, GetLinkRequest.LinkRequest request) {
		// Closes the progress dialog, frees the offer for another click, shows a network or
		// refusal message and closes the ad. For any other error the message is empty.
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

	/**
	 * Exposed to page JavaScript as AndroidWebInterface. WebView calls these methods on a
	 * background thread, so they only post messages to mHandler.
	 */
	public class AndroidWebInterface {

		Context context;

		/** Instantiate the interface and set the context */
		AndroidWebInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void setError(String error) {
			// An error string whose first "|"-separated field is "2" returns without reporting an
			// error.
			if (error != null) {
				String[] split = error.split("\\|");
				if (split.length > 0 && "2".equals(split[0])) {
					return;
				}
			}
			// Flags the page client as failed, then queues CODE_UNSUCCESS with NO_ADS, which hides
			// the view and notifies the listener.
			mWebViewClient.setError(true);
			Message msg = mHandler.obtainMessage(CODE_UNSUCCESS,
					AdEventInterface.ErrorCode.NO_ADS);
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void change(String widget_size) {
			// The page passes a 1-based size index. For example, "3" selects LIST. A non-numeric
			// value is only logged, but the error flag has already been set.
			try {
				mWebViewClient.setError(true);
				int size = Integer.parseInt(widget_size);

				Message msg = mHandler.obtainMessage(CODE_CHANGE_SIZE, size, 0);
				mHandler.sendMessage(msg);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void resetWidgetId() {
		// Restores the widget id stored in LoadParam, undoing setWidgetId.
		request.widgetId = loadParam.getAdWidgetId();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Blanking the page on detach leaves the WebView empty afterwards. Turn autoDispose off to
		// keep the page.
		if (autoDispose) {
			loadUrl("about:blank");
		}
	}

	/**
	 * Decides between a web ad and a non-incentive banner and carries the result in an InitInfo.
	 * The post-execute step then builds the layout and starts the display.
	 */
	private class LoadAdsTask extends MyAsyncTask<AdsRequest, Void, InitInfo> {

		@Override
		protected InitInfo doInBackground(AdsRequest... params) {
			AdsRequest adsRequest = params[0];
			InitInfo info = new InitInfo();
			info.adsRequest = adsRequest;
			info.success = false;
			// Non-incentive mode applies when it was requested and the manager enables it for this
			// size, or whenever there is no internet. An offline device therefore always takes the
			// banner path.
			info.nonIncent = (adsRequest.checkNonIncent && nonIncentManager
					.isEnable(adsRequest.widgetSize))
					|| !NetworkUtil.haveInternet(mContext);
			// A hidden view or a cancelled task leaves success false, and the post-execute step
			// then only clears isLoading.
			if (mblnShowView && !isCancelled()) {
				if (!info.nonIncent) {
					final AlvirixAdsHelper.StringLinkContainer container = new AlvirixAdsHelper.StringLinkContainer();
					// Reads the shared request, which is the same object loadAd passed in, and
					// stores the built URL in mUrl for getCookies.
					AlvirixAdsHelper.getLink(getContext(), container, request);
					mUrl = container.generateUrl();

					info.url = mUrl;
					info.success = true;
				} else {
					// Xac dinh co hien thi non-incentive khong
					if (Utils.random.nextInt(100) >= impressRate) {
						if (mEvent != null) {
							// The listener is notified through mHandler, on the handler's thread.
							// success stays false, so the post-execute step clears isLoading.
							mHandler.post(new Runnable() {
								public void run() {
									mEvent.onLoadAdError(AdEventInterface.ErrorCode.NO_ADS);
								}
							});
						}
						return info;
					}

					info.success = true;

					// List and full-screen sizes get no banner here, because they show a list
					// dialog instead.
					if (request.widgetSize != WidgetSize.LIST
							&& request.widgetSize != WidgetSize.FULL_SCREEN) {
						info.nonIncentBanner = nonIncentManager
								.getBanner(request.widgetSize);
					}
				}
			}
			return info;
		}

		@Override
		protected void onCancelled(InitInfo result) {
			// A cancelled load only clears isLoading and builds no layout.
			isLoading = false;
		}

		@Override
		protected void onPostExecute(final InitInfo info) {
			if (info != null && info.success) {
				if (!info.nonIncent) {
					// Cookies are read for mUrl before the new page loads.
					getCookies(mAdView);
					if (initSize(mAdView, info.adsRequest)) {
						// The cache is cleared on every load, in addition to the LOAD_NO_CACHE
						// setting from init.
						mAdView.clearCache(true);
						loadUrl(info.url);
					} else {
						isLoading = false;
					}
				} else {

					// In non-incentive mode, list and full-screen sizes open a product list
					// dialog, but only if the view was not hidden in the meantime.
					if (info.adsRequest.widgetSize == WidgetSize.LIST
							|| info.adsRequest.widgetSize == WidgetSize.FULL_SCREEN) {
						mListBannerDialog = new ListBannerDialog(mContext, new OfferListener());
						mListBannerDialog.setTitle("Giới thiệu sản phẩm hay");
						if (mblnShowView) {
							mListBannerDialog.show();
						}
						isLoading = false;
						return;
					}

					if (initSize(mImageAdView, info.adsRequest)) {
						// nonIncentBanner is set here, since only list and full-screen sizes skip
						// it in the background step.
						Bitmap b = info.nonIncentBanner.getBitmap();
						if (b != null) {
							mImageAdView.setImageBitmap(b);

							mImageAdView
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Product product = info.nonIncentBanner
													.getProduct();
											// Ignores taps while the product's download or link
											// request is still running.
											if (product.isProgressing())
												return;

											if (packageHelper == null) {
												packageHelper = new PackageHelper(
														mContext);
											}
											// If a valid downloaded APK already exists for this
											// product, its install dialog opens without a new
											// download.
											if (packageHelper.isValidApk(
													DataHelper.getFileDownload(
															mContext, product
																	.getApkName()),
													new Date())) {
												packageHelper
														.openInstallApkDialog(DataHelper
																.getFileDownload(
																		mContext,
																		product.getApkName()));
											} else {
												if (NetworkUtil
														.haveInternet(mContext)) {
													// A dialog that is already showing means a link
													// request is in progress, so repeated taps do not
													// start a second one.
													if (mProgressDialogHandler
															.isShowing()) {
														return;
													}
													mProgressDialogHandler
															.show();
													getLinkAsyncTask = new LinkManager.GetLinkAsyncTask(
															mContext);
													getLinkAsyncTask
															.setEventListener(AlvirixAdView.this);
													getLinkAsyncTask
															.execute(info.nonIncentBanner
																	.getProduct());
												} else {
													Utils.showNetworkOfflineAlertDialog(mContext);
												}
											}
										}
									});
							// Posted so that the listener is notified and the view shown after the
							// layout just added is processed.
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
							// With no bitmap but a working network, the task retries without the
							// non-incentive check, which leads to a web ad. Offline, the view
							// stays hidden.
							if (NetworkUtil.haveInternet(mContext)) {
								isLoading = false;
								loadAd(request.widgetSize, request.animType,
										false);
								return;
							}
						}
						isLoading = false;
					} else {
						isLoading = false;
					}
				}
			} else {
				isLoading = false;
			}

		}

	}

	@Override
	public void onDownloadStart(OfferRequest request) {
		// Only tells the user the download began; progress arrives through onProgressUpdate.
		Toast.makeText(mContext, "Bắt đầu tiến hành tải tệp tin cài đặt", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onProgressUpdate(OfferRequest request, int progress,
			String fileName) {
		// Forwards download progress to the dialog opened when the banner was tapped.
		mProgressDialogHandler.setProgress(progress);
	}

	@Override
	public void onDownloadError(OfferRequest request,
			DownloadFileTask.ErrorCode errorCode, String fileName) {
		// Frees the offer for another tap and closes the dialog. The ad itself stays open.
		request.getOffer().setProgressing(false);
		mProgressDialogHandler.forceDismiss();
		Toast.makeText(mContext, "Tải file không thành công, vui lòng thử lại sau",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDownloadComplete(OfferRequest request, String fileName) {
		// Closes the dialog and the ad, frees the offer, then opens the install dialog for the
		// downloaded file.
		Toast.makeText(getContext(), "Tải tệp tin thành công", Toast.LENGTH_SHORT)
				.show();
		mProgressDialogHandler.forceDismiss();
		mHandler.sendEmptyMessage(AlvirixAdView.CODE_VIEW_CLOSED);
		request.getOffer().setProgressing(false);
		if (packageHelper == null) {
			packageHelper = new PackageHelper(mContext);
		}
		packageHelper.openInstallApkDialog(DataHelper.getFileDownload(mContext,
				request.getOffer().getApkName()));
	}

	private class DialogListener implements ProgressPresenterHandler.ProgressDialogEventListener {

		@Override
		public void onDialogClose(ProgressPresenterHandler dialog) {

		}

		@Override
		public void onUserCloseDialog(ProgressPresenterHandler dialog) {
			// Cancels the link request when the user dismisses the progress dialog, so no download
			// starts afterwards.
			if (getLinkAsyncTask != null && !getLinkAsyncTask.isCancelled()) {
				getLinkAsyncTask.cancel(true);
			}
		}

	}

	/**
	 * Result handed from the background step to the post-execute step. url is set only for web
	 * ads, and nonIncentBanner only for banner sizes.
	 */
	private class InitInfo {
		public String url;
		public boolean nonIncent;
		public boolean success;
		public AdsRequest adsRequest;
		public NonIncentManager.NonIncentBanner nonIncentBanner;
	}

	private class OfferListener implements OfferManager.OfferEventListener {

		@Override
		public void onOfferViewOpen() {
			// Once the list dialog opens, the load counts as finished.
			isLoading = false;
		}

		@Override
		public void onOfferViewClosed() {
			// Closing the list dialog closes the ad through the handler.
			mHandler.sendEmptyMessage(AlvirixAdView.CODE_VIEW_CLOSED);
		}

		@Override
		public void onNoOfferLoaded() {
			// With no offers to list, the task retries without the non-incentive check, so it
			// falls back to a web ad when online.
			isLoading = false;
			loadAd(request.widgetSize, request.animType, false);
		}

		@Override
		public void onCheckOfferFail(OfferManager.OfferEventListener.FailCode failCode) {

		}

		@Override
		public void onOffersSuccess(int value) {

		}
	}

	/**
	 * The declaration order matters, because CODE_CHANGE_SIZE selects a size by its 1-based
	 * position in values().
	 */
	public enum WidgetSize {
		SMALL("320x50"), OLD_LARGE("320x240"), LIST("list banner"), FULL_SCREEN(
				"fullscreen"), LARGE("300x250");

		private String name;

		private WidgetSize(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public static enum Category {
		DEFAULT;
	}

	public enum AnimationType {
		NONE("NONE"), SCALE("SCALE"), ALPHA("ALPHA");

		private String text;

		private AnimationType(String text) {
			this.text = text;
		}

		@SuppressWarnings("unused")
		private String getText() {
			return this.text;
		}

		/**
		 * Matches the name without regard to case. It returns null for null or unknown text, and
		 * callers fall back to ALPHA.
		 */
		public static AnimationType fromString(String text) {
			if (text != null) {
				for (AnimationType b : AnimationType.values()) {
					if (text.equalsIgnoreCase(b.text)) {
						return b;
					}
				}
			}
			return null;
		}
	}
}

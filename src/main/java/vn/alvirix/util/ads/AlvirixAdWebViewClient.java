package vn.alvirix.util.ads;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Routes ad link clicks and shows or hides the AlvirixAdView according to the page load result.
 */
public class AlvirixAdWebViewClient extends WebViewClient {

	AlvirixAdView mAlvirixAdView;
	WebView mWebView;
	ViewGroup.LayoutParams param;
	/**
	 * Set to false when a url is loaded in the ad view, true when a page has
	 * finished loading.
	 */
	private boolean redirect;
	/**
	 * Flag indicate has a error when load url.
	 */
	private boolean error;
	protected static final String HOME_PAGE = "about:blank";
	private static final int ACTION_HIDE_VIEW = 0;
	private static final int ACTION_INIT_VIEW = 1;
	private static final int ACTION_SHOW_VIEW = 2;

	public AlvirixAdWebViewClient(AlvirixAdView alvirixAdView, WebView webView) {
		mAlvirixAdView = alvirixAdView;
		mWebView = webView;
		error = false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		error = false;
		super.onPageStarted(view, url, favicon);
	}

	/**
	 * Loads the url in the ad view when in full screen without the browser
	 * cookie flag, market links excepted; otherwise opens it in an external
	 * app.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.i("AlvirixAdView", "cookie" + mAlvirixAdView.getCookieWebrowser());
		// load in the ad view
		if (mAlvirixAdView.getCookieWebrowser().equals("0")
				&& mAlvirixAdView.getIsFullScreen() == 1) {
			error = false;
			// Market links always leave the ad view, even in full screen.
			if (url.contains("market://")) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					view.getContext().startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				// finished action
				mAlvirixAdView.mHandler
						.sendEmptyMessage(AlvirixAdView.CODE_VIEW_CLICKED);
				return true;
			}
			mAlvirixAdView.loadUrl(url);
			redirect = false;
			return true;
			// if open phone browser
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				view.getContext().startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			// finished action
			mAlvirixAdView.mHandler
					.sendEmptyMessage(AlvirixAdView.CODE_VIEW_CLICKED);
			return true;
		}

	}

	/**
	 * Hides the ad view and reports a network error.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		error = true;
		// The error flag stops onPageFinished from showing this failed page. onPageStarted clears
		// it for the next load.
		mHandler.sendEmptyMessage(ACTION_HIDE_VIEW);
		// error message
		Message msg = mAlvirixAdView.mHandler.obtainMessage(
				AlvirixAdView.CODE_UNSUCCESS,
				AdEventInterface.ErrorCode.NETWORK_ERROR);
		mAlvirixAdView.mHandler.sendMessage(msg);
	}

	/**
	 * After page finished, show the ad view; in full screen, add the controller
	 * bar once a page other than the full-screen ad has loaded.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		redirect = true;
		Log.i("AlvirixAdView",
				"AlvirixAdView" + mAlvirixAdView.getIsFullScreen());
		// The blank home page never shows the ad, and neither does a load that failed.
		if (!error && !HOME_PAGE.equals(url)) {
			mHandler.sendEmptyMessage(ACTION_INIT_VIEW);
		}
		// Any full-screen page except the ad itself counts as a click and gets the controller bar.
		if (!url.contains("adv/full-screen")
				&& mAlvirixAdView.getIsFullScreen() == 1) {
			mAlvirixAdView.setIsclicked(true);
			mAlvirixAdView.addControllerBar(1f);
		}
	}

	/**
	 * Handler hiding or showing the ad view.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Load fails, Hide layout click
			case ACTION_HIDE_VIEW:
				mAlvirixAdView.stopLoading();
				mAlvirixAdView.setVisibility(View.GONE);
				break;
			// Initial
			case ACTION_INIT_VIEW: {
				if (mAlvirixAdView.isCanShowView()) {
					mAlvirixAdView.show();
					mAlvirixAdView.notifyAdLoaded();
				}

			}
				break;
			}
		}
	};

	/**
	 * @param hasError
	 *            the error flag to set
	 */
	public void setError(boolean hasError) {
		this.error = hasError;
	}

}

/*
 * Shows an abstract exit-confirmation dialog with yes/no buttons and, when one is available, a
 * 770x250 promoted-product banner. Tapping the banner either opens the installer for an already
 * valid local APK, or shows a progress dialog and fetches the product's link in the background.
 * GetLinkListener then either opens that link in an external viewer or starts a download.
 * DownloadListener updates the same progress dialog and opens the installer when the download
 * finishes. The product's progressing flag and mProgressDialog are shared across these callbacks,
 * and every terminal path clears the flag and dismisses the dialog.
 */
package vn.alvirix.util.ads.utils.offline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import vn.alvirix.util.Utils;
import vn.alvirix.util.ads.AlvirixAdsHelper;
import vn.alvirix.util.ads.NonIncentManager;
import vn.alvirix.util.ads.utils.offline.helpers.LinkManager;
import vn.alvirix.util.ads.utils.offline.requests.GetLinkRequest;
import vn.alvirix.util.ads.utils.ui.AlvirixProgressDialog;
import vn.alvirix.util.network.NetworkUtil;
import vn.alvirix.util.offers.OfferRequest;
import vn.alvirix.util.offers.data.apkloader.DownloadFileTask;
import vn.alvirix.util.offers.data.apkloader.Downloader;
import vn.alvirix.util.offers.data.imageloader.ImageLoader;
import vn.alvirix.util.offers.dialogs.TemplateDialog;
import vn.alvirix.util.offers.helpers.DataHelper;
import vn.alvirix.util.offers.helpers.DisplayHelper;
import vn.alvirix.util.offers.helpers.PackageHelper;
import vn.alvirix.util.offers.localpreference.LocalPreferenceManager;

public abstract class AlvirixConfirmDialog extends TemplateDialog {
	private TextView txvTitle, txvMessage, txvYes, txvNo;
	private ImageView banner, btnYes, btnNo;
	private Typeface tf;

	private AlvirixProgressDialog mProgressDialog;
	private NonIncentManager.NonIncentBanner nonIncentBanner;
	private PackageHelper packageHelper;
	private LinkManager.GetLinkAsyncTask getLinkAsyncTask;
	private ImageLoader imageLoader;

	/**
	 * Order matters: the typeface must load before initLayout applies it, and initLayout creates
	 * btnYes/btnNo before buttonListener attaches handlers to them.
	 */
	public AlvirixConfirmDialog(Context context) {
		super(context);
		setCancelable(false);
		loadTypeFace();
		initLayout();
		buttonListener();

		mProgressDialog = new AlvirixProgressDialog(getContext());
		mProgressDialog.setTitle("Đang xử lý thông tin...");
		mProgressDialog.setEventListener(new DialogListener());

		NonIncentManager nonIncentManager = new NonIncentManager(getContext());
		this.nonIncentBanner = nonIncentManager.getBanner(Product.Banner.BannerSize.B770x250);
		// Without a banner bitmap, the title and banner are hidden and only the message and
		// buttons remain.
		if (nonIncentBanner.getBitmap() != null) {
			banner.setImageBitmap(nonIncentBanner.getBitmap());
			banner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Product product = nonIncentBanner.getProduct();
					// check progress
					if (product.isProgressing()) {
						return;
					}

					// check file in local
					if (packageHelper == null)
						packageHelper = new PackageHelper(getContext());

					// If a valid downloaded APK already exists at the product's download path, the
					// installer opens directly instead of fetching again.
					if (packageHelper.isValidApk(
							DataHelper.getFileDownload(getContext(), product.getApkName()),
							new Date())) {
						// open installer dialog
						packageHelper.openInstallApkDialog(DataHelper.getFileDownload(
								getContext(), product.getApkName()));
						return;
					} else {
						// download
						// check network
						if (NetworkUtil.haveInternet(getContext())) {
							// start get apk link
							if (mProgressDialog.isShowing())
								return;

							mProgressDialog.show();

							getLinkAsyncTask = new LinkManager.GetLinkAsyncTask(getContext());
							getLinkAsyncTask.setEventListener(new GetLinkListener());
							// The result arrives in GetLinkListener; DialogListener cancels this
							// task if the user closes the progress dialog.
							getLinkAsyncTask.execute(new Product[] { nonIncentBanner.getProduct() });

						} else {
							// show offline dialog
							Utils.showNetworkOfflineAlertDialog(getContext());
							return;
						}
					}
				}
			});
		} else {
			txvTitle.setVisibility(View.GONE);
			banner.setVisibility(View.GONE);
		}
	}

	private void initLayout() {
		// scale relative to a 720px smaller screen side
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// sizeRate scales margins relative to a 720px smaller screen side, e.g. 1080x1920 gives
		// 1080/720 = 1.5, so 5px margins become round(7.5) = 8.
		int minScreenSize = Math.min(display.getWidth(), display.getHeight());
		float sizeRate = minScreenSize / 720f;

		LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		centerParams.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// This single params object is shared by the title and the message, so changing it affects
		// both.
		textParams.setMargins(0, Math.round(5 * sizeRate), 0, Math.round(5 * sizeRate));
		textParams.gravity = Gravity.CENTER;

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundDrawable(getDialogBackground());
		linearLayout.setPadding(DisplayHelper.pixelFromDp(10), DisplayHelper.pixelFromDp(10),
				DisplayHelper.pixelFromDp(10), DisplayHelper.pixelFromDp(10));

		txvTitle = new TextView(getContext());
		txvTitle.setLayoutParams(textParams);
		txvTitle.setText("CÓ THỂ BẠN THÍCH ?");
		txvTitle.setTextSize(20);
		if (tf != null)
			txvTitle.setTypeface(tf);
		linearLayout.addView(txvTitle);

		// The banner width subtracts the layout's 10dp padding on both sides. The height keeps the
		// 770:250 ratio with integer division, e.g. width 700 gives 700*250/770 = 227.
		LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(AlvirixAdsHelper.getLowerDimensionSize()
				- DisplayHelper.pixelFromDp(10) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		bannerParams.height = bannerParams.width * 250 / 770;
		bannerParams.gravity = Gravity.CENTER;
		banner = new ImageView(getContext());
		banner.setLayoutParams(bannerParams);
		linearLayout.addView(banner);

		txvMessage = new TextView(getContext());
		txvMessage.setLayoutParams(textParams);
		txvMessage.setText("BẠN CÓ MUỐN THOÁT GAME ?");
		txvMessage.setTextSize(18);
		if (tf != null)
			txvMessage.setTypeface(tf);
		linearLayout.addView(txvMessage);

		TableRow.LayoutParams buttonParams = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// With sizeRate 1.5, each button gets 150px left and right margins. The same object is
		// shared by both button cells.
		buttonParams.setMargins(Math.round(100 * sizeRate), 0, Math.round(100 * sizeRate), 0);

		RelativeLayout yesButton = new RelativeLayout(getContext());// table row item
		yesButton.setLayoutParams(buttonParams);
		// Each child of a RelativeLayout gets its own fresh params object, which is why
		// buttonPartParams is reassigned before every view.
		RelativeLayout.LayoutParams buttonPartParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		buttonPartParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		btnYes = new ImageView(getContext());
		btnYes.setImageDrawable(ViewHelper.createButton(getContext(), AlvirixConfirmDialog.class, sizeRate,
				"button.png", "button_prs.png"));
		btnYes.setLayoutParams(buttonPartParams);

		buttonPartParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonPartParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		txvYes = new TextView(getContext());
		txvYes.setLayoutParams(buttonPartParams);
		txvYes.setText("CÓ");
		txvYes.setTextSize(18);
		if (tf != null)
			txvYes.setTypeface(tf);

		// The image is added before the label, so the text draws on top of the button image, both
		// centred in the cell.
		yesButton.addView(btnYes);
		yesButton.addView(txvYes);

		RelativeLayout noButton = new RelativeLayout(getContext());
		noButton.setLayoutParams(buttonParams);
		buttonPartParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		buttonPartParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		btnNo = new ImageView(getContext());
		btnNo.setImageDrawable(ViewHelper.createButton(getContext(), AlvirixConfirmDialog.class, sizeRate,
				"button.png", "button_prs.png"));
		btnNo.setLayoutParams(buttonPartParams);

		buttonPartParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonPartParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		txvNo = new TextView(getContext());
		txvNo.setLayoutParams(buttonPartParams);
		txvNo.setText("KHÔNG");
		txvNo.setTextSize(18);
		if (tf != null)
			txvNo.setTypeface(tf);

		noButton.addView(btnNo);
		noButton.addView(txvNo);

		TableLayout tableButton = new TableLayout(getContext());
		TableRow tableRowButton = new TableRow(getContext());
		tableRowButton.setGravity(Gravity.CENTER);
		tableRowButton.addView(yesButton);
		tableRowButton.addView(noButton);
		tableButton.addView(tableRowButton);

		linearLayout.addView(tableButton);

		RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(
				AlvirixAdsHelper.getLowerDimensionSize(), LinearLayout.LayoutParams.WRAP_CONTENT);
		dialogParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		dialogParams.setMargins(DisplayHelper.pixelFromDp(10), DisplayHelper.pixelFromDp(10),
				DisplayHelper.pixelFromDp(10), DisplayHelper.pixelFromDp(10));
		linearLayout.setLayoutParams(dialogParams);

		setContentView(linearLayout);
	}

	/**
	 * These setters overwrite the default texts and are usable right after construction, because
	 * the constructor always builds the views.
	 */
	public void setTitle(String title) {
		txvTitle.setText(title);
	}

	public void setMessage(String message) {
		txvMessage.setText(message);
	}

	public void setPositiveButton(String string) {
		txvYes.setText(string);
	}

	public void setNegativeButton(String string) {
		txvNo.setText(string);
	}

	private void buttonListener() {
		// The dialog is dismissed before the subclass callback runs, so the callback sees it
		// already closed.
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				onYesButtonPress();
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				onNoButtonPress();
			}
		});
	}

	public abstract void onYesButtonPress();

	public abstract void onNoButtonPress();

	public abstract void onCloseDialog();

	@Override
	protected Drawable getDialogBackground() {
		// The background is a rounded rectangle whose radius scales with the bitmap scale. Its
		// colour is ARGB black at alpha 0xbb (187/255, about 73% opaque).
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(30 * DisplayHelper.getBitmapScale());
		shape.setColor(0xbb000000);
		return shape;
	}

	private class DialogListener implements DialogEventListener {

		@Override
		public void onUserCloseDialog(TemplateDialog dialog) {
			// Cancelling with interruption stops a link request whose result the user no longer
			// wants.
			if (getLinkAsyncTask != null && !getLinkAsyncTask.isCancelled())
				getLinkAsyncTask.cancel(true);
		}

		@Override
		public void onDialogClose(TemplateDialog dialog) {
		}

	}

	private void loadTypeFace() {
		try {
			// The font is read first as a classpath resource and then from the app's assets. Any
			// exception is swallowed, leaving tf null, and the views then keep their default
			// typeface.
			if (tf == null)
				tf = DisplayHelper.fileStreamTypeface(this.getClass(),
						"/vn/alvirix/util/ads/utils/offline/resources/dialog_text.ttf");
			if (tf == null)
				tf = DisplayHelper.createTypefaceFromAsset(getContext().getAssets(), "dialog_text.ttf");
		} catch (Exception e) {
		}
	}

	private class GetLinkListener implements LinkManager.GetLinkEventListener {

		@Override
		public void onGetLinkSuccess(Product product, GetLinkRequest.LinkRequest linkRequest) {
			// save cache
			if (!product.isHasTracker()) {
				LocalPreferenceManager.getInstant().addNonIncentPendingRequest(linkRequest);
			}

			switch (product.getLinkType()) {
			case GOOGLE_PLAY:
			case QPLAY:
			case OTHER_TYPE:
				// open the link in an external viewer
				mProgressDialog.forceDismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(linkRequest.getLink()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
				product.setProgressing(false);
				break;

			case DIRECT:
				// For direct links the progress dialog stays open and shows download progress
				// through DownloadListener. The image loader is created once and then reused
				// across downloads.
				if (imageLoader == null)
					imageLoader = new ImageLoader(getContext());

				Downloader downloader = new Downloader(getContext(), new DownloadListener(), imageLoader);
				OfferRequest offerRequest = new OfferRequest(product);
				offerRequest.setLink(linkRequest.getLink());
				downloader.startDownload(offerRequest);
				break;
			}
		}

		@Override
		public void onGetLinkFailure(Product product, GetLinkRequest.LinkRequest linkRequest) {
			// On failure the dialog is closed and the progressing flag is cleared, so the banner
			// can be tapped again. NETWORK and SERVER_REFUSE each get their own toast text.
			mProgressDialog.forceDismiss();
			product.setProgressing(false);
			String msg = "";
			switch (linkRequest.getError()) {
			case NETWORK:
				msg = "Lỗi kết nối mạng, vui lòng kiểm tra lại kết nối.";
				break;
			case SERVER_REFUSE:
				msg = "Quảng cáo không khả dụng, vui lòng thử lại sau.";
				break;
			}
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	private class DownloadListener implements DownloadFileTask.DownloadEventListener {

		@Override
		public void onDownloadStart(OfferRequest offerRequest) {
			Toast.makeText(getContext(), "Bắt đầu tiến hành tải tệp tin cài đặt", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProgressUpdate(OfferRequest offerRequest, int progress, String currentlyFileName) {
			mProgressDialog.setProgress(progress);
		}

		@Override
		public void onDownloadError(OfferRequest offerRequest, DownloadFileTask.ErrorCode code,
				String currentlyFileName) {
			// The flag is cleared and the dialog closed, so a later banner tap retries the whole
			// fetch-and-download path.
			offerRequest.getOffer().setProgressing(false);
			mProgressDialog.forceDismiss();
			Toast.makeText(getContext(), "Tải file không thành công, vui lòng thử lại sau", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onDownloadComplete(OfferRequest offerRequest, String currentlyFileName) {
			Toast.makeText(getContext(), "Tải tệp tin thành công", Toast.LENGTH_SHORT).show();
			mProgressDialog.forceDismiss();
			offerRequest.getOffer().setProgressing(false);
			if (packageHelper == null)
				packageHelper = new PackageHelper(getContext());
			// The installer opens on the same download path that the banner click checks with
			// isValidApk, so later taps skip the download while that file is still valid.
			packageHelper.openInstallApkDialog(DataHelper.getFileDownload(getContext(), offerRequest
					.getOffer().getApkName()));
		}

	}
}

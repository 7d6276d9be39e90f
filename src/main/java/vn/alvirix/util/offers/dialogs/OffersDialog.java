/*
 * Shows a full-screen list of offers fetched from a server, with a title, a close button, an
 * empty-list message and a progress spinner. The constructor builds the views, binds an
 * OfferLazyAdapter to a list it shares with the loader, and prepares a link container with widget
 * and link-type parameters. Each show() notifies the listener and starts a LoadDataHandler. Its
 * background task fetches offers, and on completion the handler fills the shared list, reports
 * that none arrived, or posts a connection-error dialog. dismiss() notifies the listener before
 * closing.
 */
package vn.alvirix.util.offers.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.alvirix.util.LoadParam;
import vn.alvirix.util.Utils;
import vn.alvirix.util.ads.AlvirixAdsHelper;
import vn.alvirix.util.ads.notifications.AdsRequest;
import vn.alvirix.util.network.NetworkUtil;
import vn.alvirix.util.offers.Offer;
import vn.alvirix.util.offers.OfferManager;
import vn.alvirix.util.offers.OffersServerAdapter;
import vn.alvirix.util.offers.data.apkloader.MyAsyncTask;
import vn.alvirix.util.offers.helpers.DisplayHelper;

public class OffersDialog extends TemplateDialog {
	/**
	 * The adapter reads this same list instance, and the loader clears and refills it in place, so
	 * assigning a new list here would cut the adapter off from later loads.
	 */
	private ArrayList<Offer> offersList = null;
	private OfferLazyAdapter offersAdapter;
	private AlvirixAdsHelper.StringLinkContainer linkGenerator;

	private ListView listView;
	private ImageView btnClose;
	private TextView txvTitle;
	private ProgressBar progressBar;
	/**
	 * Handed to the adapter together with inAppUnit, once, in the constructor.
	 */
	private float exchangeRate;
	private String inAppUnit;
	private String strTitle;
	OfferManager.OfferEventListener listener;

	public OffersDialog(Context context, float exchangeRate, String unit,
			String strTitle, OfferManager.OfferEventListener listener) {
		super(context);
		this.exchangeRate = exchangeRate;
		this.inAppUnit = unit;
		this.strTitle = strTitle;
		this.listener = listener;
		// initUI must run before the adapter is attached, because it creates listView, and after
		// strTitle is set, because it reads it.
		initUI();
		offersList = new ArrayList<Offer>();
		offersAdapter = new OfferLazyAdapter(getContext(), offersList,
				exchangeRate, inAppUnit);
		listView.setAdapter(offersAdapter);

		// The container is filled here, but its URL is generated only in show(), so the type_link
		// parameter added below is part of every request.
		linkGenerator = new AlvirixAdsHelper.StringLinkContainer();
		AdsRequest adsRequest = new AdsRequest();
		LoadParam loadParam = new LoadParam(context);
		adsRequest.widgetId = loadParam.getAdWidgetId();
		AlvirixAdsHelper.getLink(getContext(), linkGenerator, adsRequest,
				"https://cpa.alvirix.vn/index/get-listcam");
		linkGenerator.addParams("type_link",
				loadParam.getInt("vn.alvirix.offer.link_type") + "");
	}

	public void initUI() {
		RelativeLayout backgroundLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootParams.setMargins(DisplayHelper.pixelFromDp(10),
				DisplayHelper.pixelFromDp(10), DisplayHelper.pixelFromDp(10),
				DisplayHelper.pixelFromDp(10));
		backgroundLayout.setLayoutParams(rootParams);
		backgroundLayout.setPadding(DisplayHelper.pixelFromDp(5),
				DisplayHelper.pixelFromDp(5), DisplayHelper.pixelFromDp(5),
				DisplayHelper.pixelFromDp(5));
		backgroundLayout.setBackgroundDrawable(getDialogBackground());
		// right - top : close button
		btnClose = createCloseButton(DisplayHelper.getBitmapScale());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.setMargins(DisplayHelper.pixelFromDp(5),
				DisplayHelper.pixelFromDp(5), DisplayHelper.pixelFromDp(5),
				DisplayHelper.pixelFromDp(5));
		backgroundLayout.addView(btnClose, layoutParams);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OffersDialog.this.dismiss();
			}
		});
		txvTitle = new TextView(getContext());
		txvTitle.setText(strTitle);
		txvTitle.setTextColor(Color.WHITE);
		txvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		txvTitle.setTypeface(DisplayHelper.getBoldTypeface());
		// nextInt(1000000) yields 0 to 999999, and the +1 moves that to 1 to 1000000, because a
		// RelativeLayout rule treats anchor 0 as no anchor and the list's BELOW rule below needs
		// this id.
		txvTitle.setId(Utils.random.nextInt(1000000) + 1);

		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.setMargins(0, DisplayHelper.pixelFromDp(20), 0,
				DisplayHelper.pixelFromDp(0));
		backgroundLayout.addView(txvTitle, layoutParams);

		listView = new ListView(getContext());
		listView.setDivider(null);
		listView.setSelector(android.R.color.transparent);
		TextView tvEmpty = new TextView(getContext());
		tvEmpty.setText("Hiện tại không có yêu cầu nào. Vui lòng thử lại sau.");
		tvEmpty.setTextColor(0xFFFFFFF0);
		tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tvEmpty.setTypeface(DisplayHelper.getBoldTypeface());
		listView.setEmptyView(tvEmpty);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.BELOW, txvTitle.getId());
		layoutParams.setMargins(DisplayHelper.pixelFromDp(5), 0,
				DisplayHelper.pixelFromDp(5), DisplayHelper.pixelFromDp(10));
		backgroundLayout.addView(listView, layoutParams);

		progressBar = new ProgressBar(getContext());
		// Stays hidden until the loader posts CODE_SHOW_PROGRESS_BAR, and the post-execute step
		// hides it again.
		progressBar.setVisibility(View.GONE);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		backgroundLayout.addView(progressBar, layoutParams);
		// Goes through TemplateDialog's override, so this layout sits inside the dimmed root
		// instead of replacing it.
		this.setContentView(backgroundLayout);
	}

	@Override
	public void show() {
		super.show();
		if (listener != null) {
			listener.onOfferViewOpen();
		}
		// Each call builds a fresh handler with a freshly generated URL, so every opening
		// refetches offers into the same list.
		LoadDataHandler dataHandler = new LoadDataHandler(
				linkGenerator.generateUrl(), offersList, offersAdapter,
				progressBar);
		dataHandler.execute();
	}

	@Override
	public void dismiss() {
		// The listener hears of the close before super.dismiss(), which then fires
		// TemplateDialog's onDialogClose. forceDismiss skips both.
		if (listener != null) {
			listener.onOfferViewClosed();
		}
		super.dismiss();
	}

	/**
	 * Holds the URL, list, adapter and spinner for one load. Its fields share names with
	 * OffersDialog's, but show() passes in the dialog's own objects.
	 */
	private class LoadDataHandler {
		private String url;
		private ArrayList<Offer> loadedOffers = new ArrayList<Offer>();
		private ArrayList<Offer> offersList;
		private OfferLazyAdapter lazyAdapter;

		private ProgressBar progressBar;
		private LoadOffersAsyncTask loadOffersAsyncTask;
		private static final int CODE_CONNECTION_ERROR = 1;
		private static final int CODE_SHOW_PROGRESS_BAR = 2;

		public LoadDataHandler(String url, ArrayList<Offer> list,
				OfferLazyAdapter adapter, ProgressBar progressBar) {
			this.url = url;
			this.offersList = list;
			this.lazyAdapter = adapter;
			this.progressBar = progressBar;
			// execute() replaces this task before anything runs; until then it only gives
			// getStatus() a non-null task.
			loadOffersAsyncTask = new LoadOffersAsyncTask();
		}

		public LoadDataHandler execute() {
			// The spinner is shown through a message, so it becomes visible when the handler's
			// thread processes that message, not inside this call.
			handler.sendEmptyMessage(CODE_SHOW_PROGRESS_BAR);
			loadOffersAsyncTask = new LoadOffersAsyncTask();
			loadOffersAsyncTask.execute();
			return this;
		}

		public MyAsyncTask.Status getStatus() {
			return loadOffersAsyncTask.getStatus();
		}

		/**
		 * Built without a Looper argument, so it binds to the thread that constructs it, the one
		 * calling show().
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CODE_CONNECTION_ERROR:
					showConnectionErrorDialog();
					break;
				case CODE_SHOW_PROGRESS_BAR:
					progressBar.setVisibility(View.VISIBLE);
					break;
				default:
				}
			}
		};

		/**
		 * The dialog cannot be cancelled, so its button is the only exit, and that button closes
		 * the offers dialog through forceDismiss without onOfferViewClosed or onDialogClose.
		 */
		private void showConnectionErrorDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage("Có lỗi khi kết nối đến máy chủ, vui lòng thử lại sau!");
			builder.setTitle("Thông báo");
			builder.setCancelable(false);
			builder.setPositiveButton("Đóng",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							OffersDialog.this.forceDismiss();
						}
					});
			builder.show();
		}

		private class LoadOffersAsyncTask extends MyAsyncTask<Integer, Void, Void> {
			@Override
			protected Void doInBackground(Integer... params) {
				// When offline, loadedOffers stays empty, so onPostExecute takes its empty branch
				// and posts the error.
				if (NetworkUtil.haveInternet(getContext())) {
					try {
						loadedOffers = OffersServerAdapter
								.loadDataFromUrl(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				progressBar.setVisibility(View.GONE);
				// When offers arrived, the shared list is replaced with the filtered result and
				// the adapter is refreshed. If the filter returns nothing, the list shows its
				// empty view and onNoOfferLoaded is not called.
				if (loadedOffers.size() != 0) {
					offersList.clear();
					offersList.addAll(OffersServerAdapter.filterInstalledPackages(getContext(),
									loadedOffers));
					lazyAdapter.notifyDataSetChanged();
				} else {
					// When nothing arrived, connectivity is checked again. Offline posts the error
					// dialog; online means the fetch failed or returned no offers, which goes to
					// onNoOfferLoaded.
					if (!NetworkUtil.haveInternet(getContext())) {
						handler.sendEmptyMessage(CODE_CONNECTION_ERROR);
					} else {
						if (listener != null) {
							listener.onNoOfferLoaded();
						}
					}
				}
			}
		}
	}
}

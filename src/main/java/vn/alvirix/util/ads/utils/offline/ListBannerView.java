/*
 * A RelativeLayout that shows a list of offline offers under a centered progress bar. updateData
 * runs CheckDataAsyncTask, which asks the shared ListBannerManager to refresh and then, on
 * completion, hides the bar and fills the list from the cache file through setListBanner. Because
 * the manager's updateData only starts its own task, the file read here holds whatever is cached
 * at that moment. The listener hears success when at least one product that is not installed
 * remains, and failure otherwise.
 */
package vn.alvirix.util.ads.utils.offline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;

import vn.alvirix.util.offers.Offer;
import vn.alvirix.util.offers.data.apkloader.MyAsyncTask;
import vn.alvirix.util.offers.helpers.DisplayHelper;
import vn.alvirix.util.offers.helpers.PackageHelper;

public class ListBannerView extends RelativeLayout {
	private ProgressBar progressBar;
	private DetailBannerLazyAdapter productsAdapter;
	private ArrayList<Offer> productsList = null;
	private ListView listView;
	private PackageHelper packageHelper;
	private ListBannerEventListener eventListener;

	public interface ListBannerEventListener {
		void onLoadSuccess();

		void onLoadFailure();
	}

	/**
	 * Layout constructor; no listener is set until setEventListener is called.
	 */
	public ListBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	public ListBannerView(Context context, ListBannerEventListener eventListener) {
		super(context);
		initUI();
		setEventListener(eventListener);
	}

	public void updateData() {
		new CheckDataAsyncTask().execute();
	}

	public void setEventListener(ListBannerEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void initUI() {

		// The adapter is bound to productsList, which setListBanner later changes in place.
		packageHelper = new PackageHelper(getContext());
		DisplayHelper.init();

		listView = new ListView(getContext());
		listView.setDivider(null);
		listView.setSelector(android.R.color.transparent);

		LayoutParams listViewParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(listView, listViewParams);

		progressBar = new ProgressBar(getContext());
		LayoutParams progressBarParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(CENTER_IN_PARENT);
		// Added after the list, so the bar is drawn above it.
		addView(progressBar, progressBarParams);

		productsList = new ArrayList<Offer>();
		productsAdapter = new DetailBannerLazyAdapter(getContext(), productsList);
		listView.setAdapter(productsAdapter);
	}

	public void setListBanner(ArrayList<Product> list) {
		// Reports failure and keeps whatever the list showed before.
		if ((list == null) || (list.size() == 0)) {
			if (eventListener != null) {
				eventListener.onLoadFailure();
			}
			return;
		}

		// Changes the same list the adapter was given, and tells the adapter so.
		productsList.clear();
		productsList.addAll(packageHelper.removeInstalledProduct(list));
		// The order is reshuffled on every load.
		Collections.shuffle(productsList);
		productsAdapter.notifyDataSetChanged();
		
		int count = productsList.size();

		if (count > 0) {
			if (eventListener != null) {
				eventListener.onLoadSuccess();
			}
		} else {
			if (eventListener != null) {
				eventListener.onLoadFailure();
			}
		}
	}

	private class CheckDataAsyncTask extends MyAsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... args) {
			ListBannerManager listBannerManager = ListBannerManager
					.getInstance(getContext());
			listBannerManager.updateData();
			// Always reports success, so onPostExecute always reads the cache file.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean successful) {
			// Hidden even when no data arrives.
			progressBar.setVisibility(View.GONE);
			if (successful) {
				try {
					ListBannerManager listBannerManager = ListBannerManager
							.getInstance(getContext());
					// An exception here is only printed, and the listener is not called.
					setListBanner(listBannerManager.loadCampaignFromFile());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}

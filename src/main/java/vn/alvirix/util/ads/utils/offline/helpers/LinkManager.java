/*
 * Resolves the outbound link for a Product off the main thread, then either passes the result to a
 * GetLinkEventListener or, when none is set, acts on it itself. GetLinkAsyncTask fetches through
 * GetLinkRequest.getLink only when NetworkUtil reports a connection. Otherwise it builds a failed
 * request marked NETWORK, so the completion step handles one kind of result either way. Call
 * setEventListener before the task finishes, because the listener is read only when the result
 * arrives.
 */
package vn.alvirix.util.ads.utils.offline.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import vn.alvirix.util.ads.utils.offline.Product;
import vn.alvirix.util.ads.utils.offline.requests.GetLinkRequest;
import vn.alvirix.util.network.NetworkUtil;
import vn.alvirix.util.offers.OfferRequest;
import vn.alvirix.util.offers.data.apkloader.MyAsyncTask;

public class LinkManager {

    public static class GetLinkAsyncTask extends MyAsyncTask<Product, Void, GetLinkRequest.LinkRequest> {
        private Context context;
        /**
         * Set from the first argument in doInBackground and read again in onPostExecute, so both
         * steps refer to the same product.
         */
        private Product product;

        public GetLinkAsyncTask(Context context) {
            this.context = context;
        }

        private GetLinkEventListener mEventListener;

        public void setEventListener(GetLinkEventListener listener) {
            mEventListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected GetLinkRequest.LinkRequest doInBackground(Product... offers) {
            if (offers.length == 0) return null;
            product = offers[0];
            if (NetworkUtil.haveInternet(context)) {
                GetLinkRequest.LinkRequest result = GetLinkRequest.getLink(context, product);
                // A cancelled task discards the fetched result and falls through to the offline
                // failure below.
                if (!isCancelled()) return result;
            }
            // Offline: a failed request, so the listener shows its network error.
            GetLinkRequest.LinkRequest offline = new GetLinkRequest.LinkRequest(product);
            offline.setError(OfferRequest.Errors.NETWORK);
            return offline;
        }

        @Override
        protected void onPostExecute(GetLinkRequest.LinkRequest request) {
            // A null result and an unsuccessful request take the same failure branch.
            if (request == null || !request.isSuccess()) {
                if (mEventListener != null) {
                    mEventListener.onGetLinkFailure(product, request);
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setMessage("Ứng dụng hiện không khả dụng, vui lòng thử lại sau");
                    dialogBuilder.setNegativeButton("Đóng", null);
                    dialogBuilder.show();
                }
            } else {
                if (mEventListener != null) {
                    mEventListener.onGetLinkSuccess(product, request);
                } else {
                    // Without a listener the link is opened with ACTION_VIEW. NEW_TASK is set
                    // because the stored Context may not be an Activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(request.getLink()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
            // Runs after either branch, so the product's progressing flag is cleared whether the
            // lookup succeeded or failed.
            product.setProgressing(false);
        }
    }

    public static interface GetLinkEventListener {
        public void onGetLinkSuccess(Product offer, GetLinkRequest.LinkRequest request);

        public void onGetLinkFailure(Product offer, GetLinkRequest.LinkRequest request);
    }
}

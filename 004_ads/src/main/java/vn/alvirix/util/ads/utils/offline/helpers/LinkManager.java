/*
 * Resolves a product's link on a background thread, then either hands the result to a listener or
 * acts on it directly. GetLinkAsyncTask takes the product as its first execute argument, checks
 * connectivity and calls GetLinkRequest.getLink. Back on the main thread it routes success or
 * failure to the GetLinkEventListener if one is set. Without a listener, success opens the
 * returned link in a viewing activity and failure shows a dialog with a fixed message and a
 * dismiss button.
 */
package vn.alvirix.util.ads.utils.offline.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import vn.alvirix.util.ads.utils.NetworkUtil;
import vn.alvirix.util.ads.utils.offline.Product;
import vn.alvirix.util.ads.utils.offline.requests.GetLinkRequest;
import vn.alvirix.util.offers.data.apkloader.MyAsyncTask;

public class LinkManager {
    /**
     * The task keeps the product it received so onPostExecute can report it and reset its
     * progressing flag.
     */
    public static class GetLinkAsyncTask extends MyAsyncTask<Product,Void,GetLinkRequest.LinkRequest> {
        private Context context;
        private Product product;
        private GetLinkEventListener eventListener;
        public GetLinkAsyncTask(Context context) {
            this.context = context;
        }

        /**
         * Must be set before onPostExecute runs, because that method reads the field once to
         * choose between the listener and the built-in behaviour.
         */
        public void setEventListener(GetLinkEventListener eventListener) {
            this.eventListener = eventListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected GetLinkRequest.LinkRequest doInBackground(Product... params) {
            // With no argument or no connection the task returns null, which onPostExecute treats
            // the same as a failed request.
            if (params.length == 0) {
                return null;
            }
            product = params[0];
            if (NetworkUtil.haveInternet(context) == false) {
                return null;
            }
            GetLinkRequest.LinkRequest result = GetLinkRequest.getLink(context,product);
            // A result that arrives after the task was cancelled is dropped and returned as null.
            if (isCancelled()) {
                return null;
            } else {
                return result;
            }
        }

        @Override
        protected void onPostExecute(GetLinkRequest.LinkRequest linkRequest) {
            // Null results and unsuccessful ones both take the failure branch, so a listener's
            // onGetLinkFailure may receive a null linkRequest.
            if (linkRequest != null && linkRequest.isSuccess()) {
                if (eventListener != null) {
                    eventListener.onGetLinkSuccess(product, linkRequest);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(linkRequest.getLink()));
                    // The new-task flag lets the view intent start from a context that may not be
                    // an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

            } else {
                if (eventListener != null) {
                    eventListener.onGetLinkFailure(product,linkRequest);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("\u00e1\u00bb\u00a8ng d\u00e1\u00bb\u00a5ng hi\u00e1\u00bb\u2021n kh\u00c3\u00b4ng kh\u00e1\u00ba\u00a3 d\u00e1\u00bb\u00a5ng, vui l\u00c3\u00b2ng th\u00e1\u00bb\u00ad l\u00e1\u00ba\u00a1i sau");
                    builder.setNegativeButton("\u00c4\ufffd\u00c3\u00b3ng",null);
                    builder.show();
                }

            }
            // Runs after both branches, so the progressing flag is reset whatever the outcome.
            product.setProgressing(false);
        }
    }

    public interface GetLinkEventListener {
        public void onGetLinkSuccess(Product product, GetLinkRequest.LinkRequest linkRequest);
        public void onGetLinkFailure(Product product, GetLinkRequest.LinkRequest linkRequest);
    }
}

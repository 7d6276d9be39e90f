/*
 * Extends the shared offer list adapter so that it shows Products with their text content and
 * without price fields. A tap on a product whose APK is already downloaded and valid goes straight
 * to the install dialog. Otherwise a link request runs while the inherited progress dialog is
 * showing. The link callbacks then open the link in another app or start a Downloader. Both the
 * progress dialog and the product's progressing flag are cleared on the browser path, on failure
 * and on download completion.
 */
package vn.alvirix.util.ads.utils.offline;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import vn.alvirix.util.Utils;
import vn.alvirix.util.ads.utils.offline.helpers.LinkManager;
import vn.alvirix.util.ads.utils.offline.requests.GetLinkRequest;
import vn.alvirix.util.network.NetworkUtil;
import vn.alvirix.util.offers.Offer;
import vn.alvirix.util.offers.OfferRequest;
import vn.alvirix.util.offers.data.apkloader.Downloader;
import vn.alvirix.util.offers.dialogs.OfferLazyAdapter;
import vn.alvirix.util.offers.helpers.DataHelper;
import vn.alvirix.util.offers.localpreference.LocalPreferenceManager;

public class DetailBannerLazyAdapter extends OfferLazyAdapter implements
        LinkManager.GetLinkEventListener {

    public DetailBannerLazyAdapter(Context context, ArrayList<Offer> offer) {
        super(context, offer, 0, "");
    }

    /**
     * The superclass fills the row first; this override then replaces the description with the
     * product's content. Every item in the list must be a Product, or the cast fails.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Product product = (Product) getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.txvDescription.setText(product.getContent());
        return view;
    }

    @Override
    protected View getView(ViewHolder holder) {
        View view = super.getView(holder);
        holder.txvPricePreDesc.setVisibility(View.GONE);
        holder.txvPrice.setVisibility(View.GONE);
        holder.txvDescription.setSingleLine(false);
        holder.txvDescription.setMaxLines(2);
        return view;
    }

    @Override
    public void onActionClick(Offer offer, Context context) {
        Product product = (Product) offer;
        if (product.isProgressing()) {
            return;
        }

        // An APK that is already downloaded and still valid at the current date is installed
        // without any network request.
        if (packageHelper.isValidApk(
                DataHelper.getFileDownload(context, offer.getApkName()),
                new Date())) {
            packageHelper
                    .openInstallApkDialog(DataHelper.getFileDownload(context,
                            offer.getApkName()));
        } else {
            if (NetworkUtil.haveInternet(context)) {
                progressDialog.show();
                // Setting the flag and redrawing before the request starts lets rows reflect the
                // running request and blocks duplicate taps.
                product.setProgressing(true);
                notifyDataSetChanged();
                LinkManager.GetLinkAsyncTask getLinkAsyncTask = new LinkManager.GetLinkAsyncTask(
                        getContext());
                getLinkAsyncTask.setEventListener(this);
                getLinkAsyncTask.execute(product);
            } else {
                Utils.showNetworkOfflineAlertDialog(context);
            }
        }
    }

    // -----------------LinkManager.GetLinkEventListener------------------//
    @Override
    public void onGetLinkSuccess(Product product,
                                 GetLinkRequest.LinkRequest request) {

        /*
         * Offers without a tracker are stored as pending non-incentivised
         * requests in the local preferences manager.
         */

        if (!product.isHasTracker()) {
            LocalPreferenceManager.getInstant().addNonIncentPendingRequest(
                    request);
        }

        switch (product.getLinkType()) {
            case GOOGLE_PLAY:
            case QPLAY:
            case OTHER_TYPE:
                // The progress dialog closes here only for links that open in another app. For
                // DIRECT links it stays up through the download until onDownloadComplete.
                progressDialog.forceDismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(request.getLink()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                product.setProgressing(false);
                break;
            case DIRECT:
                Downloader downloader = new Downloader(getContext(), this,
                        imageLoader);
                OfferRequest offerRequest = new OfferRequest(product);
                offerRequest.setLink(request.getLink());
                downloader.startDownload(offerRequest);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetLinkFailure(Product product,
                                 GetLinkRequest.LinkRequest request) {
        // Failures are reported with a toast rather than a dialog. Error kinds other than the two
        // handled ones show an empty toast.
        progressDialog.forceDismiss();
        String msg = "";
        switch (request.getError()) {
            case NETWORK:
                msg = "L" + "\u1ed7" + "i k" + "\u1ebf" + "t n" + "\u1ed1" + "i m" + "\u1ea1" + "ng, vui l" + "\u00f2" +
                        "ng ki" + "\u1ec3" + "m tra l" + "\u1ea1" + "i k" + "\u1ebf" + "t n" + "\u1ed1" + "i.";
                break;
            case SERVER_REFUSE:
                msg = "" + "\u0051" + "u" + "\u1ea3" + "ng c" + "\u00e1" + "o t" + "\u1ea1" + "m th" + "\u1eddi" + " kh" + "\u00f4" +
                        "ng kh" + "\u1ea3" + " d" + "\u1ee5" + "ng, vui l" + "\u00f2" + "ng th" + "\u1eed" + " l" + "\u1ea1" + "i sau.";
                break;
            default:
                break;
        }
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

        // Clearing the flag lets the user retry the same product.
        product.setProgressing(false);
    }

    @Override
    public void onDownloadComplete(OfferRequest request, String fileName) {
        Toast.makeText(getContext(), "" + "\u0054" + "\u1ea3" + "i t" + "\u1ec7" + "p tin th" + "\u00e0" + "nh c" + "\u00f4" + "ng", Toast.LENGTH_SHORT).show();
        progressDialog.forceDismiss();
        request.getOffer().setProgressing(false);
        notifyDataSetChanged();
        packageHelper.openInstallApkDialog(DataHelper.getFileDownload(
                getContext(), request.getOffer().getApkName()));
    }

}

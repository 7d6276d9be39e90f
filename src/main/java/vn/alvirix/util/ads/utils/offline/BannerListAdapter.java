/*
 * Shows each Product as one full-width banner image in a list and turns a tap on a banner into an
 * offer action. getView picks a 770x250 banner that ListBannerManager's image handler already
 * holds and scales it to the list width. A tap goes through onActionClick, which runs a
 * LinkManager.GetLinkAsyncTask with this adapter as its listener. On success the link either opens
 * in another app or goes to a Downloader, whose callbacks also return here. The product's
 * progressing flag is set before the request and cleared by the browser path, the failure path and
 * both download-end callbacks, so taps made while a request runs are ignored.
 */
package vn.alvirix.util.ads.utils.offline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import vn.alvirix.util.Utils;
import vn.alvirix.util.ads.utils.offline.helpers.LinkManager;
import vn.alvirix.util.ads.utils.offline.requests.GetLinkRequest;
import vn.alvirix.util.network.NetworkUtil;
import vn.alvirix.util.offers.OfferRequest;
import vn.alvirix.util.offers.data.apkloader.DownloadFileTask;
import vn.alvirix.util.offers.data.apkloader.Downloader;
import vn.alvirix.util.offers.data.imageloader.ImageLoader;
import vn.alvirix.util.offers.helpers.DataHelper;
import vn.alvirix.util.offers.helpers.PackageHelper;
import vn.alvirix.util.offers.localpreference.LocalPreferenceManager;

/**
 * Acts as both the link listener and the download listener, so every request it starts reports
 * back to this same instance.
 */
public class BannerListAdapter extends ArrayAdapter<Product> implements LinkManager.GetLinkEventListener, DownloadFileTask.DownloadEventListener {
    private Context context;
    /**
     * The same list given to the ArrayAdapter superclass; getCount and getItem read it directly.
     */
    private ArrayList<Product> data;
    public ImageLoader imageLoader;
    public ProgressDialog dialogDowload;
    private PackageHelper packageHelper;

    public BannerListAdapter(final Context context, ArrayList<Product> d) {
        super(context, 0, d);
        this.context = context;
        data = d;
        // Built on the application context and passed to every Downloader this adapter creates.
        imageLoader = new ImageLoader(context.getApplicationContext());
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mintScreenWidth = Math.min(display.getWidth(), display.getHeight());
        packageHelper = new PackageHelper(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Product getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    int mintScreenWidth;

    AlertDialog.Builder errorLoadData = null;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Any exception while binding a row is printed and swallowed, and whatever convertView
        // holds at that point is returned.
        try {
            ViewHolder holder = new ViewHolder();
            // A new row is built only when there is no recycled view; a recycled row gets its
            // holder back from the tag set in getView(ViewHolder).
            if (convertView == null) {
                convertView = getView(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Product product = data.get(position);
            if (product != null) {
                // A recycled row drops the banner of the product it showed before.
                holder.banner.setImageDrawable(null);
                ArrayList<Product.Banner> banners = product.getBannerList();
                Bitmap bmp = null;
                // Show the first 770x250 banner whose image is available, scaled to the list width
                for (product.bannerId = 0; product.bannerId < banners.size(); product.bannerId++) {
                    Product.Banner banner = banners.get(product.bannerId);
                    if (banner.getBannerSize() == Product.Banner.BannerSize.B770x250) {
                        String strBannerLink = banner.getUrl();
                        // Spaces in the banner URL are percent-encoded before the URL is given to
                        // the image handler.
                        strBannerLink = strBannerLink.replace(" ", "%20");
                        bmp = ListBannerManager.getInstance(context).getImageHandler().getBanner(strBannerLink);
                        if (bmp != null) {
                            Rect r = new Rect();
                            parent.getHitRect(r);
                            // The scale factor makes the bitmap exactly as wide as the list. For
                            // example, a 1080 px list and a 770x250 bitmap give a scale of about
                            // 1.4026, so the row shows a 1080x350 image.
                            final float scale = (float) parent.getWidth() / (float) bmp.getWidth();
                            holder.banner.setImageBitmap(Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale), (int) (bmp.getHeight() * scale), true));
                            break;
                        }
                    }
                }

                // The listener is set again on every bind, so a recycled row's tap acts on the
                // product it now shows.
                holder.banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        onActionClick(product, context);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    /**
     * A second tap on a product whose request is still running is dropped here. The flag is
     * cleared only by the callbacks below.
     */
    public void onActionClick(Product product, Context context) {
        if (product.isProgressing()) {
            return;
        }
        // When offline, only an alert is shown and the progressing flag is left unset, so the user
        // can tap again later.
        if (NetworkUtil.haveInternet(context)) {
            product.setProgressing(true);
            LinkManager.GetLinkAsyncTask getLinkAsyncTask = new LinkManager.GetLinkAsyncTask(getContext());
            getLinkAsyncTask.setEventListener(this);
            getLinkAsyncTask.execute(product);
        } else {
            Utils.showNetworkOfflineAlertDialog(context);
        }
    }

    /**
     * Each row is a single ImageView; storing the holder in its tag lets getView recover it when
     * the row is recycled.
     */
    private View getView(ViewHolder holder) {
        ImageView imgBanner = new ImageView(getContext());
        AbsListView.LayoutParams imgBannerParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
        imgBanner.setLayoutParams(imgBannerParam);
        imgBanner.setTag(holder);
        holder.banner = imgBanner;
        return imgBanner;
    }

    static class ViewHolder {
        public ImageView banner;
    }

    //-----------------LinkManager.GetLinkEventListener------------------//
    @Override
    public void onGetLinkSuccess(Product product, GetLinkRequest.LinkRequest request) {
        /*
         * Offers without a tracker are stored as pending non-incentivised
         * requests in the local preferences manager.
         */

        if (!product.isHasTracker()) {
            LocalPreferenceManager.getInstant().addNonIncentPendingRequest(request);
        }

        // Store, QPLAY and other links open in whatever app handles the URL; DIRECT links are
        // downloaded as an APK.
        switch (product.getLinkType()) {
            case GOOGLE_PLAY:
            case QPLAY:
            case OTHER_TYPE:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(request.getLink()));
                // NEW_TASK is needed because the adapter's context may not be an Activity, and
                // Android requires this flag to start an activity from outside one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                product.setProgressing(false);
                break;
            // The progressing flag stays set here until onDownloadError or onDownloadComplete
            // clears it.
            case DIRECT:
                Downloader downloader = new Downloader(getContext(), this, imageLoader);
                OfferRequest offerRequest = new OfferRequest(product);
                offerRequest.setLink(request.getLink());
                downloader.startDownload(offerRequest);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetLinkFailure(Product product, GetLinkRequest.LinkRequest request) {
        // Error kinds other than NETWORK and SERVER_REFUSE leave the message empty, but the dialog
        // is still shown.
        String msg = "";
        switch (request.getError()) {
            case NETWORK:
                msg = "L" + "\u1ed7" + "i k" + "\u1ebf" + "t n" + "\u1ed1" + "i m" + "\u1ea1" + "ng, vui l" + "\u00f2" +
                        "ng ki" + "\u1ec3" + "m tra k" + "\u1ebf" + "t n" + "\u1ed1" + "i v" + "\u00e0" +
                        " th" + "\u1eed" + " l" + "\u1ea1" + "i sau.";
                break;
            case SERVER_REFUSE:
                msg = "" + "\u1ee8" + "ng d" + "\u1ee5" + "ng hi" + "\u1ec7" + "n kh" + "\u00f4" +
                        "ng kh" + "\u1ea3" + " d" + "\u1ee5" + "ng, vui l" + "\u00f2" + "ng th" + "\u1eed" +
                        " l" + "\u1ea1" + "i sau.";
                break;
            default:
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setNegativeButton("" + "\u0110" + "óng", null);
        builder.show();
        product.setProgressing(false);
    }

    //-----------------DownloadEventListener------------------//


    @Override
    public void onDownloadStart(OfferRequest request) {
    }

    @Override
    public void onProgressUpdate(OfferRequest request, int progress, String fileName) {
    }

    @Override
    public void onDownloadError(OfferRequest request, DownloadFileTask.ErrorCode errorCode, String fileName) {
        // Clearing the flag lets the product be tapped again, and notifyDataSetChanged redraws the
        // rows.
        request.getOffer().setProgressing(false);
        notifyDataSetChanged();
        Toast.makeText(context, "T" + "\u1ea3" + "i file kh" + "\u00f4" + "ng th" + "\u00e0" + "nh c" + "\u00f4" +
                "ng, vui l" + "\u00f2" + "ng th" + "\u1eed" + " l" + "\u1ea1" + "i sau", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDownloadComplete(OfferRequest request, String fileName) {
        Toast.makeText(context, "T" + "\u1ea3" + "i t" + "\u1ec7" + "p tin th" + "\u00e0" + "nh c" + "\u00f4" + "ng, vui l" + "\u00f2" + "ng c" + "\u00e0" + "i " + "\u0111" + "\u1eb7" + "t " + "\u0111" + "\u1ec3" + " ti" + "\u1ebf" + "p t" + "\u1ee5" + "c", Toast.LENGTH_SHORT).show();
        request.getOffer().setProgressing(false);
        notifyDataSetChanged();
        // Offers the install dialog for the downloaded file, which DataHelper finds by the offer's
        // APK name.
        packageHelper.openInstallApkDialog(DataHelper.getFileDownload(context, request.getOffer().getApkName()));
    }


}

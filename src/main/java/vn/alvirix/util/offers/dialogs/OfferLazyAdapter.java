/*
 * Builds the rows of an offer list entirely in code and drives each offer's install flow. A row
 * shows the offer's name, description, icon, reward and an action label chosen from the link type
 * and the offer's download state. Tapping the action either opens an already downloaded APK or
 * starts GetLinkAsyncTask. Its result reaches onGetLinkSuccess, which hands DIRECT links to a
 * Downloader that reports back through the DownloadEventListener callbacks, and opens other links
 * in an external viewer. The offer's progressing flag and one shared progress dialog carry the
 * state between the click, the task and those callbacks, and notifyDataSetChanged redraws the
 * labels.
 */
package vn.alvirix.util.offers.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import vn.alvirix.util.Utils;
import vn.alvirix.util.ads.utils.ui.AlvirixProgressDialog;
import vn.alvirix.util.network.NetworkUtil;
import vn.alvirix.util.offers.Offer;
import vn.alvirix.util.offers.OfferRequest;
import vn.alvirix.util.offers.OffersServerAdapter;
import vn.alvirix.util.offers.data.apkloader.DownloadFileTask;
import vn.alvirix.util.offers.data.apkloader.Downloader;
import vn.alvirix.util.offers.data.apkloader.MyAsyncTask;
import vn.alvirix.util.offers.data.imageloader.ImageLoader;
import vn.alvirix.util.offers.helpers.DataHelper;
import vn.alvirix.util.offers.helpers.DisplayHelper;
import vn.alvirix.util.offers.helpers.PackageHelper;
import vn.alvirix.util.offers.localpreference.LocalPreferenceManager;

/**
 * Serves as both the list adapter and the download listener. Every Downloader it creates reports
 * back here, so one adapter instance owns the whole click-to-install sequence.
 */
public class OfferLazyAdapter extends ArrayAdapter<Offer> implements DownloadFileTask.DownloadEventListener {

    private Context context;
    /**
     * The same list given to the superclass, so getCount and getItem agree with ArrayAdapter's own
     * view of the data.
     */
    private ArrayList<Offer> data;
    public ImageLoader imageLoader;
    /**
     * Multiplier that turns an offer's money into the in-app amount shown in each row.
     */
    private float exchangeRate;
    private String inAppUnit;
    protected PackageHelper packageHelper;
    /**
     * A single dialog shared by every offer. Progress from any download is written to it, and any
     * failure or completion dismisses it.
     */
    protected AlvirixProgressDialog progressDialog;

    AlertDialog.Builder errorLoadData = null;

    public OfferLazyAdapter(Context context, ArrayList<Offer> data, float exchangeRate, String inAppUnit) {
        super(context, 0, data);
        this.context = context;
        this.exchangeRate = exchangeRate;
        this.inAppUnit = inAppUnit;
        this.data = data;
        // The image loader receives the application context rather than the context passed in.
        imageLoader = new ImageLoader(context.getApplicationContext());
        packageHelper = new PackageHelper(context);
        progressDialog = new AlvirixProgressDialog(context);
        progressDialog.setTitle("Đang tải...");
    }

    public int getCount() {
        return data.size();
    }

    public Offer getItem(int position) {
        return data.get(position);
    }

    /**
     * Ids are plain positions, so they are stable only while the list is not reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row. A new row is built when there is no view to recycle; otherwise the holder
     * saved as the view's tag is reused and the fresh holder is dropped.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = getView(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Offer offer = data.get(position);
            holder.btnAction.setTag(position);

            if (offer != null) {
                offer.getId();
                String str_icon = offer.getIconLink();
                // Spaces in the icon link are percent-encoded before loading.
                str_icon = str_icon.replace(" ", "%20");
                String strName = offer.getName();
                String strDescription = offer.getDescription();
                int money = offer.getMoney();

                holder.txvName.setText(strName);
                holder.txvDescription.setText(strDescription);
                // The reward is truncated toward zero after scaling. For example, money 15 with
                // rate 1.5 gives 22.5, which is shown as 22 followed by the unit.
                holder.txvPrice.setText(((int) (money * this.exchangeRate)) + " " + this.inAppUnit);

                imageLoader.displayImage(str_icon, holder.imvIcon);

                // Only INSTALL offers set the action label here.
                switch (offer.getActionType()) {
                    case INSTALL:
                        switch (offer.getLinkType()) {
                            case GOOGLE_PLAY:
                            case QPLAY:
                            case OTHER_TYPE:
                                holder.txvAction.setText("Cài đặt");
                                break;
                            case DIRECT:
                                // For DIRECT links a running download takes precedence. Next, a
                                // downloaded file that isValidApk accepts for the current date
                                // gets the plain install label. Otherwise the label says the app
                                // will be downloaded and then installed.
                                if (offer.isProgressing()) {
                                    holder.txvAction.setText("Đang tải...");
                                } else if (packageHelper.isValidApk(DataHelper.getFileDownload(context, offer.getApkName()), new Date())) {
                                    holder.txvAction.setText("Cài đặt");
                                } else {
                                    holder.txvAction.setText("Tải & Cài đặt");
                                }
                                break;
                        }
                        break;
                }

                // The listener is replaced on every bind, so a recycled row always acts on the
                // offer it currently shows.
                holder.btnAction.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onActionClick(offer, context);
                    }
                });
            }
        } catch (Exception ex) {
        }

        return convertView;
    }

    /**
     * Builds the row tree: a full-width root, then a white rounded card with a 10dp top margin
     * holding the icon at the left, the action button at the right and three text lines between
     * them. Every view is stored in the holder.
     */
    protected View getView(ViewHolder holder) {
        RelativeLayout rootLayout = new RelativeLayout(getContext());
        AbsListView.LayoutParams rootParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootParam);
        holder.root = rootLayout;

        RelativeLayout mainLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams mainParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mainParam.setMargins(0, DisplayHelper.pixelFromDp(10), 0, 0);
        mainLayout.setBackgroundDrawable(getBackground());
        rootLayout.addView(mainLayout, mainParam);

        ImageView imgIcon = new ImageView(getContext());
        // Random ids are drawn from separate ranges, 1–1000 for the icon and 1001–2000 for the
        // button, then the next thousand for each text. The six ids in one row therefore never
        // collide, which the RIGHT_OF, LEFT_OF and BELOW rules depend on.
        imgIcon.setId(Utils.random.nextInt(1000) + 1);
        imgIcon.setImageBitmap(Utils.getBitmapFromPackage(getClass(), "resources/loading.png", 1f));
        RelativeLayout.LayoutParams imgIconParam = new RelativeLayout.LayoutParams(DisplayHelper.pixelFromDp(52), DisplayHelper.pixelFromDp(52));
        imgIconParam.addRule(RelativeLayout.CENTER_VERTICAL);
        imgIconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgIconParam.setMargins(DisplayHelper.pixelFromDp(3), DisplayHelper.pixelFromDp(3), DisplayHelper.pixelFromDp(3), DisplayHelper.pixelFromDp(3));
        mainLayout.addView(imgIcon, imgIconParam);
        holder.imvIcon = imgIcon;

        ImageView imgButton = createActionButton(DisplayHelper.getBitmapScale());
        imgButton.setId(Utils.random.nextInt(1000) + 1001);
        RelativeLayout.LayoutParams imgButtonParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imgButtonParam.addRule(RelativeLayout.CENTER_VERTICAL);
        imgButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgButtonParam.setMargins(DisplayHelper.pixelFromDp(3), DisplayHelper.pixelFromDp(3), DisplayHelper.pixelFromDp(3), DisplayHelper.pixelFromDp(3));
        mainLayout.addView(imgButton, imgButtonParam);
        holder.btnAction = imgButton;

        TextView txvName = new TextView(getContext());
        txvName.setTextColor(0xff128ed5);
        txvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        txvName.setTypeface(DisplayHelper.getBoldTypeface());
        txvName.setId(Utils.random.nextInt(1000) + 2001);
        txvName.setSingleLine(true);
        RelativeLayout.LayoutParams txvNameParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The name lines up with the icon's top edge and is limited to the space between the icon
        // and the button.
        txvNameParam.addRule(RelativeLayout.ALIGN_TOP, imgIcon.getId());
        txvNameParam.addRule(RelativeLayout.RIGHT_OF, imgIcon.getId());
        txvNameParam.addRule(RelativeLayout.LEFT_OF, imgButton.getId());
        mainLayout.addView(txvName, txvNameParam);
        holder.txvName = txvName;

        TextView txvDescription = new TextView(getContext());
        txvDescription.setTextColor(0xff128ed5);
        txvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        txvDescription.setTypeface(DisplayHelper.getTypeface());
        txvDescription.setId(Utils.random.nextInt(1000) + 3001);
        txvDescription.setSingleLine(true);
        RelativeLayout.LayoutParams txvDescriptionParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        txvDescriptionParam.addRule(RelativeLayout.BELOW, txvName.getId());
        txvDescriptionParam.addRule(RelativeLayout.RIGHT_OF, imgIcon.getId());
        txvDescriptionParam.addRule(RelativeLayout.LEFT_OF, imgButton.getId());
        mainLayout.addView(txvDescription, txvDescriptionParam);
        holder.txvDescription = txvDescription;

        TextView txvPrePrice = new TextView(getContext());
        txvPrePrice.setTextColor(0xff0f526f);
        txvPrePrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        txvPrePrice.setTypeface(DisplayHelper.getTypeface());
        txvPrePrice.setId(Utils.random.nextInt(1000) + 4001);
        txvPrePrice.setSingleLine(true);
        // A fixed prefix; the reward text is placed to its right on the same line.
        txvPrePrice.setText("Nhận ngay: ");

        RelativeLayout.LayoutParams txvPrePriceParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        txvPrePriceParam.addRule(RelativeLayout.BELOW, txvDescription.getId());
        txvPrePriceParam.addRule(RelativeLayout.RIGHT_OF, imgIcon.getId());
        holder.txvPricePreDesc = txvPrePrice;

        mainLayout.addView(txvPrePrice, txvPrePriceParam);


        TextView txvPrice = new TextView(getContext());
        txvPrice.setTextColor(0xff128ed5);
        txvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        txvPrice.setTypeface(DisplayHelper.getTypeface());
        txvPrice.setId(Utils.random.nextInt(1000) + 5001);
        txvPrice.setSingleLine(true);
        // Placeholder text that getView overwrites with the computed reward.
        txvPrice.setText("10 xu");

        RelativeLayout.LayoutParams txvPriceParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        txvPriceParam.addRule(RelativeLayout.BELOW, txvDescription.getId());
        txvPriceParam.addRule(RelativeLayout.RIGHT_OF, txvPrePrice.getId());
        txvPriceParam.addRule(RelativeLayout.LEFT_OF, imgButton.getId());

        mainLayout.addView(txvPrice, txvPriceParam);
        holder.txvPrice = txvPrice;

        TextView txvAction = new TextView(getContext());
        txvAction.setTextColor(Color.WHITE);
        txvAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        txvAction.setTypeface(DisplayHelper.getTypeface());
        txvAction.setId(Utils.random.nextInt(1000) + 6001);
        txvAction.setGravity(Gravity.CENTER);
        // The label covers the button image and is left unclickable, so it does not consume taps
        // meant for the button.
        txvAction.setClickable(false);

        RelativeLayout.LayoutParams txvActionParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        txvActionParam.addRule(RelativeLayout.CENTER_VERTICAL);
        txvActionParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Label laid over the action button image
        txvActionParam.addRule(RelativeLayout.ALIGN_LEFT, imgButton.getId());
        txvActionParam.addRule(RelativeLayout.ALIGN_RIGHT, imgButton.getId());
        txvActionParam.addRule(RelativeLayout.ALIGN_TOP, imgButton.getId());
        txvActionParam.addRule(RelativeLayout.ALIGN_BOTTOM, imgButton.getId());

        mainLayout.addView(txvAction, txvActionParam);
        holder.txvAction = txvAction;

        // getView reads this tag back when a recycled row arrives as convertView.
        rootLayout.setTag(holder);
        return rootLayout;
    }

    /**
     * Handles a tap on the action button. A missing connection ends the call with an alert, even
     * when the APK is already downloaded. While the offer is progressing, further taps do nothing.
     */
    public void onActionClick(Offer offer, Context context) {
        if (!NetworkUtil.haveInternet(context)) {
            Utils.showNetworkOfflineAlertDialog(context);
            return;
        }

        if (!offer.isProgressing()) {
            // A valid downloaded APK is offered for install straight away, with no server request.
            if (packageHelper.isValidApk(DataHelper.getFileDownload(context, offer.getApkName()), new Date())) {
                packageHelper.openInstallApkDialog(DataHelper.getFileDownload(context, offer.getApkName()));
            } else {
                notifyDataSetChanged();

                // Marking the offer busy before the task starts stops a second tap from starting
                // another request.
                offer.setProgressing(true);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                new GetLinkAsyncTask().execute(offer);
            }
        }
    }

    /**
     * Receives the GetLinkAsyncTask result on the main thread. A null result or a failed request
     * dismisses the dialog and shows an alert. A failed request also clears its offer's busy flag.
     */
    protected void onGetLinkSuccess(OfferRequest request) {
        if (request == null || !request.isSuccess()) {
            progressDialog.forceDismiss();
            if (request != null) {
                request.getOffer().setProgressing(false);
                notifyDataSetChanged();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Ứng dụng hiện không khả dụng, vui lòng thử lại sau");
            builder.setNegativeButton("Đóng", null);
            builder.show();
        } else {
            switch (request.getOffer().getLinkType()) {
                case DIRECT:
                    // For DIRECT links the dialog stays open and the offer stays busy;
                    // onDownloadError or onDownloadComplete ends that state.
                    Downloader downloader = new Downloader(getContext(), this, imageLoader);
                    downloader.startDownload(request);
                    break;
                case GOOGLE_PLAY:
                case QPLAY:
                case OTHER_TYPE:
                    // The request is saved as pending before control leaves the app.
                    LocalPreferenceManager.getInstant().addPendingRequest(request);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(request.getLink()));
                    // FLAG_ACTIVITY_NEW_TASK allows the viewer to be started from a context that
                    // may not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);

                    // No redraw is needed on this path, because labels for these link types do not
                    // depend on the busy flag.
                    request.getOffer().setProgressing(false);
                    progressDialog.forceDismiss();
                    break;
            }
        }
    }

    private Drawable getBackground() {
        GradientDrawable shape = new GradientDrawable();
        // The radius is given in pixels, so the corners look smaller on denser screens.
        shape.setCornerRadius(8);
        shape.setColor(Color.WHITE);
        return shape;
    }

    /**
     * Loads the normal and pressed images, trying a resource bundled in the package first and
     * falling back to an asset of the same name. It combines them into a drawable that switches on
     * the pressed state.
     */
    protected ImageView createActionButton(float bitmapScale) {
        Bitmap b = Utils.getBitmapFromPackage(getClass(), "/vn/alvirix/util/offers/data/resources/btn_action_normal.png", bitmapScale);
        if (b == null) {
            b = Utils.getBitmapFromAsset(getContext(), "btn_action_normal.png", bitmapScale);
        }

        Bitmap bPressed = Utils.getBitmapFromPackage(getClass(), "/vn/alvirix/util/offers/data/resources/btn_action_pressed.png", bitmapScale);
        if (bPressed == null) {
            bPressed = Utils.getBitmapFromAsset(getContext(), "btn_action_pressed.png", bitmapScale);
        }

        StateListDrawable states = new StateListDrawable();
        // The not-pressed state is added first; a StateListDrawable uses the first entry that
        // matches.
        states.addState(new int[]{-android.R.attr.state_pressed}, new BitmapDrawable(getContext().getResources(), b));
        states.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getContext().getResources(), bPressed));

        Button btn = new Button(getContext());
        btn.setBackgroundDrawable(states);

        ImageView view = new ImageView(getContext());
        view.setImageDrawable(states);

        return view;
    }

    /**
     * Fetches the offer's link off the main thread and passes the result to onGetLinkSuccess.
     */
    private class GetLinkAsyncTask extends MyAsyncTask<Offer, Void, OfferRequest> {

        @Override
        protected OfferRequest doInBackground(Offer... params) {
            // Offline it stays a failed request for this offer, so the offer's state is reset.
            OfferRequest request = new OfferRequest(params[0]);

            // The connection is checked again because it may have dropped since the click.
            if (NetworkUtil.haveInternet(getContext())) {
                request = OffersServerAdapter.getOfferLink(getContext(), params[0]);
            }

            return request;
        }

        @Override
        protected void onPostExecute(OfferRequest result) {
            onGetLinkSuccess(result);
        }

    }

    @Override
    public void onDownloadStart(OfferRequest request) {
        Toast.makeText(context, "Bắt đầu tiến hành tải tệp tin cài đặt", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProgressUpdate(OfferRequest request, int progress, String fileName) {
        // Writes into the shared dialog, so it assumes only one download runs at a time.
        progressDialog.setProgress(progress);
    }

    @Override
    public void onDownloadError(OfferRequest request, DownloadFileTask.ErrorCode error, String fileName) {
        // Clears the busy flag and redraws the list, so the row shows its download label again and
        // can be tapped once more.
        request.getOffer().setProgressing(false);
        progressDialog.forceDismiss();
        notifyDataSetChanged();

        Toast.makeText(context, "Tải file không thành công, vui lòng thử lại sau", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDownloadComplete(OfferRequest request, String filePath) {
        // The request is saved as pending before the install dialog opens.
        LocalPreferenceManager.getInstant().addPendingRequest(request);
        Toast.makeText(context, "Tải tệp tin thành công, vui lòng cài đặt để tiếp tục", Toast.LENGTH_SHORT).show();
        progressDialog.forceDismiss();
        request.getOffer().setProgressing(false);
        notifyDataSetChanged();
        // The install file is located again from the offer's APK name rather than from filePath.
        packageHelper.openInstallApkDialog(DataHelper.getFileDownload(getContext(), request.getOffer().getApkName()));
    }

    /**
     * Caches the views of one generated row so that a recycled row is rebound without searching
     * its view tree.
     */
    protected static class ViewHolder {
        public RelativeLayout root;
        public ImageView imvIcon;
        public TextView txvName;
        public TextView txvDescription;
        /**
         * Filled by the row builder, but getView never changes it.
         */
        public TextView txvPricePreDesc;
        public TextView txvPrice;
        public TextView txvAction;
        public ImageView btnAction;
    }

}

/*
 * Builds a dialog that hosts a ListBannerView under a title, with a close button in the top-right
 * corner. The constructor builds the layout before it subscribes to the view and asks it to load
 * data. The dialog is shown only after the load succeeds. show() records that it was requested,
 * and onLoadSuccess completes that request if it came first, so either order ends with the dialog
 * on screen. Load failure and closing the dialog are both passed on to the OfferManager listener.
 */
package vn.alvirix.util.ads.utils.offline;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.alvirix.util.Utils;
import vn.alvirix.util.offers.OfferManager;
import vn.alvirix.util.offers.dialogs.TemplateDialog;
import vn.alvirix.util.offers.helpers.DisplayHelper;

public class ListBannerDialog extends TemplateDialog implements ListBannerView.ListBannerEventListener {

    private ListBannerView listBannerView;
    /**
     * True once show() has been called, even if the dialog could not appear yet.
     */
    private boolean isShow;
    private TextView txvTitle;
    private ImageView btnClose;
    /**
     * Set only by onLoadSuccess; while it is false, show() only records the request.
     */
    private boolean isLoadComplete;

    OfferManager.OfferEventListener listener;

    public ListBannerDialog(Context context, OfferManager.OfferEventListener listener) {
        super(context);
        this.listener = listener;
        // initUI must run first, because it creates listBannerView, which the next two calls use.
        initUI();
        listBannerView.setEventListener(this);
        listBannerView.updateData();
    }

    public void initUI() {
        RelativeLayout mainLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainParams.setMargins(DisplayHelper.pixelFromDp(10),
                DisplayHelper.pixelFromDp(10), DisplayHelper.pixelFromDp(10),
                DisplayHelper.pixelFromDp(10));
        mainLayout.setLayoutParams(mainParams);
        mainLayout.setPadding(DisplayHelper.pixelFromDp(5),
                DisplayHelper.pixelFromDp(5), DisplayHelper.pixelFromDp(5),
                DisplayHelper.pixelFromDp(5));
        mainLayout.setBackgroundDrawable(getDialogBackground());

        btnClose = createCloseButton(DisplayHelper.getBitmapScale());
        RelativeLayout.LayoutParams btnCloseParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        btnCloseParams.setMargins(DisplayHelper.pixelFromDp(5),
                DisplayHelper.pixelFromDp(5), DisplayHelper.pixelFromDp(5),
                DisplayHelper.pixelFromDp(5));
        mainLayout.addView(btnClose, btnCloseParams);
        // Closing goes through the overridden dismiss, so the listener is told the view closed.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        txvTitle = new TextView(getContext());
        txvTitle.setText("Tải game và nhận COIN miễn phí");

        txvTitle.setTextColor(Color.WHITE);
        txvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        txvTitle.setTypeface(DisplayHelper.getBoldTypeface());
        // A generated id lets the list be placed below the title. The +1 gives a range of 1 to
        // 1000000, so the id is never 0, which RelativeLayout treats as no anchor.
        txvTitle.setId(Utils.random.nextInt(1000000) + 1);
        RelativeLayout.LayoutParams txvTitleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        txvTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        txvTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        txvTitleParams.setMargins(0, DisplayHelper.pixelFromDp(20), 0,
                DisplayHelper.pixelFromDp(0));
        mainLayout.addView(txvTitle, txvTitleParams);

        listBannerView = new ListBannerView(getContext(), this);
        RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Anchoring the list to the bottom and below the title makes it fill the space between
        // them.
        listViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        listViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        listViewParams.addRule(RelativeLayout.BELOW, txvTitle.getId());
        listViewParams.setMargins(DisplayHelper.pixelFromDp(5), 0,
                DisplayHelper.pixelFromDp(5), DisplayHelper.pixelFromDp(10));
        mainLayout.addView(listBannerView, listViewParams);

        setContentView(mainLayout);
    }

    public void setTitle(String title) {
        // A null title shows empty text instead.
        if (title != null) {
            txvTitle.setText(title);
        } else {
            txvTitle.setText("");
        }
    }

    // The dialog only appears once the banner list has finished loading
    @Override
    public void show() {
        isShow = true;
        if (isLoadComplete) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // The listener is told on every dismiss call, whether it comes from the close button or
        // from other code.
        if (listener != null) {
            listener.onOfferViewClosed();
        }
        super.dismiss();
    }

    @Override
    public void onLoadSuccess() {
        isLoadComplete = true;
        // This completes a show() that came before the data finished loading.
        if (isShow) {
            show();
        }
    }

    @Override
    public void onLoadFailure() {
        if (listener != null) {
            listener.onNoOfferLoaded();
        }

    }
}

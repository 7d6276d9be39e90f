/*
 * A dialog that shows an optional title, an optional message and a horizontal progress bar inside
 * a bordered panel, with a close button in the title row. initUI builds the whole view tree in
 * code during construction, so the setters can be called right away. Title and message stay GONE
 * until set, the bar starts indeterminate, and setProgress switches it to a determinate value.
 * Closing through the button or through dismiss notifies the ProgressDialogEventListener if one is
 * set.
 */
package vn.alvirix.util.ads.utils.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.alvirix.util.Utils;
import vn.alvirix.util.ads.AlvirixAdsHelper;
import vn.alvirix.util.offers.dialogs.TemplateDialog;
import vn.alvirix.util.offers.helpers.DisplayHelper;

public class AlvirixProgressDialog extends TemplateDialog implements ProgressPresenterHandler {
    private ImageView btnClose;
    private TextView txvTitle;
    private TextView txvContent;
    private ProgressBar progressBar;
    private Button btnNegative;
    private Button btnPositive;
    private ProgressDialogEventListener mDialogEventListener;

    public AlvirixProgressDialog(Context context) {
        super(context);
        initUI();
    }

    public void initUI() {
        RelativeLayout mainLayout = new RelativeLayout(getContext());
        // The panel width comes from AlvirixAdsHelper.getLowerDimensionSize and its height wraps
        // the content. The margins and padding are converted from dp.
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(AlvirixAdsHelper.getLowerDimensionSize(), ViewGroup.LayoutParams.WRAP_CONTENT);
        mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainParams.setMargins(DisplayHelper.pixelFromDp(20), DisplayHelper.pixelFromDp(10), DisplayHelper.pixelFromDp(20), DisplayHelper.pixelFromDp(10));
        mainLayout.setLayoutParams(mainParams);
        mainLayout.setPadding(DisplayHelper.pixelFromDp(10), DisplayHelper.pixelFromDp(5), DisplayHelper.pixelFromDp(10), DisplayHelper.pixelFromDp(10));
        mainLayout.setBackgroundDrawable(getDialogBackground());
        // nextInt(1000) returns 0 to 999, so this id falls in 1 to 1000. The title and content ids
        // add 1001 and 2001 instead, giving ranges of 1001 to 2000 and 2001 to 3000.
        mainLayout.setId(Utils.random.nextInt(1000) + 1);


        RelativeLayout titleLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLayoutParams.setMargins(0, 0, 0, DisplayHelper.pixelFromDp(5));

        btnClose = createCloseButton(DisplayHelper.getBitmapScale());
        RelativeLayout.LayoutParams btnCloseParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnCloseParams.addRule(RelativeLayout.CENTER_VERTICAL);
        btnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleLayout.addView(btnClose, btnCloseParams);
        // Goes through dismiss rather than closing directly, so the event listener hears about a
        // close-button tap.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        txvTitle = new TextView(getContext());
        txvTitle.setVisibility(View.GONE);
        txvTitle.setTextColor(Color.WHITE);
        txvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        txvTitle.setTypeface(DisplayHelper.getBoldTypeface());
        txvTitle.setId(Utils.random.nextInt(1000) + 1001);
        RelativeLayout.LayoutParams txvTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txvTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        txvTitleParams.setMargins(0, DisplayHelper.pixelFromDp(0), 0, DisplayHelper.pixelFromDp(0));
        titleLayout.addView(txvTitle, txvTitleParams);


        // The title row needs its id before the content view refers to it in the BELOW rule.
        titleLayout.setId(Utils.random.nextInt(1000) + 1);
        mainLayout.addView(titleLayout, titleLayoutParams);


        txvContent = new TextView(getContext());
        txvContent.setVisibility(View.GONE);
        txvContent.setTextColor(0xFFFFFFF0);
        txvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txvContent.setTypeface(DisplayHelper.getBoldTypeface());
        txvContent.setId(Utils.random.nextInt(1000) + 2001);
        RelativeLayout.LayoutParams txvContentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txvContentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        txvContentParams.addRule(RelativeLayout.BELOW, titleLayout.getId());
        txvContentParams.setMargins(0, DisplayHelper.pixelFromDp(10), 0, DisplayHelper.pixelFromDp(0));
        mainLayout.addView(txvContent, txvContentParams);

        // The horizontal style gives a bar that can show a numeric value once indeterminate mode
        // is turned off.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBarParams.addRule(RelativeLayout.BELOW, txvContent.getId());
        mainLayout.addView(progressBar, progressBarParams);

        setContentView(mainLayout);
    }

    @Override
    public void show() {
        txvTitle.setTypeface(DisplayHelper.getBoldTypeface());
        // Every show puts the bar back into indeterminate mode, so a value set during an earlier
        // showing stays hidden until setProgress is called again.
        setIndeterminate(true);
        super.show();
    }

    @Override
    public void setTitle(String title) {
        // The first call makes the title visible. An empty string still shows the view.
        txvTitle.setText(title);
        txvTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void setMessage(String message) {
        txvContent.setText(message);
        txvContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void setIndeterminate(Boolean b) {
        progressBar.setIndeterminate(b);
    }

    @Override
    public void setProgress(int value) {
        // Leaves indeterminate mode first, otherwise the value would not be drawn. ProgressBar
        // clamps the value to its range, which is 0 to 100 by default.
        progressBar.setIndeterminate(false);
        progressBar.setProgress(value);
    }

    public void setPositiveButton(String title, View.OnClickListener onClickListener) {

    }

    @Override
    public void dismiss() {
        // The listener runs after the dialog has been dismissed and receives this dialog as the
        // source.
        super.dismiss();
        if (mDialogEventListener != null)
            mDialogEventListener.onDialogClose(this);
    }

    @Override
    public void setDialogEventListener(ProgressDialogEventListener listener) {
        mDialogEventListener = listener;
    }
}

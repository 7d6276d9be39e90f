/*
 * Provides an in-window dialog built from a full-window RelativeLayout that attaches itself to the
 * host Activity's decor view root. Content goes into an inner layout through setContentView or
 * addCustomView. show() attaches the overlay, swallows touches and registers a layout listener
 * that refocuses the dialog when the keyboard closes. Back, caught by a shared key listener, calls
 * finish(), which detaches the overlay and discards the inner layout. The Activity passed in
 * serves inflation, toasts and finding the decor view, so calls that use it need the Activity's
 * window to exist.
 */
package vn.alvirix.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class CustomLayoutDialog extends RelativeLayout {
    protected RelativeLayout mMainView;
    /**
     * Used to inflate content, build toasts, post to the UI thread and find the decor view to
     * attach to.
     */
    private Activity mContext;
    private Toast mToast;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Starting at -100 means a first reading is not less than lastHeightDiff, so no refocus
        // happens on the first layout.
        int lastHeightDiff = -100;

        public void onGlobalLayout() {
            Rect r = new Rect();
            mMainView.getWindowVisibleDisplayFrame(r);
            int heightDiff = mMainView.getRootView().getHeight() - (r.bottom - r.top);
            // Refocuses when the difference drops from a larger value, for example 600 then the
            // status bar's 50. The reset stops the following reading from triggering again.
            if (heightDiff < lastHeightDiff) {
                // Keyboard has just been hidden
                requestFocus();
                lastHeightDiff = -100;
            } else {
                lastHeightDiff = heightDiff;
            }
        }
    };
    /**
     * Shared by the overlay, the inner layout and each added child, so Back is handled wherever
     * focus sits; only a Back key-down is consumed.
     */
    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        onBackPressed();
                        return true;
                }
            }
            return false;
        }
    };

    /**
     * Default Back behaviour is a full finish; override to change it.
     */
    public void onBackPressed() {
        finish();
    }

    public CustomLayoutDialog(Activity context) {
        super(context);
        mContext = context;
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mMainView = new RelativeLayout(getContext());
        setOnKeyListener(mOnKeyListener);
        mMainView.setOnKeyListener(mOnKeyListener);
        // Added without explicit params, so RelativeLayout defaults apply to the inner layout.
        addView(mMainView);
        setVisibility(View.GONE);
    }

    /**
     * Gives the inflated root wrap-content centered params instead of the XML root's, since it is
     * inflated with no parent.
     */
    public void setContentView(int childViewId) {
        View inflatedView = View.inflate(mContext, childViewId, null);
        RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        inflatedView.setLayoutParams(mLayoutParam);
        setContentView(inflatedView);
    }

    /**
     * Adds alongside any earlier content rather than replacing it.
     */
    public void setContentView(View child) {
        child.setOnKeyListener(mOnKeyListener);
        mMainView.addView(child);
    }

    public void addCustomView(View child) {
        child.setOnKeyListener(mOnKeyListener);
        mMainView.addView(child);
    }

    public View findView(int id) {
        return mMainView.findViewById(id);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
        // Only an unattached overlay is set up and added to the decor view root, so repeated
        // show() calls do not add it twice.
        if (this.getParent() == null) {
            mMainView.setFocusableInTouchMode(true);
            this.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            ((ViewGroup) mContext.getWindow().getDecorView().getRootView()).addView(this);
            getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
        bringToFront();
        mMainView.requestFocus();
    }

    public Activity getActivity() {
        return mContext;
    }

    @SuppressWarnings("deprecation")
    public void dismiss() {
        // Uses the older removal call on every platform level, which is why the deprecation
        // warning is suppressed.
        getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
        ((ViewGroup) mContext.getWindow().getDecorView().getRootView()).removeView(this);
        setVisibility(View.GONE);
    }

    /**
     * dismiss() must come before the listener field is cleared so the registered listener can
     * still be removed.
     */
    public void finish() {
        dismiss();
        mGlobalLayoutListener = null;
        if (mMainView != null) {
            mMainView.removeAllViews();
            mMainView = null;
        }
    }

    public boolean isFinished() {
        if (mMainView == null)
            return true;
        return false;
    }

    /**
     * One Toast is reused with its text replaced; runOnUiThread shows it directly when already on
     * the UI thread and posts it otherwise.
     */
    public void showToast(final String message) {
        if (message == null)
            return;
        if (mToast == null) {
            mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToast.show();
            }
        });
    }

}

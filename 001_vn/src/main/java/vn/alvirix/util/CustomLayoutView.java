/*
 * Turns a full-screen RelativeLayout into an in-window dialog that sits over a caller-supplied
 * parent ViewGroup. Content is inflated or added into a centered inner layout. show() attaches the
 * overlay to parentView, blocks touches to views beneath it and starts watching layout changes.
 * dismiss() detaches it and finish() also empties and drops the inner layout. A parent must be
 * given through the two-argument constructor or setParentView before the first show() or
 * showToast(), and content methods must not be used after finish().
 */
package vn.alvirix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import vn.alvirix.util.offers.helpers.DisplayHelper;

public class CustomLayoutView extends RelativeLayout {
    /**
     * Holds all dialog content, centered in the overlay; finish() sets it to null, and
     * isFinished() reports exactly that.
     */
    protected RelativeLayout mMainView;
    private Context mContext;
    private Toast mToast;
    private ViewGroup parentView;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Sentinel: any real first reading is at least -100, so the first layout only records a
        // value and never refocuses.
        int lastHeightDiff = -100;

        public void onGlobalLayout() {
            Rect r = new Rect();
            mMainView.getWindowVisibleDisplayFrame(r);
            // Difference between root view height and visible frame height; for example 1920 minus
            // 1200 gives 720 while the keyboard is up, and 1920 minus 1870 gives 50 once it is
            // hidden, so 50 < 720 refocuses the overlay.
            int heightDiff = mMainView.getRootView().getHeight() - (r.bottom - r.top);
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
     * Attached to the overlay, the inner layout and every child added through setContentView or
     * addCustomView, so Back is caught whichever of them has focus; only a Back ACTION_DOWN is
     * consumed, other keys return false and propagate.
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
     * Default Back behaviour closes the dialog for good; subclasses can override it to keep the
     * content.
     */
    public void onBackPressed() {
        finish();
    }

    public CustomLayoutView(Context context, ViewGroup parentView) {
        this(context);
        this.parentView = parentView;
    }

    public CustomLayoutView(Context context) {
        super(context);
        mContext = context;
        // Filling the parent lets the consuming touch listener installed in show() cover the whole
        // area beneath.
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMainView = new RelativeLayout(getContext());
        setOnKeyListener(mOnKeyListener);
        mMainView.setOnKeyListener(mOnKeyListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(mMainView, layoutParams);
        // Hidden until show() is called.
        setVisibility(View.GONE);
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    public void setContentView(int childViewId) {
        // Inflated with no root, so the XML root's layout params are not applied; wrap-content
        // centered params replace them below.
        View inflatedView = View.inflate(mContext, childViewId, null);
        RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        inflatedView.setLayoutParams(mLayoutParam);
        setContentView(inflatedView);
    }

    /**
     * Adds rather than replaces, so repeated calls stack children in the inner layout.
     */
    public void setContentView(View child) {
        child.setOnKeyListener(mOnKeyListener);
        mMainView.addView(child);
    }

    public void addCustomView(View child) {
        child.setOnKeyListener(mOnKeyListener);
        mMainView.addView(child);
    }

    /**
     * Searches only the inner layout's subtree.
     */
    public View findView(int id) {
        return mMainView.findViewById(id);
    }

    /**
     * On the first call, or after dismiss() has detached the overlay, it installs a touch listener
     * that consumes every event, adds the overlay to parentView and registers the layout listener;
     * when already attached it only brings the overlay forward and refocuses.
     */
    public void show() {
        this.setVisibility(View.VISIBLE);
        if (this.getParent() == null) {
            mMainView.setFocusableInTouchMode(true);
            this.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            parentView.addView(this);
            getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
        bringToFront();
        mMainView.requestFocus();
    }

    /**
     * Uses the removal method matching the platform level, since removeOnGlobalLayoutListener
     * exists only from API 16; the inner layout is kept, so show() can reattach it later.
     */
    @SuppressWarnings("deprecation")
    public void dismiss() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
        } else {
            getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
        if (parentView != null) {
            parentView.removeView(this);
        }
        setVisibility(View.GONE);
    }

    /**
     * dismiss() runs first, while the listener field still refers to the registered object, so it
     * can be unregistered before being cleared.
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
        if (mMainView == null) return true;
        return false;
    }

    /**
     * Reuses one Toast and only updates its text on later calls; showing is posted through
     * parentView so it runs on that view's UI thread queue.
     */
    public void showToast(final String message) {
        if (message == null) return;
        if (mToast == null) {
            mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
        }
        parentView.post(new Runnable() {
            @Override
            public void run() {
                mToast.show();
            }
        });
    }

    /**
     * Each state bitmap comes first from a classpath resource and falls back to an asset with the
     * same file name; scale is passed to both loaders.
     */
    protected ImageView createCloseButton(float scale) {
        Bitmap b = Utils.getBitmapFromPackage(getClass(), "/vn/alvirix/util/offers/data/resources/btn_close_normal.png", scale);
        if (b == null) {
            b = Utils.getBitmapFromAsset(getContext(), "btn_close_normal.png", scale);
        }
        Bitmap bPressed = Utils.getBitmapFromPackage(getClass(), "/vn/alvirix/util/offers/data/resources/btn_close_pressed.png", scale);
        if (bPressed == null) {
            bPressed = Utils.getBitmapFromAsset(getContext(), "btn_close_pressed.png", scale);
        }
        StateListDrawable states = new StateListDrawable();
        // The negated attribute matches any non-pressed state, and the pressed entry covers
        // pressed.
        states.addState(new int[]{-android.R.attr.state_pressed}, new BitmapDrawable(getContext().getResources(), b));
        states.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getContext().getResources(), bPressed));
        ImageView view = new ImageView(getContext());
        view.setImageDrawable(states);
        return view;
    }

    protected Drawable getDialogBackground() {
        GradientDrawable shape = new GradientDrawable();
        // Eight-pixel corners, a fixed blue fill and a 2 dp white border converted to pixels by
        // DisplayHelper.
        shape.setCornerRadius(8);
        shape.setColor(0xFF128ED5);
        shape.setStroke(DisplayHelper.pixelFromDp(2), Color.WHITE);
        return shape;
    }
}

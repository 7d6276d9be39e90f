/*
 * A full-screen overlay layout that starts hidden and holds content views in a centered container.
 * show() adds it to a parent group, blocks touches to views below and starts a layout listener
 * that takes focus back after the soft keyboard hides. Back key presses on the overlay, container
 * or added children call finish(), which dismisses it and clears the container. The parent group
 * must be set, by constructor or setParentView, before show() or showToast().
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
import android.util.Log;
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
	 * Centered container for all content; finish() sets it to null, which isFinished() reports.
	 */
	protected RelativeLayout mMainView;
	private Context mContext;
	/**
	 * Group that show() adds this overlay to and whose post() shows toasts.
	 */
	private ViewGroup parentView;
	private Toast mToast;

	public void onBackPressed() {
		finish();
	}

	public CustomLayoutView(Context context,ViewGroup parentView) {
		this(context);
		Log.e("AlvirixAdsLib", "CustomLayoutView");
		this.parentView = parentView;
	}

	public CustomLayoutView(Context context) {
		super(context);
		mContext = context;
		// The overlay fills its parent, while the container below only wraps its content.
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		// init mainView layout
		mMainView = new RelativeLayout(getContext());
		// The same listener goes on the overlay, the container and each added child, so Back is
		// caught on whichever of them has focus.
		this.setOnKeyListener(mOnKeyListener);
		mMainView.setOnKeyListener(mOnKeyListener);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mMainView, layoutParams);
		// Stays hidden until show().
		this.setVisibility(View.GONE);
	}

	public void setParentView(ViewGroup parentView) {
		this.parentView = parentView;
	}

	public void setContentView(int childViewId) {
		// Inflated with a null root, so the XML root's own layout params are dropped and replaced
		// by the centered ones below.
		View inflatedView = View.inflate(mContext, childViewId, null);
		RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		inflatedView.setLayoutParams(mLayoutParam);
		setContentView(inflatedView);
	}

	public void setContentView(View child) {
		child.setOnKeyListener(mOnKeyListener);
		mMainView.addView(child);
	}

	private OnKeyListener mOnKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the Back key-down is consumed; key-up and all other keys return false and pass
			// on.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					onBackPressed();
					return true;
				default:
					break;
				}
			}
			return false;
		}
	};

	public void addCustomView(View child) {
		child.setOnKeyListener(mOnKeyListener);
		mMainView.addView(child);
	}

	public View findView(int id) {
		return mMainView.findViewById(id);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// Only the first show() attaches the overlay; later calls just make it visible, raise it
		// and refocus the container.
		if (getParent() == null) {
			mMainView.setFocusableInTouchMode(true);
			setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consumes every touch that reaches the overlay, so views under it get none.
					return true;
				}
			});
			parentView.addView(this);
			getViewTreeObserver().addOnGlobalLayoutListener(
					mGlobalLayoutListener);
		}
		this.bringToFront();
		mMainView.requestFocus();
	}

	public void dismiss() {
		// removeOnGlobalLayoutListener only exists from API 16; older versions need the deprecated
		// name.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			getViewTreeObserver().removeGlobalOnLayoutListener(
					mGlobalLayoutListener);
		} else {
			getViewTreeObserver().removeOnGlobalLayoutListener(
					mGlobalLayoutListener);
		}
		// With no parent set, dismiss() only hides the overlay.
		if (parentView != null) {
			parentView.removeView(this);
		}
		setVisibility(View.GONE);
	}

	public void finish() {
		// dismiss() runs first because it still needs the listener reference to unregister it.
		dismiss();
		mGlobalLayoutListener = null;
		if (mMainView != null) {
			mMainView.removeAllViews();
			mMainView = null;
		}
	}

	public boolean isFinished() {
		return mMainView == null;
	}

	// Takes the focus back when the soft keyboard has been hidden
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		// heightDiff is the root height minus the visible frame height: the status bar, if any,
		// and more while the soft keyboard covers part of the window. Focus is taken back when it
		// drops from a larger value, e.g. 300 then 50. The -100 start value keeps the first
		// reading from triggering.
		int lastHeightDiff = -100;

		public void onGlobalLayout() {
			Rect r = new Rect();
			mMainView.getWindowVisibleDisplayFrame(r);

			int mainViewBottom = mMainView.getRootView().getHeight();

			int heightDiff = mainViewBottom - (r.bottom - r.top);
			if (heightDiff < lastHeightDiff) {
				CustomLayoutView.this.requestFocus();
				lastHeightDiff = -100;
			} else {
				lastHeightDiff = heightDiff;
			}
		};
	};

	public void showToast(String message) {
		if (message != null) {
			// One Toast is reused, so a new message replaces the text of the current one; a null
			// message is ignored.
			if (mToast == null) {
				mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(message);
			}
			// Posting to the parent's queue runs show() on that view's UI thread.
			parentView.post(new Runnable() {
				@Override
				public void run() {
					mToast.show();
				}
			});

		}
	}

	protected ImageView createCloseButton(float scale) {
		// Each image is read from the classpath resource first, then from the app asset of the
		// same name if that returns null.
		Bitmap closeNormal = Utils.getBitmapFromPackage(getClass(), "/vn/alvirix/util/offers/data/resources/btn_close_normal.png", scale);
		if (closeNormal == null) {
			closeNormal = Utils.getBitmapFromAsset(getContext(), "btn_close_normal.png", scale);
		}
		Bitmap closePressed = Utils.getBitmapFromPackage(getClass(), "/vn/alvirix/util/offers/data/resources/btn_close_pressed.png", scale);
		if (closePressed == null) {
			closePressed = Utils.getBitmapFromAsset(getContext(), "btn_close_pressed.png", scale);
		}
		StateListDrawable states = new StateListDrawable();
		// A negated attribute matches when the state is absent, so this bitmap shows whenever the
		// button is not pressed.
		states.addState(new int[] { -android.R.attr.state_pressed },
				new BitmapDrawable(getContext().getResources(), closeNormal));
		states.addState(new int[] { android.R.attr.state_pressed },
				new BitmapDrawable(getContext().getResources(), closePressed));
		ImageView mIvClose = new ImageView(getContext());
		mIvClose.setImageDrawable(states);
		return mIvClose;
	}
	protected Drawable getDialogBackground() {
		// Sub-layout background
		GradientDrawable shape = new GradientDrawable();
		// The radius is 8 raw pixels, while the stroke width below is converted from dp.
		shape.setCornerRadius(8);
		shape.setColor(Color.argb(255, 18, 142, 213));
		shape.setStroke(DisplayHelper.pixelFromDp(2), Color.WHITE);
		return shape;
	}
}

/*
 * Base for full-screen translucent dialogs. The constructor starts typeface loading in a task and
 * installs a dimmed root layout, and both setContentView overrides put subclass content inside
 * that root instead of replacing it. It also builds close and action buttons whose images switch
 * when pressed, each image loaded from class resources with an asset fallback, and supplies a
 * rounded blue background. dismiss() and back presses notify an optional DialogEventListener;
 * forceDismiss() closes without notifying it.
 */
package vn.alvirix.util.offers.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import vn.alvirix.util.Utils;
import vn.alvirix.util.offers.data.apkloader.MyAsyncTask;
import vn.alvirix.util.offers.helpers.DisplayHelper;

public class TemplateDialog extends Dialog {

	public static interface DialogEventListener {
		public void onUserCloseDialog(TemplateDialog dialog);

		public void onDialogClose(TemplateDialog dialog);
	}

	private static class LoadTypeFaceTask extends MyAsyncTask<Context, Void, Boolean> {
		Class clazz;

		public LoadTypeFaceTask(Class clazz) {
			super();
			this.clazz = clazz;
		}

		@Override
		protected Boolean doInBackground(Context... param) {
			DisplayHelper.initTypeface(clazz, param[0]);
			return true;
		}
	}

	/**
	 * Black at alpha 0x99 (153 of 255, about 60%), so whatever lies behind the dialog's content
	 * stays dimly visible.
	 */
	private static final int TRANSPARENT_COLOR = 0x99000000;
	protected DialogEventListener eventListener;
	protected int screenWidth;
	private RelativeLayout rootLayout;
	private View fatherView;

	public TemplateDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// Runs before any subclass constructor body, so DisplayHelper is initialised by the time
		// OffersDialog's initUI converts dp to pixels and reads the bitmap scale.
		DisplayHelper.init();
		// initBackground must finish before any setContentView call, since both overrides use
		// rootLayout. Subclass constructors only call setContentView after this constructor
		// returns.
		initResource(context);
		initBackground();
	}

	public void setFatherView(View view) {
	}

	@Override
	public void setContentView(View view) {
		// Each call drops the previous content, so only the latest view is shown, while rootLayout
		// itself stays as the window content.
		rootLayout.removeAllViews();
		rootLayout.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		rootLayout.removeAllViews();
		rootLayout.addView(view, params);
	}

	private void initBackground() {
		rootLayout = new RelativeLayout(getContext());
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(param);
		rootLayout.setBackgroundColor(TRANSPARENT_COLOR);
		super.setContentView(rootLayout);
	}

	public void setEventListener(DialogEventListener eventListener) {
		this.eventListener = eventListener;
	}

	@Override
	public void dismiss() {
		// Closes first, then notifies. onBackPressed routes here as well, and a subclass override
		// such as OffersDialog's adds its own steps around this one.
		super.dismiss();
		if (eventListener != null) {
			eventListener.onDialogClose(this);
		}
	}

	public void forceDismiss() {
		// Calls Dialog.dismiss directly, skipping this class's dismiss() and any subclass
		// override, so no listener is told of the close.
		super.dismiss();
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}

	protected ImageView createCloseButton() {
		return createCloseButton(DisplayHelper.getBitmapScale());
	}

	/**
	 * Each image is tried first from class-path resources and, only when that returns null, from
	 * the app's assets under the same file name.
	 */
	protected ImageView createCloseButton(float scale) {
		Bitmap b = Utils.getBitmapFromPackage(getClass(),
				"/vn/alvirix/util/offers/data/resources/btn_close_normal.png",
				scale);
		if (b == null) {
			b = Utils.getBitmapFromAsset(getContext(), "btn_close_normal.png",
					scale);
		}
		Bitmap bPressed = Utils
				.getBitmapFromPackage(
						getClass(),
						"/vn/alvirix/util/offers/data/resources/btn_close_pressed.png",
						scale);
		if (bPressed == null) {
			bPressed = Utils.getBitmapFromAsset(getContext(),
					"btn_close_pressed.png", scale);
		}
		StateListDrawable states = new StateListDrawable();
		// The first entry matches any state that is not pressed and the second matches the pressed
		// state. A StateListDrawable uses the first entry that matches.
		states.addState(new int[] { -android.R.attr.state_pressed },
				new BitmapDrawable(getContext().getResources(), b));
		states.addState(new int[] { android.R.attr.state_pressed },
				new BitmapDrawable(getContext().getResources(), bPressed));

		ImageView view = new ImageView(getContext());
		view.setImageDrawable(states);
		return view;
	}

	protected Button createActionButton() {
		return createActionButton(DisplayHelper.getBitmapScale());
	}

	protected Button createActionButton(float scale) {
		Bitmap b = Utils
				.getBitmapFromPackage(
						getClass(),
						"/vn/alvirix/util/offers/data/resources/btn_action_normal.png",
						scale);
		if (b == null) {
			b = Utils.getBitmapFromAsset(getContext(),
					"btn_action_normal.png", scale);
		}
		Bitmap bPressed = Utils
				.getBitmapFromPackage(
						getClass(),
						"/vn/alvirix/util/offers/data/resources/btn_action_pressed.png",
						scale);
		if (bPressed == null) {
			bPressed = Utils.getBitmapFromAsset(getContext(),
					"btn_action_pressed.png", scale);
		}
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { -android.R.attr.state_pressed },
				new BitmapDrawable(getContext().getResources(), b));
		states.addState(new int[] { android.R.attr.state_pressed },
				new BitmapDrawable(getContext().getResources(), bPressed));
		Button btn = new Button(getContext());
		btn.setBackgroundDrawable(states);
		return btn;
	}

	protected Drawable getDialogBackground() {
		GradientDrawable shape = new GradientDrawable();
		// The corner radius is 8 raw pixels, while the 2 dp white stroke is converted to pixels.
		shape.setCornerRadius(8);
		shape.setColor(0xFF128ED5);
		shape.setStroke(DisplayHelper.pixelFromDp(2), Color.WHITE);

		return shape;
	}

	public final void initResource(Context context) {
		// Passes getClass(), which is the runtime subclass rather than TemplateDialog, together
		// with this context to DisplayHelper.initTypeface. That call happens in the task's
		// doInBackground.
		new LoadTypeFaceTask(getClass()).execute(context);
	}
}

/*
 * Shows a non-cancelable popup dialog. It draws one of five asset banners, chosen at random,
 * centred over a tiled background, with a close button over the banner's top-right corner. The
 * random index is fixed in the constructor and names both the image and the link text asset, so
 * the two stay paired for the life of the dialog. Closing dismisses the dialog and then calls the
 * subclass's onCloseButtonPressed. Tapping the banner opens its link in a browser, or opens
 * wireless settings when offline.
 */
package vn.alvirix.util.ads.offline;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

import vn.alvirix.util.Utils;
import vn.alvirix.util.ads.utils.offline.AlvirixConfirmDialog;
import vn.alvirix.util.ads.utils.offline.ViewHelper;
import vn.alvirix.util.network.NetworkUtil;

public abstract class AlvirixPopUpDialog extends Dialog {

	private ImageView closeButton;
	private ImageView banner;
	private Context mContext;
	/**
	 * Banner number from 1 to 5, used in both the popup/N.png and popup/N.txt asset paths.
	 */
	private int iBanner;

	public AlvirixPopUpDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Random generator = new Random();
		// nextInt(5) yields 0 to 4, so adding 1 gives the asset numbers 1 to 5.
		iBanner = generator.nextInt(5) + 1;
		initLayout();
		buttonListener();
	}

	@SuppressWarnings("deprecation")
	private void initLayout() {

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int mintScreenWidth = Math.min(display.getWidth(), display.getHeight());
		float scale = mintScreenWidth / 720.0f;
		System.out.println(scale);

		RelativeLayout root = new RelativeLayout(mContext);

		// The background image is loaded relative to AlvirixConfirmDialog's package and repeated
		// in both directions to fill any screen size.
		Bitmap bg = Utils.getBitmapFromPackage(AlvirixConfirmDialog.class,
				"resources/bg.png", scale);
		BitmapDrawable bgDrawable = new BitmapDrawable(mContext.getResources(),
				bg);
		bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		root.setBackgroundDrawable(bgDrawable);

		setContentView(root);

		RelativeLayout.LayoutParams bannerLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		bannerLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

		Bitmap imageBanner = Utils.getBitmapFromAsset(mContext, "alvirix/banners/popup/"
				+ iBanner + ".png", scale);
		banner = new ImageView(mContext);
		banner.setImageBitmap(imageBanner);
		banner.setLayoutParams(bannerLayout);

		root.addView(banner);

		closeButton = new ImageView(mContext);

		Drawable close_button = ViewHelper.createButton(mContext, AlvirixPopUpDialog.class, scale, "exit_button.png", "exit_button_prs.png");
		closeButton.setImageDrawable(close_button);
		RelativeLayout.LayoutParams closeButtonLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Places the button over the banner's top-right corner, given that the banner is centred
		// in a root the size of the display. For example, with a display 720 wide, a banner 600
		// wide and a button 80 wide, left = 600 + 60 − 52 = 608.
		closeButtonLayout.leftMargin = imageBanner.getWidth()
				+ (display.getWidth() - imageBanner.getWidth()) / 2
				- Math.round(close_button.getIntrinsicWidth() * 0.65f);
		// For example, with a display 1280 high, a banner 400 high and a button 80 high, top = 440
		// − 28 = 412, so the button sits 35% of its height above the banner's top edge.
		closeButtonLayout.topMargin = (display.getHeight() - imageBanner
				.getHeight()) / 2
				- Math.round(close_button.getIntrinsicHeight() * .35f);

		closeButton.setLayoutParams(closeButtonLayout);

		root.addView(closeButton);
	}

	private void buttonListener() {
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
				onCloseButtonPressed();
			}
		});

		banner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same iBanner chosen in the constructor selects the link, so it matches the
				// image shown.
				String link = Utils.getStringFromTextAsset(mContext, "alvirix/banners/popup/"
						+ iBanner + ".txt");
				if (link != null) {
					boolean haveInternet = NetworkUtil.haveInternet(mContext);
					if (haveInternet) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(link));
						mContext.startActivity(browserIntent);
					} else {
						mContext.startActivity(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS));
					}
				}
			}

		});
	}

	public abstract void onCloseButtonPressed();
	
}

/*
 * Shows a non-cancelable, transparent, full-screen dialog built entirely in code. It has one fixed
 * banner from the assets, stretched to fill the screen, and a close button in the top-right
 * corner. Subclasses supply onCloseButtonPressed, which runs after the dialog is dismissed.
 * Tapping the banner reads a link from a text asset beside the image and opens it in a browser, or
 * opens wireless settings when there is no connection. The constructor must build the views before
 * wiring the listeners, since the listeners attach to the closeButton and banner fields.
 */
package vn.alvirix.util.ads.offline;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import vn.alvirix.util.Utils;
import vn.alvirix.util.ads.utils.offline.ViewHelper;
import vn.alvirix.util.network.NetworkUtil;

public abstract class AlvirixFullScreenDialog extends Dialog {

	private ImageView closeButton;
	private ImageView banner;
	private Context mContext;
	
	public AlvirixFullScreenDialog(Context context) {
		super(context,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back cannot close the dialog, so the close button is the only way out.
		setCancelable(false);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		initLayout();
		buttonListener();
	}
	
	@SuppressWarnings("deprecation")
	private void initLayout(){
		
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		int mintScreenWidth = Math.min(display.getWidth(), display.getHeight());
		// Assets are sized for a 720-pixel short side. For example, a 1080×1920 screen gives
		// 1080/720 = 1.5, and a 480×800 screen gives about 0.67.
		float scale = mintScreenWidth/720.0f;
		System.out.println(scale);
		
		RelativeLayout root = new RelativeLayout(mContext);
		root.setBackgroundColor(Color.TRANSPARENT);
		setContentView(root);
		
		RelativeLayout.LayoutParams bannerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		Bitmap imageBanner = Utils.getBitmapFromAsset(mContext, "alvirix/banners/fullscreen/dao_vang_tinh_yeu_720.png", scale);
		banner = new ImageView(mContext);
		banner.setImageBitmap(imageBanner);
		// FIT_XY stretches the banner to the full dialog without keeping its aspect ratio.
		banner.setScaleType(ImageView.ScaleType.FIT_XY);
		banner.setLayoutParams(bannerLayout);
		root.addView(banner);
		
		closeButton = new ImageView(mContext);
		
		// The close-button images are loaded relative to AlvirixPopUpDialog, so both dialogs share
		// one set of button files.
		Drawable close_button = ViewHelper.createButton(mContext, AlvirixPopUpDialog.class, scale, "exit_button.png", "exit_button_prs.png");
		closeButton.setImageDrawable(close_button);
		RelativeLayout.LayoutParams closeButtonLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeButtonLayout
				.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		closeButton.setLayoutParams(closeButtonLayout);
		
		root.addView(closeButton);
	}
	
	private void buttonListener(){
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, so the subclass callback runs with the dialog
				// already gone.
				dismiss();
				onCloseButtonPressed();
			}
		});
		
		banner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String link = Utils.getStringFromTextAsset(mContext, "alvirix/banners/fullscreen/dao_vang_tinh_yeu_720.txt");
				// If the text asset gives no link, tapping the banner does nothing.
				if(link!= null){
					boolean haveInternet = NetworkUtil.haveInternet(mContext);
					if(haveInternet)
					{
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW, Uri
										.parse(link));
						mContext.startActivity(browserIntent);
					}
					else
					{
						mContext.startActivity(new Intent(
					            Settings.ACTION_WIRELESS_SETTINGS));
					}
				}
			}
		});
	}

	public abstract void onCloseButtonPressed();
}

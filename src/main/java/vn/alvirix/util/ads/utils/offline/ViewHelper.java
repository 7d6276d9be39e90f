package vn.alvirix.util.ads.utils.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import vn.alvirix.util.Utils;

public class ViewHelper {

	/**
	 * Looks for each image among the class's package resources first, then in assets at
	 * "alvirix/buttons" plus the name unchanged, so names must carry their own leading separator.
	 */
	public static Drawable createButton(Context mContext, Class classs,
			float scale, String btnName, String btnPrsName) {
		Bitmap b = Utils.getBitmapFromPackage(classs,
				"/vn/alvirix/util/ads/utils/offline/resources/" + btnName, scale);
		if (b == null) {
			b = Utils.getBitmapFromAsset(mContext, "alvirix/buttons" + btnName,
					scale);
		}

		Bitmap bPressed = Utils.getBitmapFromPackage(classs,
				"/vn/alvirix/util/ads/utils/offline/resources/" + btnPrsName, scale);
		if (bPressed == null) {
			bPressed = Utils.getBitmapFromAsset(mContext, "alvirix/buttons" + btnPrsName,
					scale);
		}

		StateListDrawable states = new StateListDrawable();
		// A negative state id matches any state that is not pressed, making this entry the
		// default.
		states.addState(new int[] { -android.R.attr.state_pressed },
				new BitmapDrawable(mContext.getResources(), b));
		states.addState(new int[] { android.R.attr.state_pressed },
				new BitmapDrawable(mContext.getResources(), bPressed));
		return states;

	}
}

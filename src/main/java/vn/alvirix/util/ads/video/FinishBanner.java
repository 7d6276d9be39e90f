/*
 * Layout whose only child is an image view that fills it with a bitmap loaded by Utils from the
 * background.jpg asset.
 */
package vn.alvirix.util.ads.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import vn.alvirix.util.Utils;

public class FinishBanner extends RelativeLayout {
    ImageView backgroundView;

    public FinishBanner(Context context) {
        super(context);

        backgroundView = new ImageView(context);
        Bitmap backgroundBitmap = Utils.getBitmapFromAsset(context, "background.jpg", 1.0F);
        backgroundView.setImageBitmap(backgroundBitmap);
        // Match-parent sizing makes the image cover the whole banner.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        backgroundView.setLayoutParams(layoutParams);
        addView(backgroundView);
    }
}

/*
 * Provides a base Activity for an optional splash screen that fades in a partner logo over a
 * background, both configured through LoadParam keys. onCreate builds the views first, then reads
 * the show flag. When the flag is off, onSplashFinished is called at once and no animation runs.
 * Otherwise onResume starts the fade, whose start and end drive onSplashStarted and
 * onSplashFinished, and a tap or Back cancels to the finished state. The isFinished flag keeps an
 * animation end and a cancel from both reporting finish for the same run.
 */
package com.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import vn.alvirix.util.LoadParam;

public abstract class PartnerSplashScreen extends Activity {
    /**
     * LoadParam keys; the background key is read both as a string and, when no string is found, as
     * an int color.
     */
    private static final String PAR_LOGO_FILE = "util.param.partner_logo";
    private static final String PAR_BACKGROUND_FILE = "util.param.partner_logo_bkground";
    private static final String PAR_SHOW_PARTNER_LOGO = "util.param.show_partner_logo";
    private LoadParam loadParam;
    private Bitmap bmpLogo;
    private Bitmap bmpBackground;
    RelativeLayout mainLayout;
    ImageView imvLogo;
    ImageView imvBackground;
    /**
     * Cleared when an animation starts and set on the first finish report, so later finish paths
     * are ignored.
     */
    boolean isFinished;
    boolean isEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadParam = new LoadParam(this);
        // Must run before the flag check because the branches below write into imvLogo,
        // imvBackground and mainLayout.
        setContentView(initLayout());
        //Read resource
        isEnable = loadParam.getBoolean(PAR_SHOW_PARTNER_LOGO);
        // This path calls onSplashFinished directly, without splashFinished or its flag, and
        // installs no tap listener.
        if (!isEnable) {
            onSplashFinished();
            return;
        }
        String logoFileName = loadParam.getString(PAR_LOGO_FILE);
        // A missing key leaves the logo empty; an IOException is printed and the image is simply
        // not set.
        if (logoFileName != null) {
            try {
                InputStream in = getAssets().open(logoFileName);
                bmpLogo = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bmpLogo != null) imvLogo.setImageBitmap(bmpLogo);
        }
        String bgFileName = loadParam.getString(PAR_BACKGROUND_FILE);
        if (bgFileName != null) {
            // A value beginning with '#' is treated as a color string for Color.parseColor, such
            // as "#000000"; any other value names an asset image.
            if (bgFileName.startsWith("#")) {
                imvBackground.setBackgroundColor(Color.parseColor(bgFileName));
            } else {
                try {
                    InputStream in = getAssets().open(bgFileName);
                    bmpBackground = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bmpBackground != null) imvBackground.setImageBitmap(bmpBackground);
            }
        } else {
            // Without a string value, the same key is read as an int and applied as an ARGB color.
            int bgColor = loadParam.getInt(PAR_BACKGROUND_FILE);
            imvBackground.setBackgroundColor(bgColor);
        }
        // A tap anywhere on the screen ends the splash early.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSplashCanceled();
            }
        });
    }

    @Override
    public void onBackPressed() {
        onSplashCanceled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation restarts on every resume, so the subclass can see start and finish again
        // after returning to this screen. With the partner logo turned off there is none.
        if (isEnable) {
            startAnimations();
        }
    }

    private void onSplashCanceled() {
        // Stops the fade where it is; the splashFinished guard prevents a second report if an
        // animation end also arrives.
        mainLayout.clearAnimation();
        splashFinished();
    }

    private void splashStarted() {
        // Reset on each start so that a later resume, which runs a new animation, can report
        // finish again.
        isFinished = false;
        onSplashStarted();
    }

    private void splashFinished() {
        if (!isFinished) {
            isFinished = true;
            onSplashFinished();
        }
    }

    public abstract void onSplashStarted();

    public abstract void onSplashFinished();

    private void startAnimations() {
        // Subclasses control the effect through createAnimation; the listener ties its start and
        // end to the callbacks.
        Animation animation = createAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                splashStarted();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                splashFinished();
            }
        });
        mainLayout.startAnimation(animation);
    }

    private View initLayout() {
        RelativeLayout.LayoutParams layoutParams;
        mainLayout = new RelativeLayout(this);
        // add backgroud
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Full-screen background added first, so the logo added later draws above it.
        imvBackground = new ImageView(this);
        mainLayout.addView(imvBackground, layoutParams);
        // add logo
        imvLogo = new ImageView(this);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // add imv
        imvLogo = new ImageView(this);
        // Quarter margins on each side leave the middle half in each dimension; on a 1080x1920
        // screen the margins are 270 and 480, giving a 540x960 logo area.
        int wMargin = getResources().getDisplayMetrics().widthPixels / 4;
        int hMargin = getResources().getDisplayMetrics().heightPixels / 4;
        layoutParams.setMargins(wMargin, hMargin, wMargin, hMargin);
        mainLayout.addView(imvLogo, layoutParams);
        return mainLayout;
    }

    /**
     * Default fade from transparent to opaque over 3000 ms; an override should return an animation
     * that ends, since the finish callback depends on its end.
     */
    protected Animation createAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(3000);
        return alphaAnimation;
    }
}

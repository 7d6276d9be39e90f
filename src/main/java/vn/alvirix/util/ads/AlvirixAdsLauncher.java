package vn.alvirix.util.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import vn.alvirix.util.LoadParam;
import vn.alvirix.util.ads.notifications.AlvirixPushAd;

public class AlvirixAdsLauncher extends Activity implements AdEventInterface
{
    private static final int X_LEFT = 1, X_CENTER = 2, X_RIGHT = 3;

    private static final int Y_TOP = 1, Y_CENTER = 2, Y_BOTTOM = 3;

    protected String mstrEnterGame = "Vào game";

    protected LoadParam mLoadParam = null;

    protected String mstrActivityClass = "";

    protected String mstrBackground = null, mstrButtonBackgroundNormal = null, mstrButtonBackgroundPressed = null;

    private int mintAdsXPosition, mintAdsYPosition, mintButtonXPosition, mintButtonYPosition;

    private Button mbtnEnterGame;

    private AlvirixAdView mAdView;
    
    int pushMessage, notiTypeInt; //<<<for push Message>>>
    
    AlvirixAdView.WidgetSize mWidgetSize;
    
    String animType;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mLoadParam = new LoadParam(this);
        mstrActivityClass = mLoadParam.getAdsClassLauncher();
        mstrBackground = mLoadParam.getAdsLauncherBackground();
        mstrButtonBackgroundNormal = mLoadParam.getString("vn.alvirix.util.AdsLauncher.ButtonNormal");
        mstrButtonBackgroundPressed = mLoadParam.getString("vn.alvirix.util.AdsLauncher.ButtonPress");
        
        //<<<for push Message
        pushMessage = mLoadParam.getInt("vn.alvirix.util.AdsLauncher.PushAds");
        notiTypeInt = mLoadParam.getInt("vn.alvirix.util.AdsLauncher.PushAds.Type");
        //>>>
        
        try
        {
            mWidgetSize = AlvirixAdView.WidgetSize.values()[mLoadParam.getInt("vn.alvirix.util.AdsLauncher.WidgetSize")];
        }
        catch (IndexOutOfBoundsException ex)
        {
            ex.printStackTrace();
            mWidgetSize = AlvirixAdView.WidgetSize.SMALL;
        }

        animType = mLoadParam.getString("vn.alvirix.util.AdsLauncher.AnimType");
        initLayout();
        
        //<<<for push Message
        if(pushMessage==1){
            AlvirixPushAd pushAd = new AlvirixPushAd(this);
            pushAd.sendRequest();
        }//>>>
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mAdView.loadAd(mWidgetSize);
    }

    private void initLayout()
    {

        RelativeLayout rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(Color.BLACK);

        if (mstrBackground != null && !"".equals(mstrBackground.trim()))
        {
            Drawable backgroundDrawable = getDrawableFromFile(mstrBackground);
            if (backgroundDrawable != null)
            {
                ImageView backgroundView = new ImageView(this);
                backgroundView.setImageDrawable(backgroundDrawable);
                backgroundView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                rootLayout.addView(backgroundView);
            }
        }
        mintAdsXPosition = mLoadParam.getLauncherAdsXPosition();
        mintAdsYPosition = mLoadParam.getLauncherAdsYPosition();
        mintButtonXPosition = mLoadParam.getLauncherButtonXPosition();
        mintButtonYPosition = mLoadParam.getLauncherButtonYPosition();
        mAdView = getAdView();
        mAdView.setEventListener(this);
        if (mWidgetSize == AlvirixAdView.WidgetSize.SMALL)
        {
            mbtnEnterGame = getEnterGameButton(getButtonBackground(getDrawableFromFile(mstrButtonBackgroundNormal),
                    getDrawableFromFile(mstrButtonBackgroundPressed)));
            rootLayout.addView(mbtnEnterGame);
        }
        rootLayout.addView(mAdView);
        rootLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

            }
        });
        setContentView(rootLayout);
    }

    private AlvirixAdView getAdView()
    {
        AlvirixAdView adView = new AlvirixAdView(this);
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (mintAdsXPosition)
        {
        case X_LEFT:
            l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            break;
        case X_CENTER:
            l.addRule(RelativeLayout.CENTER_HORIZONTAL);
            break;
        case X_RIGHT:
            l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            break;
        default:
            l.addRule(RelativeLayout.CENTER_HORIZONTAL);
            break;
        }

        switch (mintAdsYPosition)
        {
        case Y_TOP:
            l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            break;
        case Y_CENTER:
            l.addRule(RelativeLayout.CENTER_VERTICAL);
            break;
        case Y_BOTTOM:
            l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            break;
        default:
            l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            break;
        }
        adView.setLayoutParams(l);
        return adView;
    }

    private Button getEnterGameButton(Drawable background)
    {
        Button btnEnterGame = new Button(this);
        if (background != null)
        {
            btnEnterGame.setBackgroundDrawable(background);
        }
        else
        {
            btnEnterGame.setText(mstrEnterGame);
        }

        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        l.setMargins(10, 10, 10, 10);
        switch (mintButtonXPosition)
        {
        case X_LEFT:
            l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            break;
        case X_CENTER:
            l.addRule(RelativeLayout.CENTER_HORIZONTAL);
            break;
        case X_RIGHT:
            l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            break;
        default:
            l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            break;
        }

        switch (mintButtonYPosition)
        {
        case Y_TOP:
            l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            break;
        case Y_CENTER:
            l.addRule(RelativeLayout.CENTER_VERTICAL);
            break;
        case Y_BOTTOM:
            l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            break;
        default:
            l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            break;
        }
        btnEnterGame.setLayoutParams(l);
        btnEnterGame.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                enterGame();
            }
        });
        return btnEnterGame;
    }

    private Drawable getDrawableFromFile(String fileName)
    {
        if (fileName != null)
        {
            InputStream ims = null;
            try
            {
                ims = getAssets().open(fileName);
                return Drawable.createFromStream(ims, null);
            }
            catch (IOException ex)
            {
                return null;
            }
            finally
            {
                if (ims != null)
                {
                    try
                    {
                        ims.close();
                    }
                    catch (IOException e)
                    {

                    }
                    ims = null;
                }
            }
        }
        return null;
    }

    private StateListDrawable getButtonBackground(Drawable normalState, Drawable pressedState)
    {
        if (normalState == null && pressedState == null)
        {
            return null;
        }
        StateListDrawable states = new StateListDrawable();
        if (pressedState != null)
        {
            states.addState(new int[] { android.R.attr.state_pressed }, pressedState);
        }
        if (normalState != null)
        {
            states.addState(new int[] {}, normalState);
        }
        return states;
    }

    protected void enterGame()
    {
        try
        {
            Intent i = new Intent(this, Class.forName(mstrActivityClass));
            startActivity(i);
        }
        catch (ClassNotFoundException e)
        {

        }
        finish();
    }

    @Override
    public void onBackPressed()
    {
        enterGame();
        super.onBackPressed();
    }

    @Override
    public void onAdViewLoaded()
    {

    }

    @Override
    public void onAdViewClose()
    {
        enterGame();
    }

    @Override
    public void onLoadAdError(ErrorCode error)
    {
        enterGame();
    }

}

package vn.alvirix.util.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public class AlvirixAdPopUp extends Dialog implements AdEventInterface
{
    private Context mContext;

    public AlvirixAdPopUp(Context context)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AlvirixAdView mAdView = new AlvirixAdView(mContext);
        setContentView(mAdView);
        mAdView.setEventListener(this);
        mAdView.loadAd(AlvirixAdView.WidgetSize.LARGE);
    }

    @Override
    public void onAdViewLoaded()
    {

    }

    @Override
    public void onAdViewClose()
    {
        dismiss();
    }

    @Override
    public void onLoadAdError(ErrorCode error)
    {
        dismiss();
    }

}
